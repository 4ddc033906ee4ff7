/*
 * Reuses the phone-code screen layout for a blocked-contacts page, with a login mode ("1") and
 * register mode ("2") read from the intent. initViews binds the views, sets the title and ActionId
 * from the mode, loads country data, then wires the back button. The verification-code flow goes
 * fireSave → VCodeSubmitAsyncTask, which reads the form through getFormData and posts it with
 * ActionId. The reply code then picks between an error dialog, moving on to BindPhoneCodeActivity
 * through ToPhone, or a failure dialog. onActivityResult handles picker request code 111 by
 * showing the country name and "+code". Country.load here is paired with Country.destroy in
 * onDestroy.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import besa.RequestResBean;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.widget.countypicker.countrypicker.Country;
import com.selsatec.android.widget.countypicker.countrypicker.Language;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.EmailCodeActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.widget.dragimagecode.DragImageCodeActivity;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class BlockListActivity extends DataLoadableActivity {


    /**
     * Sent with every verification-code request. It is "7" for login mode and "1" for register
     * mode; mode "3" keeps the initial "7".
     */
    private String ActionId = "7";
    public static final String INTENT_KEY_TYPE       = "tpye";
    public static final String INTENT_KEY_TYPE_LOGIN = "1";
    public static final String INTENT_KEY_TYPE_REGISTER = "2";
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";
    /**
     * Remains "1" when the launching intent has no type extra.
     */
    private String type = INTENT_KEY_TYPE_LOGIN;//默认login
    private EditText etPhone;
    private TextView btnSend;
    private ImageView iv_back;
    private TextView tv_country_name;
    private TextView tvRegister;
    private TextView tvTitle;
    private ImageView ivLeft;
    private RelativeLayout rl_select_country;
    private TextView tvAreaCode,tvLoginByPhone2;
    Country country;
    Handler handler = new Handler();
    Runnable runnable;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_block_list);
        etPhone=(EditText) findViewById(R.id.etPhone);
        // The submit task disables this button while a request runs and enables it again
        // afterwards.
        btnSend=(TextView) findViewById(R.id.btnSend);
        tvTitle=(TextView) findViewById(R.id.tvTitle);
        ivLeft=(ImageView) findViewById(R.id.ivLeft);
        tv_country_name=(TextView) findViewById(R.id.tv_country_name);
        // Turns off load-on-create for this DataLoadableActivity; queryData returns null because
        // the page loads nothing on its own.
        setLoadDataOnCreate(false);

        if(getIntent().getStringExtra(INTENT_KEY_TYPE) !=null){
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }

        // Login mode shows the blocked-contacts title and register mode shows the phone-register
        // title. Any other mode leaves the layout's title.
        if(type.equals(INTENT_KEY_TYPE_LOGIN)){
            tvTitle.setText(R.string.preferences_app_protection__blocked_contacts);
            ActionId = String.valueOf(7);
        }else if(type.equals(INTENT_KEY_TYPE_REGISTER)){
            tvTitle.setText(R.string.phone_register);
            ActionId = String.valueOf(1);
        }

        // A load failure is only printed, so the page still opens.
        try {
            Country.load(this, Language.ENGLISH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initListeners();

    }


    /**
     * 初始化监听器
     */
    @Override
    public void initListeners()
    {

        // Only the back button gets a listener here, and it just closes the page.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result for request code 111. The country name and area code
        // views are written without null checks, unlike the bind-phone screen.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            country = Country.fromJson(data.getStringExtra("country"));
            // Code 86 shows the localized string rather than the country's own name. The area code
            // then gets a "+" prefix, so code 1 becomes "+1".
            if (country.code == 86) {
                tv_country_name.setText(getString(R.string.china));
            } else {
                tv_country_name.setText(country.name);
            }
            tvAreaCode.setText("+" + country.code);
        }

    }

    @Override
    protected void onDestroy() {

        // Frees what Country.load set up in initViews, before the base class is destroyed.
        Country.destroy();
        super.onDestroy();
    }

    private void ToWelcom() {
        Intent intent = new Intent(BlockListActivity.this, WelcomeActivity.class);
        startActivity(intent);
    }

    /**
     * Forwards the mode only for register or login; retrieve mode reaches EmailCodeActivity
     * without a type extra. Finishes this page after starting the next one.
     */
    private void ToEmail() {
        Intent intent = new Intent(BlockListActivity.this, EmailCodeActivity.class);
        if(type.equals(INTENT_KEY_TYPE_REGISTER)){
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_REGISTER);
        }else if(type.equals(INTENT_KEY_TYPE_LOGIN)){
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_LOGIN);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 各种事件点击处理
     *
     * @param view 事件点击对象
     */
    public void click(android.view.View view)
    {
        // Dispatches layout clicks: the login id opens the login screen and the email id runs
        // ToEmail. Any other id is ignored.
        int id = view.getId();
        if(id == R.id.id_login)
        {
            Intent i = IntentFactory.createLoginIntent(this);
            startActivity(i);
        }else if(id == R.id.tvLoginByEmail)
        {
            ToEmail();
        }

    }

    private void toDragImageCodeActivity() {

        // Sends the same three extras as ToPhone, but to DragImageCodeActivity. The area code goes
        // under the key "area=" exactly as spelled.
        Intent intent = new Intent(BlockListActivity.this, DragImageCodeActivity.class);
        intent.putExtra("userName", etPhone.getText().toString());
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra("area=", tvAreaCode.getText().toString());
        startActivity(intent);
    }

    private void ToPhone() {

        // Called once the server confirms a code was sent. It passes the typed phone as
        // "userName", the mode and the area code text, and keeps this page open.
        Intent intent = new Intent(BlockListActivity.this, BindPhoneCodeActivity.class);
        intent.putExtra("userName", etPhone.getText().toString());
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra("area=", tvAreaCode.getText().toString());
        startActivity(intent);
    }


    public VerificationCodePostBean getFormData()
    {
        // Collects the area code as displayed (including "+", for example "+86"), the phone in
        // lower case, and the local user's uid from the IM client manager.
        VerificationCodePostBean fd = new VerificationCodePostBean();

        fd.setArea_code(String.valueOf(tvAreaCode.getText()));

        fd.setUser_phone(String.valueOf(etPhone.getText()).toLowerCase());

        fd.setUser_id(MyApplication.getInstance(BlockListActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());

        return fd;
    }

    /**
     * Each call creates a new cached thread pool, so separate calls are not queued behind each
     * other. The disabled button is what keeps the user from submitting twice while a request
     * runs.
     */
    private void fireSave()
    {

        //启动提交任务
        new VCodeSubmitAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());

    }


    /**
     * Posts the verification-code form on a background thread and turns the server's reply into a
     * dialog, a toast or navigation.
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
    {

        /**
         * Keeps the form that was sent, filled in doInBackground.
         */
        private VerificationCodePostBean vcData = null;

        /**
         * The base class gets a loading screen with the "submitting" text, used only as a progress
         * hint.
         */
        public VCodeSubmitAsyncTask()
        {
            // 使用加载界面只是为了方便显示任务执行中的提示
            super(BlockListActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs before doInBackground, so the send button stays disabled for the whole request.
            btnSend.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(String... paramArrayOfParams)
        {
            //获取表单数据
            vcData = getFormData();

            //调用服务器接口
            return HttpRestHelper.submitVCToServer(vcData,ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer result)
        {
            // The button is re-enabled after every request, whether it succeeded or failed.
            super.onPostExecute(result);

            btnSend.setEnabled(true);
        }

        @Override
        protected void onPostExecuteImpl(Object result)
        {
            if(result != null)
            {
                String token = null;
                RequestResBean.ReturnValueBean returnValueBean=null;
                // The same parse is run twice. One copy is converted to a ReturnValueBean here;
                // the other is kept in token.
                String bean=HttpRestHelper.parseVCFromServer((String) result);
                returnValueBean= (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(bean, RequestResBean.ReturnValueBean.class);
                token=HttpRestHelper.parseVCFromServer((String) result);
                // An empty bean skips every code check and ends at the generic error dialog below.
                if(!EmptyUtils.isEmpty(returnValueBean)){

                    // Code -1 shows the server message under a form-error title, code 1 toasts
                    // "code sent" and opens BindPhoneCodeActivity, and code -3 shows the message
                    // under a failure title. Each of these returns early.
                    if(returnValueBean.getCode()==-1){
                        new AlertDialog.Builder(BlockListActivity.this)
                                .setTitle(R.string.form_error_message)
                                .setMessage(returnValueBean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                        return;
                    }else if(returnValueBean.getCode()==1){
                        Toast.makeText(BlockListActivity.this, getString(R.string.code_send), Toast.LENGTH_SHORT).show();
                        // 验证码发送成功
                        ToPhone();
                        return;
                    }else if(returnValueBean.getCode()==-3){
                        new AlertDialog.Builder(BlockListActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(returnValueBean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .show();
                        return;
                    }

                }

            }

            // Reached for a null result, an empty bean or any code other than -1, 1 or -3, for
            // example 0. It shows a generic form-error dialog.
            new AlertDialog.Builder(BlockListActivity.this)
                    .setTitle(R.string.general_error)
                    .setMessage(R.string.form_error_message)
                    .setPositiveButton(R.string.general_ok, null)
                    .setNegativeButton(R.string.general_cancel, null)
                    .show();

        }

    }

    /**
     * 重写此方法。因为DataLoadableActivity需要。
     */
    @Override
    protected DataFromServer queryData(String... params)
    {
        // This page loads nothing itself, so there is no data to return.
        return null;
    }

    /**
     * 重写此方法。因为DataLoadableActivity需要。
     */
    @Override
    protected void refreshToView(Object data)
    {

    }

}
