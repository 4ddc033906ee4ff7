/*
 * Takes the SMS code sent to the number entered in BindPhoneActivity, verifies it with the server,
 * and opens BindPhoneSuccessActivity on success. initViews reads the number, mode and area code
 * from the extras, starts a 60 second countdown and picks the ActionId: 8 for mode "1" and 2 for
 * mode "2". When input finishes in SMSCodeView, the code is stored in the static field code and
 * verificationSubmitAsyncTask runs. The view's button instead asks for a new code through
 * VCodeSubmitAsyncTask. Both tasks build their request through getFormData, which reads the fields
 * filled in here.
 */
package com.renvovan.rainbowchat.logic.more;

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
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentListUtilte;

import java.util.concurrent.Executors;

/**
 * 绑定手机号（或手机号注册）时输入短信验证码的界面。
 */
public class BindPhoneCodeActivity extends DataLoadableActivity {
    /**
     * Passed as a String to the resend request and parsed with Integer.valueOf for verification.
     * It must therefore stay a numeric string, or verification throws NumberFormatException.
     */
    private String ActionId="1";
    private ImageView ivLeft;
    private TextView tvTitle;
    private SMSCodeView smsCodeView;
    private ImageView iv_back;
private TextView phoneNum;
/**
 * Static, so every instance shares it. getData sets it before verifying. A resend reads it too, so
 * it carries the last entered code, or "" before any input.
 */
public static String code = "";
    /**
     * Used only when the "area=" extra is missing. BindPhoneActivity sends its label text, which
     * already includes the plus sign.
     */
    private String area_code = "+1";
    private String userName;
    /**
     * The default here is "2", while BindPhoneActivity defaults to "1". With no extra, this screen
     * takes the register title and ActionId 2.
     */
    private String type="2";//1、绑定手机  2、注册
    /**
     * These three keys must equal the strings BindPhoneActivity uses when it puts its extras, or
     * the defaults above are used.
     */
    public static final String INTENT_KEY_UserName = "userName";
    public static final String INTENT_KEY_TYPE = "tpye";
    public static final String INTENT_KEY_AREA = "area=";
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_phone_vertify);
        smsCodeView = (SMSCodeView) findViewById(R.id.smsCodeView);
        ivLeft = ((ImageView) findViewById(R.id.ivLeft));
        phoneNum = ((TextView) findViewById(R.id.phoneNum));
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        // A first title that the mode check below may replace. Modes other than "1" and "2" keep
        // it.
        tvTitle.setText(R.string.bind_phone);
        setLoadDataOnCreate(false);
        // The countdown starts right away, since this screen opens only after a code was sent.
        smsCodeView.setCountDownTime(60);
        smsCodeView.startCountDown();
        // Without this extra userName stays null, and getFormData sends a null phone.
        if (getIntent().getStringExtra(INTENT_KEY_UserName)!=null) {
            userName = getIntent().getStringExtra(INTENT_KEY_UserName);
            phoneNum.setText(userName);
        }
        if (getIntent().getStringExtra(INTENT_KEY_TYPE)!=null){
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        if (getIntent().getStringExtra(INTENT_KEY_AREA)!=null){
            area_code = getIntent().getStringExtra(INTENT_KEY_AREA);
        }
        if(type.equals("1")){
            tvTitle.setText(R.string.bind_phone);
            ActionId = String.valueOf(8);
        }else if(type.equals("2")){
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
                finish();
            }
        });
        smsCodeView.setCallback(new SMSCodeView.Callback() {
            @Override
            public void onInputFinished(String code) {
                // Verification starts before the "验证中" toast is shown. Each finished input starts
                // a new request.
                getData(code);
                Toast.makeText(BindPhoneCodeActivity.this, "验证中", Toast.LENGTH_SHORT).show();

            }

            // The resend uses this screen's ActionId (8 or 2), not the 7 or 1 that
            // BindPhoneActivity sends.
            @Override
            public void onClickBtn() {
                // 重新请求发送验证码
                VCodeSubmitAsyncTask vcSta = new VCodeSubmitAsyncTask();
                vcSta.executeOnExecutor(Executors.newCachedThreadPool());
            }
        });
    }


    public void getData(String code1){
        BindPhoneCodeActivity.code = code1;
        // execute() uses AsyncTask's default serial executor. The resend instead runs on a newly
        // created cached thread pool.
        new verificationSubmitAsyncTask().execute();
    }
    /**
     * The phone is sent as received, with no lowercasing. The code comes from the static field, so
     * getData must set it first for a fresh value.
     */
    public VerificationCodePostBean getFormData(){
        VerificationCodePostBean vcData = new VerificationCodePostBean();
        vcData.setUser_phone(userName);
        vcData.setArea_code(area_code);
        vcData.setCode(code);
        vcData.setUser_id( MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        return vcData;
    }
/**
 * 异步请求验证码。
 */
protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
    private VerificationCodePostBean vcData = null;

    public VCodeSubmitAsyncTask() {
        super(BindPhoneCodeActivity.this, $$(R.string.general_submitting));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataFromServer doInBackground(String... arg0) {
        // 提交到服务器（提交的结果返回为String不影响后面的界面处理）
        vcData = getFormData();
        return HttpRestHelper.submitVCToServer(vcData,  ActionId);
    }

    @Override
    protected void onPostExecute(DataFromServer result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecuteImpl(Object dataFromServer) {
        if(dataFromServer != null) {
            String backStr = (String)dataFromServer;
            String backStrJson = HttpRestHelper.parseVCFromServer(backStr);
          RequestResBean.ReturnValueBean rvb = ( RequestResBean.ReturnValueBean)GsonUtlils.jsonToBean(backStrJson,  RequestResBean.ReturnValueBean.class);
            HttpRestHelper.parseVCFromServer(backStr);

            if (!EmptyUtils.isEmpty(rvb)) {
                if (rvb.getCode() == -1) {

                    new AlertDialog.Builder(BindPhoneCodeActivity.this)
                            .setTitle(R.string.general_faild)
                            .setMessage(R.string.cide_error).setPositiveButton(
                            R.string.general_ok, null).show();
                    return;
                }else if(rvb.getCode() == 1){

                    Toast.makeText(BindPhoneCodeActivity.this, getString(R.string.code_send) , Toast.LENGTH_SHORT).show();

                    return;

                }else if(rvb.getCode() ==0 ){

                    new AlertDialog.Builder(BindPhoneCodeActivity.this)
                            .setTitle(R.string.general_faild)
                            .setMessage(R.string.cide_error).setPositiveButton(
                            R.string.general_ok, null).show();
                    return;
                }
            }

        }
        // 业务逻辑失败、没有得到预料的接口返回值，都认为提交时出错
        new AlertDialog.Builder(BindPhoneCodeActivity.this)
                .setTitle(R.string.general_error)
                .setMessage(R.string.form_error_message)
                .setPositiveButton(R.string.general_ok, null)
                .setNegativeButton(R.string.general_cancel, null).show();
    }
}

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }
    /**
     * 异步请求后台自后台执行类。
     */
    protected class verificationSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public verificationSubmitAsyncTask() {
            super(BindPhoneCodeActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataFromServer doInBackground(String... arg0) {
            // 提交到服务器（提交的结果返回为String不影响后面的界面处理）
            vcData = getFormData();
            // Unlike the resend, the action is passed here as an Integer.
            return HttpRestHelper.submitVerificationToServer(vcData, Integer.valueOf(ActionId));
        }

        @Override
        protected void onPostExecute(DataFromServer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if (dataFromServer != null) {
                String backStr = (String) dataFromServer;

                RequestResBean.ReturnValueBean rvb = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVerificationFromServer(backStr), RequestResBean.ReturnValueBean.class);

                if (!EmptyUtils.isEmpty(rvb)) {
                    if (rvb.getCode() == -1) {

                        new AlertDialog.Builder(BindPhoneCodeActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(rvb.getMsg()).setPositiveButton(
                                R.string.general_ok, null).setNegativeButton(
                                R.string.general_cancel, null).show();
                        return;
                    } else if (rvb.getCode() == 1) {
                        Intent it = new Intent(BindPhoneCodeActivity.this, BindPhoneSuccessActivity.class);
                        it.putExtra("userName", userName);
                        startActivity(it);
                        finish();
                        return;

                    } else {
                        new AlertDialog.Builder(BindPhoneCodeActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(rvb.getMsg()).setPositiveButton(
                                R.string.general_ok, null).setNegativeButton(
                                R.string.general_cancel, null).show();
                        return;
                    }
                }

            }
        }
    }
    /**
     * Each entry is a label with a click action on smsCodeView. The actions set the countdown to
     * 10 or 60 seconds, start it, or pop the keyboard.
     */
    protected IntentListUtilte getListData()
    {
        return new IntentListUtilte()
                .addClick("10 seconds", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.setCountDownTime(10);
                    }
                })
                .addClick("60 seconds", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.setCountDownTime(60);
                    }
                })
                .addClick("Start", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.startCountDown();
                    }
                }).addClick("keyboard", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.popKeyboard();
                    }
                })
                .addSection("")
                .addSection("6");

    }
}
