/*
 * Collects a phone number and dialing code, asks the server to send a verification code, and on
 * success opens BindPhoneCodeActivity with the number, area code and mode. The mode extra read in
 * initViews picks the title and the ActionId sent with the request, and initListeners then wires
 * the country picker, send button and back arrow. A picked country comes back through
 * onActivityResult, which writes the dialing code into tvAreaCode; getFormData and ToPhone both
 * read that field later. Sending runs VCodeSubmitAsyncTask, which disables the button during the
 * request and turns the server's reply code into a dialog, a toast or navigation.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.selsatec.android.widget.countypicker.countrypicker.PickActivity;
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

/**
 * 绑定手机号（或手机号注册）时输入手机号并请求验证码的界面。
 */
public class BindPhoneActivity extends DataLoadableActivity {
    /**
     * Action code sent with the code request. initViews sets it to 7 for mode "1" and to 1 for
     * mode "2". Any other mode keeps this default.
     */
    private String ActionId="7";
    private TextView tvRegister;
    private EditText etPhone;
    private TextView btnSend;
    private TextView tvAreaCode;
    private RelativeLayout rl_select_country;
    private TextView tv_country_name;
    private TextView tvLoginByPhone2;
    private TextView tvTitle;
    private ImageView ivLeft;

    Country country;
    private  View lineV1;
    private android.widget.ImageView iv_back;
    /**
     * Mode taken from the INTENT_KEY_TYPE extra. It is only compared with "1" and "2" and is
     * passed unchanged to the next screen.
     */
    private String type="1";//1、绑定手机  2、注册

    /**
     * Same string as BindPhoneCodeActivity.INTENT_KEY_TYPE, so the mode read here reaches the code
     * screen under the key it expects.
     */
    public static final String INTENT_KEY_TYPE = "tpye";
    public static final String INTENT_KEY_TYPE_LOGIN = "1";
    public static final String INTENT_KEY_TYPE_REGISTER = "2";
    /**
     * initViews matches neither branch for "3", so that mode keeps the layout's title and ActionId
     * "7".
     */
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_phone_num);



        etPhone = (EditText) findViewById(R.id.etPhone);
        btnSend = (TextView) findViewById(R.id.btnSend);
        tvAreaCode = ((TextView) findViewById(R.id.tvAreaCode));
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        ivLeft = ((ImageView) findViewById(R.id.ivLeft));
        rl_select_country = ((RelativeLayout) findViewById(R.id.rl_select_country));
        tv_country_name = ((TextView) findViewById(R.id.tv_country_name));

        // Goes with queryData returning null and refreshToView doing nothing below. All server
        // work here goes through VCodeSubmitAsyncTask instead.
        setLoadDataOnCreate(false);
        // With no extra, type stays "1" and the screen acts as the bind flow.
        if (getIntent().getStringExtra(INTENT_KEY_TYPE)!=null){
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        if(type.equals("1")){
            tvTitle.setText(R.string.bind_phone);
            ActionId = String.valueOf(7);
        }else if(type.equals("2")){
            tvTitle.setText(R.string.phone_register);
            ActionId = String.valueOf(1);
        }
        // Country.load and Country.destroy in onDestroy are paired over this screen's lifetime. A
        // load failure is only printed, and the screen still opens.
        try {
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

        // The country row and the area code label both open the picker with request code 111.
        // onActivityResult reacts only to that code.
        rl_select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
            }
        });
        tvAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-enables sending after any edit, even one that leaves the field empty. The
                // click handler below still checks the content.
                btnSend.setEnabled(true);
                Log.v("tag","((((("+s.toString());
            }
        });
        // Validation has two steps: the trimmed text must be non-empty here, then fireSave needs
        // the untrimmed length to be at least 6. For example, "  12" trims to "12" and passes
        // here, but its raw length of 4 fails in fireSave with a toast.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = String.valueOf(etPhone.getText()).trim();
                if (phone.length() > 0) {
                    fireSave();
                }else{
                    etPhone.setError($$(R.string.register_form_valid_phone));
                }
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
        // A cancelled pick, or any other request code, leaves the shown country and area code
        // unchanged.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            country = Country.fromJson(data.getStringExtra("country"));
            // Code 86 shows the localized R.string.china text. Every other country shows the
            // picker's own name.
            if(country.code==86){
                tv_country_name.setText(getString(R.string.china));
            }else{
                tv_country_name.setText(country.name);
            }
            // For example, code 44 becomes "+44". This text, plus sign included, is what
            // getFormData sends as area_code and what ToPhone forwards.
            tvAreaCode.setText("+" + country.code);
        }
    }

    @Override
    protected void onDestroy() {
        Country.destroy();
        super.onDestroy();
    }

    private void ToWelcom(){
        startActivity(new Intent(this, WelcomeActivity.class));
    }
    /**
     * Forwards only mode "1" or "2" to the email screen, and finishes this screen, which ToPhone
     * does not do.
     */
    private void ToEmail(){
        Intent it = new Intent(this,EmailCodeActivity.class);
        if (type.equals("2")){
            it.putExtra("tpye","2");
        }else if (type.equals("1")){
            it.putExtra("tpye","1");
        }
        startActivity(it);
        finish();
    }
    /**
     * Dispatches on view id. Any id other than the email and login views does nothing.
     */
    public void click(View v) {
        switch (v.getId()) {

            case R.id.tvLoginByEmail:
                ToEmail();
                break;
            case R.id.id_login:
                startActivity(IntentFactory.createLoginIntent(this));
                break;

        }
    }
    private void toDragImageCodeActivity() {
        Intent intent = new Intent(BindPhoneActivity.this, DragImageCodeActivity.class);
        intent.putExtra("userName",String.valueOf(etPhone.getText().toString()));
        intent.putExtra(INTENT_KEY_TYPE,type);
        intent.putExtra("area=", String.valueOf(tvAreaCode.getText().toString()));
        startActivity(intent);
    }
    /**
     * Passes the phone text as typed, the mode and the "+"-prefixed area code. The keys match
     * BindPhoneCodeActivity's INTENT_KEY constants. This screen stays on the back stack.
     */
    private void ToPhone(){
        Intent it = new Intent(BindPhoneActivity.this, BindPhoneCodeActivity.class);
        it.putExtra("userName",String.valueOf(etPhone.getText().toString()));
        it.putExtra(INTENT_KEY_TYPE,type);
        it.putExtra("area=", String.valueOf(tvAreaCode.getText().toString()));
        startActivity(it);

    }
    /**
     * Builds the request from the area code label, the lowercased phone text and the logged-in
     * user's uid. It is called from doInBackground each time a request is sent.
     */
    public VerificationCodePostBean getFormData(){
        VerificationCodePostBean vcData = new VerificationCodePostBean();
        vcData.setArea_code(String.valueOf(tvAreaCode.getText()));
        vcData.setUser_phone(String.valueOf(etPhone.getText()).toLowerCase());
        vcData.setUser_id( MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
        return vcData;
    }
    /**
     * The check uses the raw text, so surrounding spaces count toward the 6 characters. A new task
     * is built on every call, because one AsyncTask instance can only be executed once.
     */
    private void fireSave()
    {
        String phone =  String.valueOf(etPhone.getText());

        if(phone.length() < 6)
        {
            Toast.makeText(BindPhoneActivity.this, getString(R.string.register_form_valid_phone) , Toast.LENGTH_SHORT).show();
            return;
        }

        VCodeSubmitAsyncTask vcSta = new VCodeSubmitAsyncTask();
        vcSta.executeOnExecutor(Executors.newCachedThreadPool());

    }
    /**
     * 异步请求后台自后台执行类。
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public VCodeSubmitAsyncTask() {
            super(BindPhoneActivity.this, $$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks repeat sends while the request runs. onPostExecute re-enables the button
            // whatever the result.
            btnSend.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(String... arg0) {
            // 提交到服务器（提交的结果返回为String不影响后面的界面处理）
            vcData = getFormData();
            // ActionId was chosen in initViews from the mode.
            return HttpRestHelper.submitVCToServer(vcData, ActionId );
        }

        @Override
        protected void onPostExecute(DataFromServer result) {
            super.onPostExecute(result);
            btnSend.setEnabled(true);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if(dataFromServer != null) {
                // Assumes the returned object is the raw response String.
                String backStr = (String)dataFromServer;
                String backStrJson = HttpRestHelper.parseVCFromServer(backStr);
             RequestResBean.ReturnValueBean rvb = ( RequestResBean.ReturnValueBean)GsonUtlils.jsonToBean(backStrJson,  RequestResBean.ReturnValueBean.class);
                 HttpRestHelper.parseVCFromServer(backStr);

                if (!EmptyUtils.isEmpty(rvb)) {
                    if (rvb.getCode() == -1) {
                        new AlertDialog.Builder(BindPhoneActivity.this)
                                .setTitle(R.string.form_error_message)
                                .setMessage(rvb.getMsg()).setPositiveButton(
                                R.string.general_ok, null).setNegativeButton(
                                R.string.general_cancel, null).show();
                        return;
                    }else if(rvb.getCode() == 1){

                        Toast.makeText(BindPhoneActivity.this, getString(R.string.code_send) , Toast.LENGTH_SHORT).show();

                        // 验证码已发送，跳转到输入验证码界面
                        ToPhone();

                        return;

                    }else if(rvb.getCode() == -3){

                        new AlertDialog.Builder(BindPhoneActivity.this)
                                .setTitle(R.string.general_faild)
                                .setMessage(rvb.getMsg()).setPositiveButton(
                                R.string.general_ok, null).show();
                        return;
                    }
                }

            }
            // 业务逻辑失败、没有得到预料的接口返回值，都认为提交时出错
            new AlertDialog.Builder(BindPhoneActivity.this)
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

    Runnable runnable;
    Handler handler = new Handler();

}
