/*
 * Checks the secret-chat security code, and also offers a reset that clears it and logs the user
 * out. Digits come in through keyboardCallback, which builds vcData with the MD5 of the entry and
 * starts VCodeSubmitAsyncTask with ActionId "3". Forgot-password instead sends ActionId "4" with
 * an empty code, then logs out and opens the login screen. The task's result handler branches on
 * the server's message text: it closes the screen, returns result code 3 with the on/off state, or
 * counts failures. Two fields are shared with the background task, vcData and ActionId, so both
 * must be set before each execute.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.MD5;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;
import com.renvovan.widget.password.KeyboardWhiteView;
import com.renvovan.widget.password.PasswordWhiteView;

import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

/**
 *加密聊天密码验证界面
 */
public class SecretVerificationChatPassWrodActivity extends DataLoadableActivity  {
    /**
     * Extra carrying the friend uid; it is stored in friendId.
     */
    public static final String INTENT_KEY_FRIENDUID = "friendUid";
    /**
     * Extra carrying the on/off state, which is sent back in the result Intent after a correct
     * code.
     */
    public static final String INTENT_KEY_IS_CHECK = "key_is_check";
    /**
     * Boolean extra; when true the back arrow is hidden and the hardware back key is ignored, so
     * the screen can only close through the server's answer.
     */
    public static final String INTENT_KEY_CHECK = "check";
    private String friendId = "";
    private String isOpen="";
    /**
     * Switched between "3" for a check and "4" for a reset just before each submit, because the
     * background task reads whatever value is current.
     */
    private String ActionId= "3";
    private SecurityCodeBean vcData = null;
    /**
     * Wrong-code count for this screen instance only, starting at 0 each time the activity is
     * created.
     */
    private int frequency = 0;
    private boolean isChek = false;
    TextView hint_password;
    PasswordWhiteView lyPswText;
    KeyboardWhiteView lyKeyboard;//自定义键盘
    ImageView iv_back;
    TextView forgot_password;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The translucent status bar, fullscreen layout and light status-bar icons let the layout
        // draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//添加一个设置状态栏的透明flag
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //沉浸式

        //更改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // On API 24 and up, the private DecorView field holding the semi-transparent
            // status-bar colour is set to transparent by reflection; any failure, such as a
            // missing class or field, is ignored and the system colour stays.
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");

                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");

                field.setAccessible(true);

                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明

            } catch (Exception e) {

            }

        }
        setContentView(R.layout.activity_secret_chat_password);
        initView();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so in check mode back neither closes the screen
        // nor reaches the base class.
        if (isChek && keyCode == KeyEvent.KEYCODE_BACK) {
            return true; // 不执行父类点击事件
        }
        return super.onKeyDown(keyCode, event); // 继续执行父类点击事件
    }
    private void initView() {
        if(getIntent().getStringExtra(INTENT_KEY_FRIENDUID)!=null){
            friendId = getIntent().getStringExtra(INTENT_KEY_FRIENDUID);
        }
        if(getIntent().getStringExtra(INTENT_KEY_IS_CHECK)!=null){
            isOpen=getIntent().getStringExtra(INTENT_KEY_IS_CHECK);
        }
        // Defaults to the current isChek value (false) when the extra is missing.
        isChek=getIntent().getBooleanExtra(INTENT_KEY_CHECK,isChek);
        hint_password = (TextView) findViewById(R.id.hint_password);
        lyPswText = (PasswordWhiteView) findViewById(R.id.ly_psw_text);
        lyKeyboard = (KeyboardWhiteView) findViewById(R.id.ly_keyboard);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        //初始化自定义键盘
        lyKeyboard.reset();
        lyKeyboard.setKeyboardListener(keyboardCallback);
        if(isChek){
            iv_back.setVisibility(View.GONE);
        }
        //返回按钮点击事件
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        //忘记密码点击事件
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog; only the positive button starts the reset, and cancel just
                // closes the dialog.
                new AlertDialog.Builder(SecretVerificationChatPassWrodActivity.this).setTitle($$(R.string.general_are_u_sure)).setMessage($$(R.string.re_register_hint)).setPositiveButton($$(R.string.re_register), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //调接口清空密码
                        ActionId = "4";
                        vcData = new SecurityCodeBean();
                        vcData.setUser_uid(String.valueOf(MyApplication.getInstance(SecretVerificationChatPassWrodActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid()));
                        vcData.setUser_securitycode("");
                        chekPassword();
                        // Logout starts right after the reset task is queued and does not wait for
                        // its result; its observer runs once logout is done.
                        LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(), false, new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                // Turns off auto-login and sets both security-code flags to "0",
                                // so the next login starts with the code feature off.
                                PreferencesToolkits.setAutoLogin(SecretVerificationChatPassWrodActivity.this, false);
                                SharePreferenceUtils.setSafeetyOpen("0");
                                SharePreferenceUtils.setFirstSafeetyOpen("0");
                                Log.e("TAG", "重新登录: "+SharePreferenceUtils.getFirstSafeetyOpen());
                                //return to LoginActivity
                                Context context = MyApplication.getInstance2();
                                Intent it = IntentFactory.createLoginIntent(context);
                                // NEW_TASK is needed because the login screen is started from the
                                // application context, not from an activity.
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(it);
                            }
                        });
                    }
                }).setNegativeButton($$(R.string.general_cancel), null).show();

            }
        });

    }

    //自定义键盘监听回调
    KeyboardWhiteView.KeyboardCallback keyboardCallback = new KeyboardWhiteView.KeyboardCallback() {
        @Override
        public void keys(String key_num) {
            // Updates the dots first, then sends a check once 4 or more keys are entered; ActionId
            // is set back to "3" because a reset may have changed it.
            lyPswText.setPassword(key_num);
            if (key_num.length() >= 4) {
                vcData = new SecurityCodeBean();
                vcData.setUser_uid(String.valueOf(MyApplication.getInstance(SecretVerificationChatPassWrodActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid()));
                vcData.setUser_securitycode(MD5.md5(String.valueOf(key_num)));
                ActionId = "3";
                //密码校验
                chekPassword();
            }
        }
    };

    //密码校验接口
    private void chekPassword(){
            // Every call starts a new task, so each entry of 4 or more keys, and each reset, sends
            // its own request.
            new VCodeSubmitAsyncTask().execute();
    }


    //密码校验接口回调
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {

        public VCodeSubmitAsyncTask()
        {
            super(SecretVerificationChatPassWrodActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... params)
        {
            // Runs off the UI thread with the vcData and ActionId current at that moment.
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
            if (data != null)
            {

                String res_json = (String)data;
                // The JSON payload goes through parseUserVCFromServer and is mapped to
                // ReturnValueBean; the branches below match on its message text, not its code.
                RequestResBean.ReturnValueBean resb = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseUserVCFromServer(res_json), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseUserVCFromServer(res_json);
                if(!EmptyUtils.isEmpty(resb)) {
                    // When the server reports that no code is set, the first-time flag is cleared
                    // and the screen closes.
                    if (resb.getMsg().equals("该用户没有设置安全码")){
                        //未设置安全码
                        PreferencesToolkits.setFirstSafeetyOpen(SecretVerificationChatPassWrodActivity.this,false);
                        finish();
                    }
                    if (resb.getMsg().equals("密码正确")) {
                        // After a correct code with no state extra, the screen just closes;
                        // otherwise the state is returned with result code 3.
                        if(isOpen.equals("")){
                            finish();
                        }else {
                            // State "0" also sets the security-code flag to "0", and any other
                            // state sets it to "1", so the flag follows the state that was passed
                            // in.
                            if(isOpen.equals("0")){
                                Intent intent =new Intent();
                                intent.putExtra(INTENT_KEY_IS_CHECK, isOpen);
                                setResult(3, intent);
                                SharePreferenceUtils.setSafeetyOpen("0");
                                finish();

                            }else {
                                SharePreferenceUtils.setSafeetyOpen("1");
                                Intent intent =new Intent();
                                intent.putExtra(INTENT_KEY_IS_CHECK, isOpen);
                                setResult(3, intent);
                                finish();
                            }

                        }

                    } else if (resb.getMsg().equals("密码不正确")) {
                        // A wrong code shows a toast and the hint text, then writes the count to
                        // preferences.
                        Toast.makeText(SecretVerificationChatPassWrodActivity.this, getString(R.string.password_errow), Toast.LENGTH_SHORT).show();
                        hint_password.setVisibility(View.VISIBLE);
                        frequency = frequency + 1;
                        SharePreferenceUtils.setNumber(frequency);
                        // The reset dialog appears only when the stored count is exactly 4; for
                        // example, the fourth wrong entry in one visit triggers it, and later
                        // entries do not, since 5, 6 and so on skip the check.
                        if (SharePreferenceUtils.getNumber() == 4) {
                            //弹那弹窗
                            new AlertDialog.Builder(SecretVerificationChatPassWrodActivity.this).setTitle($$(R.string.general_are_u_sure)).setMessage($$(R.string.re_register_hint)).setPositiveButton($$(R.string.re_register), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {



                                    // Same logout path as forgot-password, but it sends no reset
                                    // request and clears the first-time flag through
                                    // PreferencesToolkits.
                                    LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(), false, new Observer() {
                                        @Override
                                        public void update(Observable o, Object arg) {
                                            PreferencesToolkits.setAutoLogin(SecretVerificationChatPassWrodActivity.this, false);
                                            SharePreferenceUtils.setSafeetyOpen("0");
                                            PreferencesToolkits.setFirstSafeetyOpen(SecretVerificationChatPassWrodActivity.this,false);

                                            Log.e("TAG", "重新登录: "+PreferencesToolkits.isSafeetyOpen(SecretVerificationChatPassWrodActivity.this));
                                            //return to LoginActivity
                                            Context context = MyApplication.getInstance2();
                                            Intent it = IntentFactory.createLoginIntent(context);
                                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(it);
                                        }
                                    });
                                }
                            }).setNegativeButton($$(R.string.general_cancel), null).show();

                        }
                    } else if(resb.getMsg().equals("密码正确")){

                    }
                    if (resb.getCode() == -1) {


                    } else if (resb.getCode() == 1)
                    {

                    }
                }
            }
        }
    }

    /**
     * Returns null because nothing is loaded through the base query path; all requests go through
     * VCodeSubmitAsyncTask.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }

}
