/*
 * Collects an email address, checks its format, and asks the server to send a verification code to
 * it for the logged-in user. initViews reads the type extra to choose the title and action id,
 * loads country data and wires the listeners. The send button runs the blank check and isEmail,
 * then fireSave starts VCodeSubmitAsyncTask: getFormData builds the request on a worker thread,
 * and the server's reply is read on the UI thread. A reply code of 1 opens BindEmaliCodeActivity
 * with the address and type, -1 shows the server's message, and any other outcome shows a generic
 * error. Country data loaded in initViews is released in onDestroy.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 绑定邮箱页面(用户输入要绑定的邮箱地址，发送验证码)
 */
public class BindEmailActivity extends DataLoadableActivity {
    private TextView btnSend;
    private TextView et_email;
    private TextView phone;
    private TextView tvLoginByEmail;
    private ImageView ivLeft;
    private ImageView iv_back;
    private TextView tvTitle;
    /**
     * Action id sent with the code request. It starts as "1", and initViews sets it to "7" for the
     * login type or "1" for the register type; any other type, such as "3", keeps "1".
     */
    private String ActionId = "1";
    /**
     * Used when the intent carries no type extra, so the screen behaves as the login type ("1").
     */
    private String type = INTENT_KEY_TYPE_LOGIN;
    /**
     * BindEmaliCodeActivity and BindEmaliSuccessActivity use the same key string, so the type
     * value is carried through each screen of the chain.
     */
    public static final String INTENT_KEY_TYPE = "tpye";
    public static final String INTENT_KEY_TYPE_REGISTER = "2";
    public static final String INTENT_KEY_TYPE_LOGIN = "1";
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";
    Country country;
    private TextView tvAreaCode;          //  区号
    private TextView tv_country_name;      //国家名称
    Handler handler = new Handler();

    Runnable runnable;

    private RelativeLayout rl_select_country;
    private TextView tvRegister;
    private TextView tvLoginByPhone2;
    private View lineV1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_email);

        tvRegister = (TextView) findViewById(R.id.tvRegister);
        btnSend = (TextView) findViewById(R.id.btnSend);
        tvAreaCode = (TextView) findViewById(R.id.tvAreaCode);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tvLoginByEmail = findViewById(R.id.tvLoginByEmail);

        rl_select_country = findViewById(R.id.rl_select_country);
        et_email = findViewById(R.id.et_email);
        tv_country_name = findViewById(R.id.tv_country_name);

        this.setLoadDataOnCreate(false);

        // The default is replaced only when the extra is present, so a missing extra never leaves
        // type null for the equals calls below.
        if (getIntent().getStringExtra(INTENT_KEY_TYPE) != null) {
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        // Both branches set the same title and differ only in the action id. The retrieve type "3"
        // keeps the layout's title and action id "1".
        if (type.equals(INTENT_KEY_TYPE_LOGIN)) {
            tvTitle.setText(R.string.bind_email_str);
            ActionId = String.valueOf(7);
        } else if (type.equals(INTENT_KEY_TYPE_REGISTER)) {
            tvTitle.setText(R.string.bind_email_str);
            ActionId = String.valueOf(1);
        }
        try {
            // A failed load is only printed and the screen keeps working. onDestroy still calls
            // Country.destroy.
            Country.load(this, Language.ENGLISH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Listeners are attached only after every findViewById above, because they use those
        // views.
        initListeners();

    }

    @Override
    public void initListeners() {
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit re-enables the send button, which undoes the disable that the task
                // applies in onPreExecute.
                btnSend.setEnabled(true);
                Log.v("tag", "(((((" + s.toString());
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only field puts an error on the field and stops before the
                // format check. The error text is the phone validation string.
                if (String.valueOf(et_email.getText()).trim().length() <= 0) {
                    et_email.setError($$(R.string.register_form_valid_phone));
                    return;
                }
                if (!(isEmail(et_email.getText().toString()))) {
                    Toast.makeText(BindEmailActivity.this, getString(R.string.forget_password_mail_address_invalid), Toast.LENGTH_SHORT).show();
                    return;
                }
                fireSave();
            }
        });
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
        // Only a result for request code 111 with RESULT_OK is handled, and the picked country is
        // read as JSON from the "country" extra.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            country = Country.fromJson(data.getStringExtra("country"));
            // Code 86 shows the localized china string; other countries show their own name. The
            // area code is shown with a leading "+", for example "+44".
            if (country.code == 86) {
                tv_country_name.setText(getString(R.string.china));
            } else {
                tv_country_name.setText(country.name);
            }
            tvAreaCode.setText("+" + country.code);
        }
    }

    /**
     * Loading on create is switched off in initViews, so this hook returns null; server work goes
     * through VCodeSubmitAsyncTask.
     */
    @Override
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    @Override
    protected void refreshToView(Object od) {

    }

    @Override
    protected void onDestroy() {
        // Releases the country data loaded in initViews before the superclass tears down the
        // activity.
        Country.destroy();
        super.onDestroy();
    }

    /**
     * 判断email格式是否正确
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        // Null or empty input returns false before the pattern is compiled.
        if (email == null || "".equals(email))
            return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); //复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Opens EmailCodeActivity and forwards the type only when it is register or login, then closes
     * this screen.
     */
    private void ToEmail() {
        Intent intent = new Intent(this, EmailCodeActivity.class);
        if (type.equals(INTENT_KEY_TYPE_REGISTER)) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_REGISTER);
        } else if (type.equals(INTENT_KEY_TYPE_LOGIN)) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_LOGIN);
        }
        startActivity(intent);
        finish();
    }

    //UI控件单击监听
    public void click(View v) {
        // Only id_login and tvLoginByEmail are handled; clicks on any other view are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.id_login: {
                startActivity(IntentFactory.createLoginIntent(this));
                break;
            }
            case R.id.tvLoginByEmail:
                ToEmail();
                break;
        }
    }

    /**
     * 收集表单数据。
     */
    public VerificationCodePostBean getFormData() {
        // 提交给后台的数据
        VerificationCodePostBean data = new VerificationCodePostBean();
        data.setUser_mail(String.valueOf(this.et_email.getText()).toLowerCase());

        // The user id comes from the IM client manager's local user info, so the chained calls
        // fail if that info is absent.
        data.setUser_id(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());

        // 返回收集到的数据
        return data;
    }

    /**
     * 提交邮箱验证码发送请求的异步类.
     *
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        /**
         * Holds the bean built for the most recent request.
         */
        private VerificationCodePostBean vcData = null;

        public VCodeSubmitAsyncTask() {
            super(BindEmailActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Disabling the button blocks repeat taps while the request runs. onPostExecute
            // re-enables it, and so does any edit to the field.
            btnSend.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(String... o) {
            // Runs on the worker thread, so the form is read there, not before execute.
            vcData = getFormData();
            // The action id decided in initViews ("7" or "1") tells the server which kind of code
            // request this is.
            return HttpRestHelper.submitVCToServer(vcData, ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);
            // The button is re-enabled whatever the outcome, so the user can retry after an error
            // dialog.
            btnSend.setEnabled(true);
        }


        @Override
        protected void onPostExecuteImpl(Object postData) {

            // postData is cast to String. The raw reply is passed through parseVCFromServer and
            // then mapped by Gson to ReturnValueBean.
            if (postData != null) {
                String result = (String) postData;
                RequestResBean.ReturnValueBean returnValueBean = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer(result), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseVCFromServer(result);
                // Code -1 shows the server's message and returns. Code 1 shows a toast and moves
                // on to code entry. An empty bean or any other code falls through to the generic
                // error dialog below.
                if (!EmptyUtils.isEmpty(returnValueBean)) {
                    if (returnValueBean.getCode() == -1) {
                        new AlertDialog.Builder(BindEmailActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(returnValueBean.getMsg())
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                        return;
                    } else if (returnValueBean.getCode() == 1) {
                        Toast.makeText(BindEmailActivity.this, getString(R.string.code_send), Toast.LENGTH_SHORT).show();
                        // ToEmaliCode does not finish this activity, so pressing back from code
                        // entry returns here.
                        ToEmaliCode();
                        return;
                    }
                }
            }
            // Reached when postData is null, the bean is empty, or the code is neither -1 nor 1.
            new AlertDialog.Builder(BindEmailActivity.this)
                    .setTitle(R.string.general_error)
                    .setMessage(R.string.form_error_message)
                    .setPositiveButton(R.string.general_ok, null)
                    .show();
        }
    }


    public void sendEmail(View view) {
        String mail = et_email.getText().toString();

    }

    /**
     * Each submit creates a new cached thread pool, so the task runs in parallel rather than on
     * the default serial executor.
     */
    private void fireSave() {
        VCodeSubmitAsyncTask vCodeSubmitAsyncTask = new VCodeSubmitAsyncTask();
        vCodeSubmitAsyncTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Passes the field text as typed, not lowercased, as the user name, together with this
     * screen's type; code entry uses the name both for display and in its own requests.
     */
    private void ToEmaliCode() {
        Intent intent = new Intent(this, BindEmaliCodeActivity.class);
        intent.putExtra(BindEmaliCodeActivity.INTENT_KEY_UserName, et_email.getText().toString());
        intent.putExtra(BindEmaliCodeActivity.INTENT_KEY_TYPE, type);
        startActivity(intent);
    }

}
