/*
 * Collects a phone number and area code, asks the server to send a verification code, and on
 * success moves on to the SMS code screen. The intent's type extra picks login or register mode in
 * initViews, which sets the labels and the ActionId sent with the request. Picking a country goes
 * out to PickActivity with request code 111 and comes back in onActivityResult, which updates the
 * area code label that getFormData later reads. The send button runs VCodeSubmitAsyncTask, whose
 * background call and result handling decide between an error dialog and ToPhone.
 */
package com.renvovan.rainbowchat.logic.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.renvovan.rainbowchat.R;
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
 * 手机注册--发送验证码
 */
public class PhoneCodeActivity extends DataLoadableActivity {

    private EditText etPhone;//输入手机号码的控件
    private Button btnSend;//发送验证码的控件


    private ImageView ivLeft;
    private TextView tvAreaCode;
    private TextView tvTitle;
    private View lineV1;
    private TextView tvLoginByPhone2;
    private ImageView iv_back;
    private TextView tvRegister;
    /**
     * Sent with the code request: initViews sets it to "4" in login mode and "1" in register mode,
     * and no other code changes it.
     */
    private String ActionId = "1";//注册时actionId=1;登录时actionId=4
    private RelativeLayout rl_select_country;
    private TextView tv_country_name;
    private TextView tvLoginByEmail;


    private TextView phone;
    /**
     * Mode from the intent's type extra. The default "1" equals INTENT_KEY_TYPE_LOGIN, so a launch
     * without the extra runs in login mode and ActionId becomes "4".
     */
    private String type = "1";
    //全局变量，用于获取(选择)区号
    Country country;
    Runnable runnable;
    public static final String INTENT_KEY_TYPE_REGISTER = "2";//注册
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";//找回密码
    /**
     * The key's value is the literal "tpye". ToPhone and toDragImageCodeActivity write that same
     * literal and RegisterActivity reads it through this constant, so changing it means changing
     * those literals too.
     */
    public static final String INTENT_KEY_TYPE = "tpye";//传递类型
    public static final String INTENT_KEY_TYPE_LOGIN="1";//登录
    Handler handler = new Handler();

//沉浸式
    public static void fullScreen(Activity activity) {
        // Below KitKat nothing changes. On Lollipop and later the layout extends under a
        // transparent status bar. On KitKat alone, where setStatusBarColor is not available, the
        // translucent-status flag is OR-ed into the existing window flags instead.
        // RegisterActivity calls this too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
            }
        }
    }

 //生命周期，初始化数据
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_get_smscode);
        fullScreen(PhoneCodeActivity.this);
        etPhone = findViewById(R.id.etPhone);
        tvRegister = findViewById(R.id.tvRegister);

        btnSend = findViewById(R.id.btnSend);
        tvAreaCode = findViewById(R.id.tvAreaCode);
        tvTitle = findViewById(R.id.tvTitle);
        ivLeft = findViewById(R.id.ivLeft);
        iv_back = findViewById(R.id.iv_back);
        tvLoginByEmail = findViewById(R.id.tvLoginByEmail);
        tvLoginByPhone2 = findViewById(R.id.tvLoginByPhone2);
        rl_select_country = findViewById(R.id.rl_select_country);
        phone = findViewById(R.id.phone);
        lineV1 = findViewById(R.id.lineV1);
        lineV1.setVisibility(View.GONE);
        tvLoginByPhone2.setVisibility(View.GONE);
        tv_country_name = findViewById(R.id.tv_country_name);
        //禁用自动加载逻辑，因为本页面不需要刚进来就启动去加载数据
        this.setLoadDataOnCreate(false);

        // A type other than "1" or "2", such as INTENT_KEY_TYPE_RETRIEVE "3", matches neither
        // branch below, so the layout texts stay as they are and ActionId keeps "1".
        if (getIntent().getStringExtra(INTENT_KEY_TYPE) != null) {
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        if (type.equals(INTENT_KEY_TYPE_LOGIN)){
            phone.setText(R.string.phone_login_str);
            tvTitle.setText(R.string.id_login);
            tvRegister.setText(getString(R.string.email_login));
            ActionId = String.valueOf(4);
        }
        else if (type.equals(INTENT_KEY_TYPE_REGISTER)) {
            phone.setText(R.string.phone_register_str);
            tvTitle.setText(R.string.phone_register);
            tvRegister.setText(getString(R.string.email_register));
            ActionId = String.valueOf(1);
        }
        try {
            // Loads the country list that PickActivity shows. A load failure is only printed and
            // the screen still opens. Country.destroy in onDestroy pairs with this call.
            Country.load(this, Language.ENGLISH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //初始化监听
        initListeners();
    }


    //  按钮点击事件，文本输入框监听
    @Override
    public void initListeners() {
        rl_select_country.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 111 is the one onActivityResult checks. tvAreaCode below uses the
                // same code, so both launch points share one result path.
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike ivLeft, this back button also finishes the activity after opening the
                // welcome screen.
                ToWelcom();
                PhoneCodeActivity.this.finish();
            }
        });
        //邮箱注册,登录
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToEmail();
            }
        });
          tvAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
            }
        });
        //** 文本输入框监听
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Enables sending on every edit, even one that empties the field; the empty check
                // is done on click instead.
                btnSend.setEnabled(true);
                Log.v("tag", "(((((" + arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        //发送验证码按钮事件
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //验证用户输入是否有空值，有则不允许提交
                final String pone = String.valueOf(etPhone.getText()).trim();
                // Input is trimmed first, so a number made only of spaces is rejected with a field
                // error and no request is started.
                if (pone.length() <= 0) {
                    etPhone.setError($$(R.string.register_form_valid_phone));
                    return;
                } else {
                    fireSave();
                }
            }
        });
        //返回
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the welcome screen but leaves this activity on the back stack.
                ToWelcom();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and other request codes. The picked country arrives as JSON in
        // the "country" extra.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            country = Country.fromJson(data.getStringExtra("country"));
            // Code 86 shows the localized China string instead of the country's name, which was
            // loaded in English.
            if (country.code == 86) {
                tv_country_name.setText(getString(R.string.china));
            } else {
                tv_country_name.setText(country.name);
            }
            // The area code is kept only as this label's text, e.g. "+86"; getFormData and ToPhone
            // read it back from here.
            tvAreaCode.setText("+" + country.code);
        }
    }

   //生命周期 销毁
    protected void onDestroy() {
        // Releases what Country.load set up in initViews before the base class tears down.
        Country.destroy();
        super.onDestroy();
    }

    private void ToWelcom() {
        Intent intent = new Intent(PhoneCodeActivity.this, WelcomeActivity.class);
        startActivity(intent);
    }
 /*
  *切换页面
  *
  */
    private void ToEmail() {
        Intent intent = new Intent(PhoneCodeActivity.this, EmailCodeActivity.class);
        // Passes the mode on so the email screen opens in the same mode; for any other type no
        // extra is set. This screen then finishes, so back does not return to it.
        if (type.equals(INTENT_KEY_TYPE_REGISTER)) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_REGISTER);
        } else if(type.equals(INTENT_KEY_TYPE_LOGIN)) {
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_LOGIN);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }


    @Override
    protected void refreshToView(Object dataFromServer) {
    }

    /**
     * Dispatches on view id: the email link switches to the email screen, and id_login opens the
     * login screen.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tvLoginByEmail://邮箱验证
                ToEmail();
                break;
            case R.id.id_login:
                startActivity(IntentFactory.createLoginIntent(this));
                break;
        }
    }

    private void toDragImageCodeActivity() {
        Intent intent = new Intent(PhoneCodeActivity.this, DragImageCodeActivity.class);
        intent.putExtra("userName", etPhone.getText().toString());

        // The keys "tpye" and "area=" are literal and must match what the next screen reads;
        // RegisterActivity reads "area=" and "userName" with the same spelling.
        intent.putExtra("tpye", type);
        intent.putExtra("area=", tvAreaCode.getText().toString());
        startActivity(intent);
    }

    private void ToPhone() {
        // Opened after the server confirms the code was sent. It carries the number, the mode and
        // the area label as extras under the same keys as toDragImageCodeActivity.
        Intent intent = new Intent(PhoneCodeActivity.this, SMSCodeViewActivity.class);
        intent.putExtra("userName", etPhone.getText().toString());
        intent.putExtra("tpye", type);
        intent.putExtra("area=", tvAreaCode.getText().toString());
        startActivity(intent);
    }
    /**
     * 数据组装
     * 通过UI组件值构建一个注册对象,封装成实体类
     * @return
     */
    public VerificationCodePostBean getFormData() {
        VerificationCodePostBean u = new VerificationCodePostBean();
        u.setArea_code(String.valueOf(tvAreaCode.getText()));
        // The area code is the label text as shown, including the "+" added in onActivityResult.
        // The phone is lowercased but not trimmed here.
        u.setUser_phone(String.valueOf(etPhone.getText()).toLowerCase());
        return u;
    }
    /**
     * 用户提交保存.
     */
    private void fireSave() {
        // Each submission runs on a newly created cached thread pool rather than the AsyncTask
        // default executor.
        new VCodeSubmitAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
    }


    /**
     * 保存时的并发异步线程.
     */
    protected class VCodeSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private VerificationCodePostBean vcData = null;

        public VCodeSubmitAsyncTask() {
            super(PhoneCodeActivity.this, $$(R.string.general_submitting));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled while the request runs so repeated taps cannot start more requests.
            // onPostExecute enables it again, and so does any edit to the phone field.
            btnSend.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(String... params) {

            // 发送验证码
            vcData = getFormData();
            // ActionId tells the server whether the code is for login ("4") or registration ("1").
            DataFromServer returnValue = HttpRestHelper.submitVCToServer(vcData, ActionId);

            return returnValue;
        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {
            super.onPostExecute(dataFromServer);
            btnSend.setEnabled(true);
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {

            // There are three outcomes. Code -1 shows the server's own message; code 1 shows a
            // toast and opens the SMS code screen. Anything else, such as null data, an empty
            // parsed bean or another code like 0, falls through to the generic error dialog below.
            if (dataFromServer != null) {
                String returnValue = (String) dataFromServer;
                RequestResBean.ReturnValueBean valueBean = (RequestResBean.ReturnValueBean) GsonUtlils.jsonToBean(
                        HttpRestHelper.parseVCFromServer(returnValue), RequestResBean.ReturnValueBean.class);

                // 服务端返回的验证码消息
                String vc = HttpRestHelper.parseVCFromServer(returnValue);
                //判断服务端是否返回验证码
                if (!EmptyUtils.isEmpty(valueBean)) {
                    if (valueBean.getCode() == -1) {//验证码发送失败
                        new AlertDialog.Builder(PhoneCodeActivity.this).setTitle(R.string.general_faild).setMessage(valueBean.getMsg())
                                .setPositiveButton(R.string.general_ok,null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                        return;
                    } else if (valueBean.getCode() == 1) {//验证码发送成功
                        Toast.makeText(PhoneCodeActivity.this, getString(R.string.code_send), Toast.LENGTH_SHORT).show();
                        ToPhone();
                        // Returning here after navigating keeps the generic error dialog below
                        // from also showing.
                        return;
                    }
                }
            }
            // 显示服务端保存失败的原因
            new AlertDialog.Builder(PhoneCodeActivity.this)
                    .setTitle(R.string.general_error)
                    .setMessage(R.string.register_form_error_message)
                    .setPositiveButton(R.string.general_ok,null)
                    .setNegativeButton(R.string.general_cancel, null)
                    .show();
        }
    }

}
