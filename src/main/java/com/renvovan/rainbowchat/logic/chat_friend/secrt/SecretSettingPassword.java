/*
 * Runs the second step of setting the secret-chat security code: the user re-enters the code, and
 * only when it matches the first entry passed in the Intent is it hashed and sent to the server.
 * Key presses arrive through keyboardCallback, which fills vcData and starts VCodeSubmitAsyncTask.
 * The task submits vcData with ActionId in the background, then reads the server's code on the UI
 * thread. On success it sets both security-code preference flags to "1", posts an IsSetPassword
 * event over EventBus and closes the screen.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import besa.RequestResBean;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.SecurityCodeBean;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.IsSetPassword;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.MD5;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;
import com.renvovan.widget.password.KeyboardBlackView;
import com.renvovan.widget.password.PasswordBlackView;

import org.greenrobot.eventbus.EventBus;

/**
 *加密聊天界面密码设置界面
 */
public class SecretSettingPassword extends DataLoadableActivity {
    /**
     * Intent extra holding the on/off state that decides which IsSetPassword value is posted after
     * a successful save.
     */
    public static final String INTENT_KEY_IS_CHECK = "key_is_check";
    /**
     * Intent extra holding the code from the first entry, compared as plain text with the second
     * entry before any hashing.
     */
    public static final String INTENT_KEY_IS_PASSWORD = "passwrod";
    /**
     * Action code sent with every submit from this screen and passed unchanged to
     * submitUserVCToServer.
     */
    private String ActionId= "2";
    /**
     * Built in the keyboard callback and read by the background task, so it must be filled before
     * fireSave starts the task.
     */
    private SecurityCodeBean vcData = null;
    /**
     * Stays "" when the extra is absent; any value other than "0", including "", posts
     * IsSetPassword(true).
     */
    private String isOpen="";
    /**
     * With no first-entry extra this stays "", which never equals an entry of 4 or more keys, so
     * every attempt shows the mismatch toast.
     */
    private String password="";
    private TextView tvTitle;
    private ImageView imageView;
    KeyboardBlackView lyKeyboard;
    PasswordBlackView lyPswText;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_secret_setting_password);
        initView();
    }

    private void initView() {
        // Extras are null-checked so the fields keep their "" defaults instead of becoming null,
        // which would break the later equals calls.
        if(getIntent().getStringExtra(INTENT_KEY_IS_CHECK)!=null){
        isOpen=getIntent().getStringExtra(INTENT_KEY_IS_CHECK);
        }
        if(getIntent().getStringExtra(INTENT_KEY_IS_PASSWORD)!=null){
            password=getIntent().getStringExtra(INTENT_KEY_IS_PASSWORD);
        }
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.secret_setting_chat_password));
        imageView = (ImageView) findViewById(R.id.ivLeft);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SecretSettingPassword.this.finish();
            }
        });
        lyPswText = (PasswordBlackView) findViewById(R.id.ly_psw_text);
        lyKeyboard = (KeyboardBlackView) findViewById(R.id.ly_keyboard);
        lyKeyboard.reset();
        lyKeyboard.setKeyboardListener(keyboardCallback);

    }

    private void fireSave(){
        new VCodeSubmitAsyncTask().execute();
    }
    /**
     * Called with the whole current entry on every key change; the dots view is updated first so
     * the display always matches the entry.
     */
    KeyboardBlackView.KeyboardCallback keyboardCallback = new KeyboardBlackView.KeyboardCallback() {
        @Override
        public void keys(String key_num) {
            lyPswText.setPassword(key_num);
            // Acts once the entry reaches 4 keys; any longer entry reported later is compared and
            // submitted again.
            if (key_num.length() >= 4) {
                if(password.equals(key_num)){
                    //提交安全码到服务端
                    vcData = new SecurityCodeBean();
                    vcData.setUser_uid(String.valueOf(MyApplication.getInstance(SecretSettingPassword.this).getIMClientManager().getLocalUserInfo().getUser_uid()));
                    // Only the MD5 digest of the entry is sent; the raw entry was used just for
                    // the match check above.
                    vcData.setUser_securitycode(MD5.md5(String.valueOf(key_num)));
                    //设置安全码开关上传到服务端
                    fireSave();
                }else {
                    //两次输入的密码不一致
                    Toast.makeText(SecretSettingPassword.this, getString(R.string.register_form_valid_psw_not_same), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 异步提交安全码设置。
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {

        public VCodeSubmitAsyncTask()
        {
            // Passes the activity and the "submitting" text to the base task, which shows it while
            // the request runs.
            super(SecretSettingPassword.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... params)
        {
            // Runs off the UI thread and reads vcData and ActionId as they are at that moment.
            DataFromServer dataFromServer=HttpRestHelper.submitUserVCToServer(vcData,ActionId);
            return dataFromServer;
        }

        @Override
        protected void onPostExecute(DataFromServer result)
        {

            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecuteImpl(Object data)
        {
            // A null payload means the request gave no data and ends in the generic error dialog
            // below.
            if (data != null)
            {

                String res_json = (String)data;
                // The JSON text goes through parseUserVCFromServer and the result is mapped onto
                // ReturnValueBean, whose code picks the branch.
                RequestResBean.ReturnValueBean resb = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseUserVCFromServer(res_json), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseUserVCFromServer(res_json);
                if(!EmptyUtils.isEmpty(resb)) {
                    // Code -1 shows the server's own message; code 1 is success; any other code,
                    // or an empty bean, falls to the generic error dialog.
                    if (resb.getCode() == -1) {
                        // 提交发生错误
                        new AlertDialog.Builder(SecretSettingPassword.this).setTitle(R.string.general_faild).setMessage(resb.getMsg()).setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null).show();
                    } else if (resb.getCode() == 1) // 提交成功
                    {
                        //安全码设置成功
                        Toast.makeText(SecretSettingPassword.this, getString(R.string.secret_setting_chat_success_password), Toast.LENGTH_SHORT).show();
                        // Both flags are stored before the event is posted, so listeners that read
                        // the preferences see the new state.
                        SharePreferenceUtils.setSafeetyOpen("1");
                        SharePreferenceUtils.setFirstSafeetyOpen("1");
                        // For example, isOpen "0" posts IsSetPassword(false), while "1" or ""
                        // posts IsSetPassword(true); either way the screen closes.
                        if(isOpen.equals("0")){
                            //使用EventBus通知安全码设置结果
                            EventBus.getDefault().post(new IsSetPassword(false));
                            finish();
                        }else {
                            //使用EventBus通知安全码设置结果
                            EventBus.getDefault().post(new IsSetPassword(true));
                            finish();

                        }

                    } else {
                        // 提交发生错误
                        new AlertDialog.Builder(SecretSettingPassword.this).setTitle(R.string.general_error).setMessage(R.string.register_form_error_message).setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null).show();
                    }
                }else {
                    new AlertDialog.Builder(SecretSettingPassword.this).setTitle(R.string.general_error).setMessage(R.string.register_form_error_message).setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null).show();

                }
            }
            else
            {
                // 提交失败了
                new AlertDialog.Builder(SecretSettingPassword.this).setTitle(R.string.general_error).setMessage(R.string.register_form_error_message).setPositiveButton(R.string.general_ok, null).setNegativeButton(R.string.general_cancel, null).show();

            }
        }
    }

    /**
     * Returns null because this screen loads nothing through the base query path; all network work
     * goes through VCodeSubmitAsyncTask.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }


}
