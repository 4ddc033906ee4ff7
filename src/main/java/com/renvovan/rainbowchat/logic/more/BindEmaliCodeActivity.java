/*
 * Lets the user enter the code that was emailed to the address, checks it with the server, and can
 * ask for a new code. initViews reads the address, type and area extras, chooses the title and
 * action id, and starts a 60-second countdown on the code view. When input is finished, getData
 * stores the code in the static field and runs verificationSubmitAsyncTask. The view's button runs
 * VCodeSubmitAsyncTask to resend the code. Both tasks build their request with getFormData, and a
 * successful check opens BindEmaliSuccessActivity and closes this screen.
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
 * 绑定邮箱 --验证邮箱验证码页面
 */
public class BindEmaliCodeActivity extends DataLoadableActivity {
    /**
     * These keys must match what BindEmailActivity puts: the user name and "tpye".
     * BindEmailActivity sends no "area=" extra, so area_code keeps "+1" on that path.
     */
    public static final String INTENT_KEY_UserName = "userName";
    public static final String INTENT_KEY_AREA = "area=";
    public static final String INTENT_KEY_TYPE = "tpye";
    private SMSCodeView smsCodeView;
    private ImageView ivLeft;
    private ImageView iv_back;
    private String userName;
    private TextView phoneNum;
    private TextView tvTitle;
    private String area_code = "+1";
    /**
     * Static, so the value is shared by every instance of this activity. getData writes it and
     * getFormData reads it for the verification request.
     */
    public static String code = "";
    /**
     * Defaults used when no type extra arrives. initViews maps "1" to action id "8" and "2" to
     * "2"; any other type keeps "1".
     */
    private String type = "2";
    private String ActionId = "1";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auth_email_code);
        smsCodeView = (SMSCodeView) findViewById(R.id.smsCodeView);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // This title stays only when type is neither "1" nor "2"; the branches below replace it.
        tvTitle.setText(R.string.register_form_title);
        this.setLoadDataOnCreate(false);
        // The countdown starts at once because BindEmailActivity has already sent the first code.
        smsCodeView.setCountDownTime(60);
        smsCodeView.startCountDown();
        if (getIntent().getStringExtra(INTENT_KEY_UserName) != null) {
            userName = getIntent().getStringExtra(INTENT_KEY_UserName);
            phoneNum.setText(userName);
        }
        if (getIntent().getStringExtra(INTENT_KEY_TYPE) != null) {
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        if (getIntent().getStringExtra(INTENT_KEY_AREA) != null) {
            area_code = getIntent().getStringExtra(INTENT_KEY_AREA);
        }

        // BindEmailActivity forwards its own type, which defaults to "1", so the usual path gets
        // the phone_login title and action id "8".
        if (type.equals("1")) {
            tvTitle.setText(R.string.phone_login);
            ActionId = String.valueOf(8);
        } else if (type.equals("2")) {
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
                // The request is asynchronous, so the "verifying" toast appears while it is still
                // running.
                getData(code);
                Toast.makeText(BindEmaliCodeActivity.this, "验证中", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onClickBtn() {
                // A resend uses the same action id as verification and a new cached thread pool
                // for each tap.
                VCodeSubmitAsyncTask vCodeSubmitAsyncTask = new VCodeSubmitAsyncTask();
                vCodeSubmitAsyncTask.executeOnExecutor(Executors.newCachedThreadPool());

            }
        });
    }

    public void getData(String code) {
        // Assigns the static field through this, so the value outlives this instance.
        this.code = code;
        // Runs on AsyncTask's default executor, unlike the resend task.
        new verificationSubmitAsyncTask().execute();
    }


    public VerificationCodePostBean getFormData() {
        // 提交给后台的数据
        VerificationCodePostBean data = new VerificationCodePostBean();
        data.setUser_mail(userName);
        // The user id comes from the local user info, as in BindEmailActivity.
        data.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        data.setCode(code);

        // 返回收集到的数据
        return data;
    }

    /** 验证码输入器的控制用例列表 */
    protected IntentListUtilte getListData() {
        // Builds a list of labelled actions: set the countdown to 10 or 60 seconds, start it, or
        // pop the keyboard. Then it adds two sections, "" and "6".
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
                })
                .addClick("keyboard", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsCodeView.popKeyboard();
                    }
                })
                .addSection("")
                .addSection("6");
    }

    /**
     * 重新发送邮箱验证码的异步类.
     * <p>
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public VCodeSubmitAsyncTask() {
            super(BindEmaliCodeActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //UI分离1
        @Override
        protected DataFromServer doInBackground(String... o) {

            vcData = getFormData();
            // Calls the same submitVCToServer as BindEmailActivity, but with this screen's action
            // id ("8", "2" or "1").
            return HttpRestHelper.submitVCToServer(vcData, ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);

        }

        //UI分离2
        @Override
        protected void onPostExecuteImpl(Object postData) {

            // Code -1 shows the server's message. Code 1 only shows a toast and keeps the user on
            // this screen to enter the new code. Each of those returns; a null reply, empty bean
            // or other code reaches the generic dialog below.
            if (postData != null) {
                String result = (String) postData;
                RequestResBean.ReturnValueBean returnValueBean = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer(result), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseVCFromServer(result);
                // This unbraced if covers the whole if/else-if chain, so an empty bean skips both
                // branches.
                if (!EmptyUtils.isEmpty(returnValueBean))
                    if (returnValueBean.getCode() == -1) {
                        new AlertDialog.Builder(BindEmaliCodeActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(returnValueBean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                        return;
                    } else if (returnValueBean.getCode() == 1) {
                        Toast.makeText(BindEmaliCodeActivity.this, getString(R.string.code_send), Toast.LENGTH_SHORT).show();
                        return;
                    }
            }
            new AlertDialog.Builder(BindEmaliCodeActivity.this)
                    .setTitle(R.string.general_error)
                    .setMessage(R.string.register_form_error_message)
                    .setPositiveButton(R.string.general_ok, null)
                    .setNegativeButton(R.string.general_cancel, null)
                    .show();

        }
    }

    //验证验证码
    protected class verificationSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public verificationSubmitAsyncTask() {
            super(BindEmaliCodeActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //UI分离1
        @Override
        protected DataFromServer doInBackground(String... o) {
            vcData = getFormData();
            // Integer.valueOf works because ActionId only ever holds "1", "2" or "8".
            return HttpRestHelper.submitVerificationToServer(vcData, Integer.valueOf(ActionId));
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);
        }

        //UI分离2
        @Override
        protected void onPostExecuteImpl(Object postData) {

            // Unlike the resend task, a null reply or empty bean shows nothing here. Code -1 and
            // any code other than 1 both show the code error dialog.
            if (postData != null) {
                String result = (String) postData;
                RequestResBean.ReturnValueBean returnValueBean = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVerificationFromServer(result), RequestResBean.ReturnValueBean.class);
                if (!EmptyUtils.isEmpty(returnValueBean))
                    if (returnValueBean.getCode() == -1) {
                        new AlertDialog.Builder(BindEmaliCodeActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(R.string.cide_error)
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                    } else if (returnValueBean.getCode() == 1) {
                        Intent intent = new Intent(BindEmaliCodeActivity.this, BindEmaliSuccessActivity.class);
                        intent.putExtra(BindEmaliSuccessActivity.INTENT_KEY_UserName, userName);
                        // The type sent on is always "1", whatever type this screen received.
                        intent.putExtra(BindEmaliSuccessActivity.INTENT_KEY_TYPE, "1");
                        startActivity(intent);
                        // Finishing here means back from the success screen does not return to
                        // code entry.
                        finish();
                    } else {
                        new AlertDialog.Builder(BindEmaliCodeActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(R.string.cide_error)
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                    }
            }
        }
    }

    @Override
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    @Override
    protected void refreshToView(Object od) {

    }


}
