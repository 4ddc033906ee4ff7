/*
 * Shows the secret-chat lock switch and turns taps on it into a trip to another screen. When a
 * security code already exists, the tap opens the code-verification screen; otherwise it opens the
 * screen that sets a first code. On start and on every resume, a background task asks the server
 * whether this user has a code and stores the answer as the first-open flag that click() reads.
 * The switch is set from three sources: that task, IsSetPassword events from EventBus (registered
 * in initViews, unregistered in onDestroy), and the "key_is_check" extra of results returned to
 * onActivityResult.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import besa.RequestResBean;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.SecurityCodeBean;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.IsSetPassword;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;

import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecretOFFActivity extends DataLoadableActivity {

    CheckBox off;
    private ImageView imageView;
    private TextView tvTitle;
    /**
     * Wanted state sent to the verification screen: "1" when the tap asks to turn the lock on, "0"
     * to turn it off.
     */
    private String isOpen = "0";

    /**
     * Both constants are compared against resultCode in onActivityResult, so child screens must
     * return one of these values as their result code.
     */
    public static final int REQUEST_OFF_COEE=3;//关闭保密聊天
    public static final int REQUEST_OFF_SETTING_COEE=5;//设置保密聊天


    @Override
    protected DataFromServer queryData(String... strings) {
        return null;
    }

    @Override
    protected void refreshToView(Object o) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_secret_setting_off_password);

        off = (CheckBox) findViewById(R.id.sms_block_off);
        off.setChecked(PreferencesToolkits.isAPPMsgToneOpen(this));

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.secret_chat_passworded));

        imageView = (ImageView) findViewById(R.id.ivLeft);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The stored lock flag decides the initial state, and it replaces the value set from the
        // tone preference above. Any value other than "0" counts as on.
        if (!SharePreferenceUtils.getSafeetyOpen().equals("0")) {
            off.setChecked(true);
        } else {
            off.setChecked(false);
        }
        // Must stay paired with the unregister in onDestroy; onReceiveMsg only gets events while
        // registered.
        EventBus.getDefault().register(this);
        chekPassword();
    }


    //保密聊天开关
    public void click(View view) {
        switch (view.getId()) {
            case R.id.sms_block_off:
                // Each branch reverts the box right after launching a screen, so a tap never
                // changes it directly. It only turns on or off when a result, an event or the
                // server check sets it. isOpen reaches only the verification screen; the set-code
                // screen gets the literal "key_is_check" instead.
                if (off.isChecked()) {
                    //如果选中，显示二级页面
                    isOpen = "1";
                    if (SharePreferenceUtils.getFirstSafeetyOpen().equals("1")) {
                        Intent i = new Intent(this, SecretVerificationChatPassWrodActivity.class);
                        i.putExtra("key_is_check",isOpen);
                        startActivityForResult(i, REQUEST_OFF_COEE);
                    } else {
                        getSecretSetting();
                    }
                    off.setChecked(false);
                } else {
                    //如果没选中，隐藏二级页面
                    isOpen = "0";
                    if (SharePreferenceUtils.getFirstSafeetyOpen().equals("1")) {
                        Intent i = new Intent(this, SecretVerificationChatPassWrodActivity.class);
                        i.putExtra("key_is_check",isOpen);
                        startActivityForResult(i, REQUEST_OFF_COEE);
                    } else {
                        getSecretSetting();
                    }
                    off.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        chekPassword();
    }


    private void getSecretVerification(){
        Intent intent = new Intent(this, SecretVerificationChatPassWrodActivity.class);
        intent.putExtra("key_is_check","key_is_check");
        startActivityForResult(intent,REQUEST_OFF_COEE);
    }

    private void getSecretSetting(){
        Intent intent = new Intent(this, SecretSetPasswordFirstActivity.class);
        intent.putExtra("key_is_check","key_is_check");
        startActivityForResult(intent,REQUEST_OFF_COEE);
    }


    private void chekPassword() {
        VCodeSubmitAsyncTask task = new VCodeSubmitAsyncTask();
        // Each check runs on a newly created cached thread pool.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private SecurityCodeBean vcData = null;

        public VCodeSubmitAsyncTask()
        {
            super(SecretOFFActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... params) {

            // The request body comes from getFormData, whose code field is the fixed "0".
            vcData = SecretOFFActivity.this.getFormData();
            DataFromServer vcDataFromServer = HttpRestHelper.submitUserVCToServer(vcData,"1");
            // 返回服务端的原始数据，在onPostExecuteImpl中解析
            return vcDataFromServer;
        }

        @Override
        protected void onPostExecute(DataFromServer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecuteImpl(Object result)
        {
            if(result != null)
            {
                // The result is treated as the raw JSON string, and only getMsg() of the parsed
                // ReturnValueBean is read.
                String json = (String)result;
                RequestResBean.ReturnValueBean dd = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseUserVCFromServer(json), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseUserVCFromServer(json);

                if(!EmptyUtils.isEmpty(dd)){
                    // The server's message text decides whether a code exists; when one does,
                    // the switch shows the stored lock flag. Any other text leaves both the
                    // stored flag and the switch unchanged. click() reads the stored "1"/"0".
                    if (dd.getMsg().equals("该用户没有设置安全码")) {
                        SharePreferenceUtils.setFirstSafeetyOpen("0");
                        off.setChecked(false);
                    } else if (dd.getMsg().equals("安全码已经存在")){
                        SharePreferenceUtils.setFirstSafeetyOpen("1");
                        off.setChecked(!SharePreferenceUtils.getSafeetyOpen().equals("0"));
                    }
                }
            }
        }
    }


    /**
     * 封装查询安全码用的表单数据
     *
     * @return
     */
    public SecurityCodeBean getFormData() {
        SecurityCodeBean data = new SecurityCodeBean();
        // The uid is turned into a string with String.valueOf. The code field is the constant "0"
        // because this form only asks about the code.
        data.setUser_uid(String.valueOf(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid()));
        data.setUser_securitycode(String.valueOf(0));
        return data;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(IsSetPassword bestRecyclerViewList) {
        // Events are delivered on the main thread, so the switch can be changed directly.
        if(bestRecyclerViewList.isSetPassword()){
            off.setChecked(true);
        }else{
            off.setChecked(false);
        }

       }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matching is on resultCode, not requestCode, and both branches apply the same rule: "0"
        // unchecks, "1" checks, and any other value leaves the switch as is.
        if (resultCode==REQUEST_OFF_COEE){
            String isChecd = data.getStringExtra("key_is_check");
            if (isChecd.equals("0")){
                off.setChecked(false);
            }else if (isChecd.equals("1")){
                off.setChecked(true);
            }
        }else if (resultCode==REQUEST_OFF_SETTING_COEE){
            String isChecd = data.getStringExtra("key_is_check");
            if (isChecd.equals("0")){
                off.setChecked(false);
            }else if (isChecd.equals("1")){
                off.setChecked(true);
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
