/*
 * Collects an email address and asks the server to email a verification code, then opens
 * EmailVerificationViewActivity with the address and the flow type. The "tpye" intent extra picks
 * the title, the link texts and the ActionId sent with the request; when the extra is absent, the
 * type defaults to "1", the login flow. Each edit of the email field cancels the pending check and
 * schedules a new one one second later, which enables the send button once the text is a valid
 * address. Country data is loaded in initViews and released in onDestroy.
 */
package com.renvovan.rainbowchat.logic.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import besa.RequestResBean;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.widget.countypicker.countrypicker.Country;
import com.selsatec.android.widget.countypicker.countrypicker.Language;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.VerificationUtils;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class EmailCodeActivity extends DataLoadableActivity {

    /**
     * 登录
     */
    public static final String INTENT_KEY_TYPE_LOGIN = "1";

    /**
     * 注册
     */
    public static final String INTENT_KEY_TYPE_REGISTER = "2";

    /**
     * 找回密码
     */
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";

    /**
     * Intent传值的键
     */
    public static final String INTENT_KEY_TYPE = "tpye";

    private EditText etEmail;
    private TextView tvTitle;
    private ImageView ivLeft;
    private TextView tvRegister;
    private Button btnSend;
    private ImageView iv_back;
    Runnable runnable;
    private TextView tvLoginByPhone2;


    /**
     * 提交给服务端的验证码动作类型
     */
    private String ActionId = "1";


    /**
     * Created on the UI thread, so the delayed email check runs there and may safely touch
     * btnSend.
     */
    Handler handler = new Handler();
    private String type = "1";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_get_email);
        PhoneCodeActivity.fullScreen(EmailCodeActivity.this);

        etEmail = (EditText) findViewById(R.id.etEmail);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        btnSend = (Button) findViewById(R.id.btnSend);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tvLoginByPhone2 = findViewById(R.id.tvLoginByPhone2);

        setLoadDataOnCreate(false);


        // A missing extra leaves type at "1". A value other than "1" or "2", such as "3", matches
        // neither branch below, so the layout's own title and texts stay in place.
        if (getIntent().getStringExtra(EmailCodeActivity.INTENT_KEY_TYPE) != null) {
            type = getIntent().getStringExtra(EmailCodeActivity.INTENT_KEY_TYPE);
        }
        if (type.equals(INTENT_KEY_TYPE_LOGIN)) {
            tvTitle.setText(R.string.email_login);
            tvRegister.setText(getString(R.string.phone_login));
            ActionId = String.valueOf(4);
        } else if (type.equals(INTENT_KEY_TYPE_REGISTER)) {
            tvTitle.setText(R.string.email_register);
            tvRegister.setText(getString(R.string.phone_register));
            tvLoginByPhone2.setVisibility(View.GONE);
            ActionId = String.valueOf(1);
        }

        try {

            // Load errors are only printed and the screen carries on. Country.destroy in onDestroy
            // releases what is loaded here.
            Country.load(this, Language.ENGLISH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initListeners();

    }

    @Override
    public void initListeners() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToPhone();
            }
        });
        //监听输入框
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                //处理文本
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                    Log.v("tag", "---" + s.toString());
                }
                // The runnable captures the Editable s, so it reads the field's text at the moment
                // it runs, not at the moment it was scheduled.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        //判断邮箱是否有效
                        if (VerificationUtils.isEmail(s.toString())) {

                            // This only enables the button and swaps its background; nothing here
                            // reverses it when the text later stops being a valid address.
                            btnSend.setEnabled(true);
                            btnSend.setBackgroundResource(R.drawable.btn_colored_material);

                        }
                    }
                };
                Log.v("tag", "(((((" + s.toString());
                handler.postDelayed(runnable, 1000);

            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireSave();


            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WelcomeActivity and closes this screen, so Back from the welcome screen
                // does not come back here.
                ToWelcom();
                finish();
            }
        });

    }


    /**
     * Handles clicks routed here by view id. Only tvLoginByPhone2 is matched; any other id falls
     * through and does nothing.
     */
    public void click(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvLoginByPhone2:
                ToLogin();
                break;
        }
    }

    public void ToLogin() {
        Intent intent = IntentFactory.createLoginIntent(EmailCodeActivity.this);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        Country.destroy();
        super.onDestroy();
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }


    private void ToEmailVerification() {
        Intent intent = new Intent(EmailCodeActivity.this, EmailVerificationViewActivity.class);
        // Passes the raw field text, not the lowercased form built in getFormData.
        intent.putExtra(EmailVerificationViewActivity.INTENT_KEY_UserName, etEmail.getText().toString());
        intent.putExtra(EmailVerificationViewActivity.INTENT_KEY_TYPE, type);

        startActivity(intent);
    }

    public VerificationCodePostBean getFormData() {
        VerificationCodePostBean vcpb = new VerificationCodePostBean();
        vcpb.setUser_mail(String.valueOf(etEmail.getText()).toLowerCase());

        return vcpb;
    }

    private void fireSave() {
        String email = String.valueOf(etEmail.getText()).trim();
        // Checks only that the trimmed text is non-empty; the format check lives in the debounced
        // watcher. Each send runs on a new cached thread pool.
        if (email == null || email.length() <= 0) {
            etEmail.setError($$(R.string.register_form_valid_mail));
        } else {
            new VCodeSubmitAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public VCodeSubmitAsyncTask() {
            super(EmailCodeActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Disabling the button stops repeat taps from starting parallel requests while one is
            // in flight. onPostExecute enables it again whatever the outcome.
            btnSend.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            vcData = getFormData();

            return HttpRestHelper.submitVCToServer(vcData, ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);

            btnSend.setEnabled(true);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            // The result is cast to String and parsed into a ReturnValueBean. A null result or an
            // empty bean does nothing, apart from the button being re-enabled. A code of -1 shows
            // the server's message in a dialog. Any other code counts as "sent" and moves on to
            // the verification screen.
            if (dataFromServer != null) {

                Object s = dataFromServer;
                RequestResBean.ReturnValueBean valueBean = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer((String) s), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseVCFromServer((String) dataFromServer);
                if (!EmptyUtils.isEmpty(valueBean)) {
                    if (valueBean.getCode() == -1) {
                        new AlertDialog.Builder(EmailCodeActivity.this).setTitle(R.string.general_faild)
                                .setMessage(valueBean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null).show();

                    } else {
                        Toast.makeText(EmailCodeActivity.this, getString(R.string.code_send), Toast.LENGTH_SHORT).show();
                        ToEmailVerification();
                    }
                }
            }
        }
    }

    private void ToPhone() {
        Intent intent = new Intent(EmailCodeActivity.this, PhoneCodeActivity.class);
        // Only the register and login types are passed on; any other type starts PhoneCodeActivity
        // with no type extra. finish() then removes this screen from the back stack.
        if (type.equals(INTENT_KEY_TYPE_REGISTER)) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_REGISTER);

        } else if (type.equals(INTENT_KEY_TYPE_LOGIN)) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_LOGIN);
        }

        startActivity(intent);
        this.finish();
    }


    private void ToWelcom() {
        Intent intent = new Intent(EmailCodeActivity.this, WelcomeActivity.class);
        startActivity(intent);
    }

}
