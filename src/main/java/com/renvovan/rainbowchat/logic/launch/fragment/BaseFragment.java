/*
 * Base class for screens built as fragments. It inflates the layout the subclass names, runs its
 * setup hooks and, unless turned off, starts a background data load whose result comes back
 * through queryData and refreshToView. The lifecycle fixes the order of the hooks: onAttach stores
 * the context, onCreateView runs init and starts the load, onViewCreated calls initView, and
 * onActivityCreated calls initData. On resume it sends the user to password verification when the
 * safety switch is on and the app is in the background.
 */
package com.renvovan.rainbowchat.logic.launch.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretVerificationChatPassWrodActivity;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;

public abstract class BaseFragment extends Fragment {
    /** fragment 使用的上下文 */
    protected Context mContext;
    // 进行派发的线程的id
    protected int job_dispatch_id;
    // 启动数据处理器的线程的id
    protected int processor_id = -1;

    /**
     * When true, onCreateView starts loadData(); setLoadDataOnCreate(false) only has an effect if
     * it is called before the view is created.
     */
    private boolean loadDataOnCreate = true;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the whole attachment; onResume and every QueryDataWorder use it, so both need
        // onAttach to have run first.
        this.mContext = context;

    }

    @Override
    public void onResume() {
        super.onResume();
        // 开启了安全验证且应用处于后台时，要求重新验证密码
        if (SharePreferenceUtils.getSafeetyOpen().equals("1")) {
            boolean background = MyApplication.isBackground(mContext);
            if (background){
                Intent intent = new Intent(mContext, SecretVerificationChatPassWrodActivity.class);
                intent.putExtra("friendUid", "friendUid");
                // The new-task flag lets startActivity work whatever kind of Context was attached.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null root, so the view is not attached here; the fragment machinery adds
        // the returned view to the container itself.
        View view = inflater.inflate(setLayout(), null);
        // init runs before loadData so the views that refreshToView fills already exist when the
        // asynchronous result arrives.
        init(view, savedInstanceState);// 子类可以通过View view = super.onCreateView(inflater, container,
        // savedInstanceState);//来使用父类中的view对象
        if (isLoadDataOnCreate())
        {
            loadData();
        }

        return view;
    }

    /**
     * 执行异步数据加载（显示进度提示）
     * */
    public void loadData(String... params)
    {
        // The no-flag form always shows the progress indicator.
        loadData(true, params);
    }

    public void loadData(boolean showProgress, String... params)
    {
        // A new worker is built on every call because an async task can run only once; calls that
        // overlap each run their own task.
        QueryDataWorder worker = new QueryDataWorder(showProgress);
        worker.execute(params);
    }

    protected abstract int setLayout();

    /**
     * Intent data is read first so initViews can use it, and listeners are attached last, once the
     * views exist.
     */
    protected void init(View view, Bundle savedInstanceState) {
        // 初始化数据 (用于从拿Intent设置数据)
        this.initDataFromIntent();
        // 初始化views
        this.initViews(view, savedInstanceState);
        // 初始化事件监听
        this.initListeners();
    }

    /**
     * 初始化数据从Intent
     * */
    protected void initDataFromIntent() {
    }

    /**
     * 初始化获得views
     * */
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化了View
        this.initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so initData can rely on initView having finished.
        super.onActivityCreated(savedInstanceState);
        // 初始化了数据
        this.initData();
    }

    /**
     * 一个简便单方法，用于省掉强制转换。
     *
     * @param id view的id
     * @return 返回一个T_T泛型对象
     */
    protected <T extends View> T fvbi(int id) {
        // The return type is inferred from the caller's assignment, so no cast is written; this
        // needs the fragment's view to exist.
        return getView().findViewById(id);
    }

    /**
     * 初始化监听器
     */
    protected void initListeners() {
    }

    /**
     * 跳转到指定Activity的便捷方法
     *
     * @param context
     * @param clazz
     */
    protected void toClass(Context context, Class<? extends BaseActivity> clazz) {
        // Passing a null bundle means no extras are added.
        toClass(context, clazz, null);
    }

    /**
     * 跳转到指定Activity的便捷方法
     *
     * @param context
     * @param clazz
     */
    protected void toClass(Context context, Class<? extends BaseActivity> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 以startActivityForResult方式跳转到指定Activity的便捷方法
     *
     * @param context
     * @param requestCode
     */
    protected void toClass(Context context, Class<? extends BaseActivity> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started through the host activity, so the result reaches the activity's onActivityResult
        // and not this fragment's; the context argument only builds the Intent.
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * 在后台线程中查询数据
     *
     * @return 服务端返回的数据
     */
    protected abstract DataFromServer queryData(String... params);

    /**
     * 返回给更新UI提供的数据
     *
     * @param dataFromServer
     */
    protected abstract void refreshToView(Object dataFromServer);

    /**
     * 服务器由于某种原因认为数据失败后的默认后续处理。
     *
     * @param dataFromServer
     */
    protected void noSucessOnPostExecuteImpl(Object dataFromServer) {
        // The fragment may already be detached when the task finishes, and then there is no
        // activity to close.
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    /**
     * 执行异步数据加载
     */
    private class QueryDataWorder extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        public QueryDataWorder(boolean showProgress) {
            super(BaseFragment.this.mContext);
            this.setShowProgress(showProgress);
        }

        @Override
        protected DataFromServer doInBackground(String... params) {

            // Runs off the main thread, so queryData must not touch views.
            return queryData(params);
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            // 服务器明确返回请求失败时，执行失败的后续处理
            if (result != null && result instanceof DataFromServer && !((DataFromServer) result).isSuccess()) {
                noSucessOnPostExecuteImpl(result);
            }
            // 刷新UI
            refreshToView(result);
        }

    }

    /** @return the loadDataOnCreate */
    public boolean isLoadDataOnCreate() {
        return loadDataOnCreate;
    }

    /**
     * @param loadDataOnCreate the loadDataOnCreate to set
     */
    public void setLoadDataOnCreate(boolean loadDataOnCreate) {
        this.loadDataOnCreate = loadDataOnCreate;
    }

    /**
     * Each subclass must implement this; Fragment itself has no such method.
     */
    public abstract boolean dispatchTouchEvent(MotionEvent event);
}
