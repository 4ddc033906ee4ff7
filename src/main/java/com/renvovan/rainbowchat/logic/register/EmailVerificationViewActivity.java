/*
 * Lets the user enter the emailed code in an SMSCodeView and checks it with the server, with a
 * 60-second countdown before a resend is offered. The address and the flow type come from the
 * intent. The type sets the title and an ActionId of "6" for login or "2" for register. When a
 * code is complete, it is stored in the static code field, and verificationSubmitAsyncTask sends
 * the address, area code and code. Code 1 in the reply either opens RegisterActivity or starts a
 * login through LoginHelper. Resend runs VCodeSubmitAsyncTask with the same form data and
 * ActionId.
 */
package com.renvovan.rainbowchat.logic.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import besa.RequestResBean;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.SMSCodeView;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.register.bean.LoginInfo2;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentListUtilte;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

public class EmailVerificationViewActivity extends DataLoadableActivity {

    /**
     * Intent传值的键
     */
    public static final String INTENT_KEY_TYPE = "tpye";

    /**
     * Intent传值的键
     */
    public static final String INTENT_KEY_UserName = "userName";


    private SMSCodeView smsCodeView;
    private String userName;
    private ImageView ivLeft;
    private TextView phoneNum;
    /**
     * Sent with every request from getFormData; nothing in this class changes it from "+1".
     */
    private String area_code = "+1";
    /**
     * Defaults to "2", so with no type extra the screen behaves as the register flow.
     */
    private String type = "2";

    private TextView tvTitle;

    /**
     * 提交给服务端的验证码动作类型
     */
    private String ActionId = "1";


    @Override
    protected void refreshToView(Object dataFromServer) {

    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_view_smscode);

        smsCodeView = (SMSCodeView) findViewById(R.id.smsCodeView);
        ivLeft = (ImageView) (findViewById(R.id.ivLeft));
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        tvTitle = findViewById(R.id.tvTitle);
        // This title is overwritten below for the login and register types. It stays only for
        // other types.
        tvTitle.setText(R.string.register_form_title);
        setLoadDataOnCreate(false);
        //设置倒计时时间
        smsCodeView.setCountDownTime(60);
        //开始倒计时
        smsCodeView.startCountDown();
        if (this.getIntent().getStringExtra(INTENT_KEY_UserName) != null) {
            userName = getIntent().getStringExtra(INTENT_KEY_UserName);
            phoneNum.setText(userName);
        }
        if (this.getIntent().getStringExtra(INTENT_KEY_TYPE) != null) {
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);

        }
        if (type.equals(EmailCodeActivity.INTENT_KEY_TYPE_LOGIN)) {
            tvTitle.setText(R.string.phone_login);
            ActionId = String.valueOf(6);
        } else if (type.equals(EmailCodeActivity.INTENT_KEY_TYPE_REGISTER)) {
            tvTitle.setText(R.string.phone_register);
            ActionId = String.valueOf(2);
        }
        initListeners();
    }

    @Override
    public void initListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailVerificationViewActivity.this.finish();
            }
        });
        //输入框完成时的回调
        smsCodeView.setCallback(new SMSCodeView.Callback() {

            @Override
            public void onInputFinished(String userInputCode) {

                // Stores the code and starts the verification request before the "verifying" toast
                // is shown.
                getData(userInputCode);

                Toast.makeText(EmailVerificationViewActivity.this, "验证中", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onClickBtn() {
                Toast.makeText(EmailVerificationViewActivity.this, "重新发送", Toast.LENGTH_SHORT).show();
                // Resending reuses getFormData, so the request also carries the last code entered,
                // or "" if none has been entered yet.
                new VCodeSubmitAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
            }


        });



    }

    /**
     * Builds labelled actions that set the countdown to 10 or 60 seconds, start the countdown and
     * pop up the keyboard. Two text sections follow: one describes the send/countdown/input flow,
     * and the other says the view accepts only 6-digit numeric codes.
     */
    protected IntentListUtilte getListData() {
        return new IntentListUtilte()
                .addClick("修改倒计时为10秒", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.setCountDownTime(10);
                    }
                }).addClick("修改倒计时为60秒", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.setCountDownTime(60);
                    }
                }).addClick("开始倒计时", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.startCountDown();
                    }
                }).addClick("弹出键盘", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.popKeyboard();
                    }
                }).addSection("逻辑：点击发送验证码btn --> 网络请求发送验证码 --> 验证码发送成功，开始倒计时 --> 用户输入验证码 --> 验证码输入完成，获得回调")
                .addSection("说明：样式固定不可修改，仅支持6位数字验证码输入。");
    }

    /**
     * Static, so the value is shared by every instance of this activity and outlives any one
     * screen. getData writes it, and getFormData reads it for both the verify request and the
     * resend request.
     */
    public static   String code="";
    public void  getData(String userInputCode){
        code=userInputCode;
        new verificationSubmitAsyncTask().execute();

    }
    public VerificationCodePostBean getFormData() {
        VerificationCodePostBean vcpb = new VerificationCodePostBean();
        vcpb.setUser_mail(userName);
        vcpb.setArea_code(area_code);
        vcpb.setCode(code);

        return vcpb;
    }
    protected class verificationSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public verificationSubmitAsyncTask() {
            super(EmailVerificationViewActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            vcData = getFormData();
            // The action id is sent as an Integer here but as a String by VCodeSubmitAsyncTask,
            // matching the two HttpRestHelper methods' parameters.
            return HttpRestHelper.submitVerificationToServer(vcData, Integer.valueOf(ActionId));
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if (dataFromServer != null) {

                Object s = dataFromServer;
                // The reply is parsed with parseVerificationFromServer. A null result or an empty
                // bean does nothing. A code of -1 shows the server's message in a dialog.
                RequestResBean.ReturnValueBean valueBean = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVerificationFromServer((String) s), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseVCFromServer((String) dataFromServer);
                if (!EmptyUtils.isEmpty(valueBean)) {
                    if (valueBean.getCode() == -1) {
                        new AlertDialog.Builder(EmailVerificationViewActivity.this).setTitle(R.string.general_faild)
                                .setMessage(valueBean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null).show();

                    } else {
                        // Only code 1 proceeds; any other code other than -1 leaves the screen as
                        // it is. The register type moves on to RegisterActivity with the address
                        // and type, and any other type, including "1", takes the login path.
                        if (valueBean.getCode() == 1) {
                            if (type.equals(EmailCodeActivity.INTENT_KEY_TYPE_REGISTER)) {
                                Intent intent = new Intent(EmailVerificationViewActivity.this, RegisterActivity.class);
                                intent.putExtra(INTENT_KEY_UserName, userName);

                                intent.putExtra(INTENT_KEY_TYPE, EmailCodeActivity.INTENT_KEY_TYPE_REGISTER);
                                startActivity(intent);
                                EmailVerificationViewActivity.this.finish();
                            } else {

                                // The observer is handed to Login$CheckUpdateAsyc. When it is
                                // notified, post-login handling runs and this screen closes, so
                                // the finish happens only after that task reports back.
                                Observer ob = new Observer() {
                                    @Override
                                    public void update(Observable o, Object arg) {
                                        LoginHelper.afterLoginIMServerSucess(EmailVerificationViewActivity.this);
                                        EmailVerificationViewActivity.this.finish();
                                    }
                                };
                                LoginInfo2 loginInfo = LoginHelper.constructLoginInfo(EmailVerificationViewActivity.this, userName, "", "2");
                                new LoginHelper.Login$CheckUpdateAsyc(EmailVerificationViewActivity.this, loginInfo, null, ob).execute();
                            }
                        }

                    }
                }
            }
        }
    }

    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public VCodeSubmitAsyncTask() {
            super(EmailVerificationViewActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            vcData = getFormData();
            return HttpRestHelper.submitVCToServer(vcData, ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if (dataFromServer != null) {

                Object s = dataFromServer;
                // Parsed with parseVCFromServer, the same parser EmailCodeActivity uses for the
                // first send.
                RequestResBean.ReturnValueBean valueBean = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer((String) s), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseVCFromServer((String) dataFromServer);
                if (!EmptyUtils.isEmpty(valueBean)) {
                    if (valueBean.getCode().equals(-1)) {
                        new AlertDialog.Builder(EmailVerificationViewActivity.this).setTitle(R.string.general_faild)
                                .setMessage(valueBean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null).show();

                    } else {
                        // On success the only feedback is a toast; this task does not restart the
                        // SMSCodeView countdown.
                        Toast.makeText(EmailVerificationViewActivity.this, getString(R.string.code_send), Toast.LENGTH_SHORT).show();


                    }
                }
            }
        }
    }
}
