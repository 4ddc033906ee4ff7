/*
 * Drives a form screen whose title and server action depend on a type passed in the intent.
 * initViews reads the type, picks the title and ActionId, and loads the country list.
 * onActivityResult applies a picked country to the labels, and onDestroy releases the country data
 * again. click routes to the email or login screens. fireSave runs VCodeSubmitAsyncTask, which
 * builds the form bean on a worker thread, submits it with ActionId, and maps the server's reply
 * code to a toast or an alert dialog.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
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
import com.v2ray.ang.ui.VpnActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.register.EmailCodeActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.EmptyUtils;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class VpnlistActivity extends DataLoadableActivity {
    /**
     * These three values are passed onward as the INTENT_KEY_TYPE extra; "1" means login and "2"
     * means register.
     */
    public static final String INTENT_KEY_TYPE_LOGIN = "1";
    public static final String INTENT_KEY_TYPE_REGISTER = "2";
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";
    private TextView tvLoginByPhone2;
    private TextView tvAreaCode;
    private TextView tvRegister;
    private TextView tv_country_name;
    private ImageView iv_back;
    private TextView tvTitle;
    private ImageView ivLeft;
    /**
     * The key is spelled "tpye", and ToStarVpn uses the same literal.
     */
    public static final String INTENT_KEY_TYPE = "tpye";
    /**
     * This value is sent as the server action. The default is "7", and initViews sets it to "7"
     * for type "1" or "1" for type "2".
     */
    private String ActionId = "7";
    /**
     * Defaults to "1" when the intent carries no type extra.
     */
    private String type = "1";
    Runnable runnable;
    private TextView btnSend;
    private EditText etPhone;
    Handler handler = new Handler();
    Country country;
    private RelativeLayout rl_select_country;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_block_list);
        etPhone = findViewById(R.id.etPhone);
        btnSend = findViewById(R.id.btnSend);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivLeft);
        tv_country_name = findViewById(R.id.tv_country_name);
        // Turns off loading on create; queryData returns null in any case.
        setLoadDataOnCreate(false);
        // A missing extra keeps the default "1", so the screen falls back to the blocked contacts
        // title and ActionId "7".
        if (getIntent().getStringExtra(INTENT_KEY_TYPE) != null) {
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        // Any type other than "1" or "2" leaves the title unset and ActionId at its default "7".
        if (type.equals("1")) {
            tvTitle.setText(R.string.preferences_app_protection__blocked_contacts);
            ActionId = String.valueOf(7);
        } else if (type.equals("2")) {
            tvTitle.setText(R.string.phone_register);
            ActionId = String.valueOf(1);
        }
        try {
            // The country data is loaded in English here, and onDestroy later calls
            // Country.destroy. A failure here is only printed and does not stop the screen.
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
        ivLeft.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 with RESULT_OK is handled. Any other result, including a cancel,
        // leaves the labels unchanged.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // The picked country arrives as a JSON string under the "country" extra.
            country = Country.fromJson(data.getStringExtra("country"));
            // Country code 86 shows the localized china string instead of the name from the
            // country data. Any other code shows country.name as given.
            if (country.code == 86) {
                tv_country_name.setText(getString(R.string.china));
            } else {
                tv_country_name.setText(country.name);
            }
            // The area code view may be null, so it is checked first. Code 44, for example, is
            // shown as "+44".
            if (tvAreaCode != null) {
                tvAreaCode.setText("+" + country.code);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, so the country data loaded in initViews is released while
        // the activity is still tearing down.
        Country.destroy();
        super.onDestroy();
    }


    /**
     * Opens the welcome screen and leaves this activity on the back stack.
     */
    private void ToWelcom() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    /**
     * Maps this screen's type onto the email screen: "2" becomes register and "1" becomes login.
     * Any other type sends no type extra, and this activity finishes after starting the email
     * screen.
     */
    private void ToEmail() {
        Intent intent = new Intent(this, EmailCodeActivity.class);
        if (type.equals("2")) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_REGISTER);
        } else if (type.equals("1")) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_LOGIN);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches by view id. Ids other than the two cases do nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tvLoginByEmail://邮箱登录
                ToEmail();
                break;
            case R.id.id_login:
                // The login intent comes from IntentFactory, and this activity stays open.
                startActivity(IntentFactory.createLoginIntent(this));
                break;
        }
    }
    /**
     * Starts VpnActivity with the phone field text, the type and the area code text, under the
     * keys "userName", "tpye" and "area=" exactly as written.
     */
    private void ToStarVpn() {
        Intent intent = new Intent(this, VpnActivity.class);
        intent.putExtra("userName", etPhone.getText().toString());
        intent.putExtra("tpye", type);
        intent.putExtra("area=", tvAreaCode.getText().toString());
        startActivity(intent);
    }


    /**
     * 将表单数据封装成提交用的数据对象.
     */
    public VerificationCodePostBean getFormData() {
        // The bean ends up carrying the local user's uid as user_id, because the later setUser_id
        // call replaces the one made with the area code text.
        VerificationCodePostBean detail = new VerificationCodePostBean();
        detail.setUser_id(String.valueOf(tvAreaCode.getText()));
        RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        String uid = localUserInfo.getUser_uid();
        detail.setUser_id(uid);
        return detail;
    }

    /**
     * Each call creates a new cached thread pool to run one submit task.
     */
    private void fireSave() {
        VCodeSubmitAsyncTask submitTask = new VCodeSubmitAsyncTask();
        submitTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Runs one submit on a worker thread, with a submitting message supplied to
     * DataLoadingAsyncTask. btnSend is disabled for the duration, so a second tap cannot start a
     * second submit.
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public VCodeSubmitAsyncTask() {
            super(VpnlistActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btnSend.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            // The form bean is built in doInBackground, on the worker thread, and stored in vcData
            // before the request is sent with the current ActionId.
            vcData = getFormData();
            return HttpRestHelper.submitVCToServer(vcData, ActionId);
        }

        @Override
        protected void onPostExecute(DataFromServer result) {
            super.onPostExecute(result);
            // The button is re-enabled here, after super.onPostExecute, whatever the outcome.
            btnSend.setEnabled(true);
        }

        @Override
        protected void onPostExecuteImpl(Object anResult) {
            if (anResult != null) {
                String result = (String) anResult;
                RequestResBean.ReturnValueBean vc = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(HttpRestHelper.parseVCFromServer(result), RequestResBean.ReturnValueBean.class);
                HttpRestHelper.parseVCFromServer(result);
                if (!EmptyUtils.isEmpty(vc)) {
                    // A code of -1 shows the server's own message under the form error title, with
                    // OK and Cancel buttons.
                    if (vc.getCode() == -1) {
                        new AlertDialog.Builder(VpnlistActivity.this).setTitle(R.string.form_error_message)
                                .setMessage(vc.getMsg()).setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null).show();
                    } else {
                        // A code of 1 only shows a short toast, and no dialog appears.
                        if (vc.getCode() == 1) {
                            Toast.makeText(VpnlistActivity.this, getString(R.string.code_send), Toast.LENGTH_SHORT).show();
                        } else if (vc.getCode() == -3) {
                            new AlertDialog.Builder(VpnlistActivity.this).setTitle(R.string.general_faild)
                                    .setMessage(vc.getMsg()).setPositiveButton(R.string.general_ok, null).show();
                        } else {
                            // Any other code, such as 0 or 2, falls through to the generic error
                            // dialog.
                            new AlertDialog.Builder(VpnlistActivity.this).setTitle(R.string.general_error)
                                    .setMessage(R.string.form_error_message).setPositiveButton(R.string.general_ok, null)
                                    .setNegativeButton(R.string.general_cancel, null).show();
                        }
                    }
                } else {
                    // An empty or null parsed bean also gets the generic error dialog.
                    new AlertDialog.Builder(VpnlistActivity.this).setTitle(R.string.general_error)
                            .setMessage(R.string.form_error_message).setPositiveButton(R.string.general_ok, null)
                            .setNegativeButton(R.string.general_cancel, null).show();
                }
            } else {
                // A null result from the task gets the same generic error dialog.
                new AlertDialog.Builder(VpnlistActivity.this).setTitle(R.string.general_error)
                        .setMessage(R.string.form_error_message).setPositiveButton(R.string.general_ok, null)
                        .setNegativeButton(R.string.general_cancel, null).show();
            }
        }
    }
}
