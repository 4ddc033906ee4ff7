/*
 * Shows a screen for entering a phone number with a country area code, in login mode ("1") or
 * register mode ("2") taken from the launching intent. initViews binds the views, reads the mode
 * and an optional user name, sets the title and ActionId from the mode, loads the country list,
 * then calls initListeners. Tapping the area code opens PickActivity with request code 111, and
 * onActivityResult writes the chosen code back as "+code". The complete button checks that a phone
 * was typed, stores the intent's user name in preferences and closes the screen. Country.load in
 * initViews is paired with Country.destroy in onDestroy.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.countypicker.countrypicker.Country;
import com.selsatec.android.widget.countypicker.countrypicker.Language;
import com.selsatec.android.widget.countypicker.countrypicker.PickActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.EmailCodeActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.IOException;

import org.json.JSONException;

public class BindPhoneSuccessActivity extends DataLoadableActivity {


    /**
     * Action code for the mode: "7" for login and "1" for register. Any other mode, including "3",
     * keeps the initial "7".
     */
    private String ActionId = "7";
    /**
     * Extra key under which callers pass one of the three mode values below; the key is used
     * exactly as spelled.
     */
    public static final String INTENT_KEY_TYPE       = "tpye";
    /**
     * 意图参数key：用户名。
     */
    public static final String INTENT_KEY_UserName       = "userName";
    public static final String INTENT_KEY_TYPE_LOGIN = "1";
    public static final String INTENT_KEY_TYPE_REGISTER = "2";
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";
    /**
     * Stays "1" whenever the launching intent carries no type extra.
     */
    private String type = INTENT_KEY_TYPE_LOGIN;//默认login
    private EditText etPhone;
    private String userName;
    private TextView btnSend;
    private ImageView iv_back;
    private TextView tv_country_name;
    private TextView tvRegister;
    private TextView tvTitle;
    private ImageView ivLeft;
    private RelativeLayout rl_select_country;
    private TextView tvAreaCode,tvLoginByPhone2;
    /**
     * Last country returned by the picker; null until a pick succeeds.
     */
    Country country;
    Handler handler = new Handler();
    Runnable runnable;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_bind_phone_success);
        etPhone=(EditText) findViewById(R.id.etPhone);
        btnSend=(TextView) findViewById(R.id.tv_complete);
        tvAreaCode=(TextView) findViewById(R.id.tvAreaCode);
        tvTitle=(TextView) findViewById(R.id.tvTitle);
        ivLeft=(ImageView) findViewById(R.id.ivLeft);
        // Turns off load-on-create for this DataLoadableActivity, since the screen fetches
        // nothing; queryData below returns null.
        setLoadDataOnCreate(false);

        // Both extras are optional. A missing extra keeps the default, so userName stays null when
        // no user name is passed.
        if(getIntent().getStringExtra(INTENT_KEY_TYPE) !=null){
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        if(getIntent().getStringExtra(INTENT_KEY_UserName) !=null){
            userName = getIntent().getStringExtra(INTENT_KEY_UserName);
        }

        // Mode "1" sets the bind-phone title and ActionId 7, and mode "2" sets the register title
        // and ActionId 1. Mode "3" changes neither, leaving the layout's title and "7".
        if(type.equals(INTENT_KEY_TYPE_LOGIN)){
            tvTitle.setText(R.string.bind_phone);
            ActionId = String.valueOf(7);
        }else if(type.equals(INTENT_KEY_TYPE_REGISTER)){
            tvTitle.setText(R.string.phone_register);
            ActionId = String.valueOf(1);
        }

        // Load failures are only printed, so the screen still opens with whatever country data is
        // available.
        try {
            Country.load(this, Language.ENGLISH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initListeners();

    }


    /**
     * 初始化监听器
     */
    @Override
    public void initListeners()
    {

        //选择国家
        tvAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 111 must match the check in onActivityResult, otherwise the picked
                // country is ignored.
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);


            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The length is measured after trimming, so input of only spaces counts as empty
                // and shows the field error.
                int count = String.valueOf(etPhone.getText()).trim().length();
                if(count<=0)
                {
                    etPhone.setError($$(R.string.register_form_valid_phone));
                    return;
                }

                // Saves the user name received in the intent under the key "userName", not the
                // typed phone. If no user name was passed, null is saved. The screen then
                // finishes.
                PreferencesUtils.putString(BindPhoneSuccessActivity.this, INTENT_KEY_UserName, userName);
                finish();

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
        // Only a successful result for request 111 is handled; a cancelled pick leaves the area
        // code unchanged. The code is shown with a "+" prefix, so code 44 becomes "+44".
        if (requestCode == 111 && resultCode == RESULT_OK) {
            country = Country.fromJson(data.getStringExtra("country"));
            // Each write to the country-name view is guarded, so it happens only when that view
            // exists. Code 86 shows the localized string instead of the country's own name.
            if (tv_country_name != null && country.code == 86) {
                tv_country_name.setText(getString(R.string.china));
            } else if (tv_country_name != null) {
                tv_country_name.setText(country.name);
            }
            tvAreaCode.setText("+" + country.code);
        }

    }

    @Override
    protected void onDestroy() {

        // Releases what Country.load set up in initViews, before the base class tears down.
        Country.destroy();
        super.onDestroy();
    }

    private void ToWelcom() {
        Intent intent = new Intent(BindPhoneSuccessActivity.this, WelcomeActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the mode on only for register or login. In retrieve mode EmailCodeActivity starts
     * without a type extra. Unlike ToWelcom, this also finishes the current screen.
     */
    private void ToEmail() {
        Intent intent = new Intent(BindPhoneSuccessActivity.this, EmailCodeActivity.class);
        if(type.equals(INTENT_KEY_TYPE_REGISTER)){
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_REGISTER);
        }else if(type.equals(INTENT_KEY_TYPE_LOGIN)){
            intent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_LOGIN);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 各种事件点击处理
     *
     * @param view 事件点击对象
     */
    public void click(android.view.View view)
    {
        // Handles view ids from the layout: the login id opens the login screen from
        // IntentFactory, and the email id goes through ToEmail. Any other id does nothing.
        int id = view.getId();
        if(id == R.id.id_login)
        {
            Intent i = IntentFactory.createLoginIntent(this);
            startActivity(i);
        }else if(id == R.id.tvLoginByEmail)
        {
            ToEmail();
        }

    }

    private void ToPhone() {

        // Passes the typed phone under "userName", the current mode, and the shown area code text
        // under the key "area=" as spelled. This screen stays open.
        Intent intent = new Intent(BindPhoneSuccessActivity.this, BindPhoneCodeActivity.class);
        intent.putExtra(INTENT_KEY_UserName, etPhone.getText().toString());
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra("area=", tvAreaCode.getText().toString());
        startActivity(intent);

    }


    public VerificationCodePostBean getFormData()
    {
        // Builds the request body: the area code exactly as displayed (for example "+86" after a
        // pick), the phone in lower case, and the uid of the local user from the IM client
        // manager.
        VerificationCodePostBean fd = new VerificationCodePostBean();

        fd.setArea_code(String.valueOf(tvAreaCode.getText()));

        fd.setUser_phone(String.valueOf(etPhone.getText()).toLowerCase());

        fd.setUser_id(MyApplication.getInstance(BindPhoneSuccessActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());

        return fd;
    }

    /**
     * 重写此方法。因为DataLoadableActivity需要。
     */
    @Override
    protected DataFromServer queryData(String... params)
    {
        // Nothing is loaded for this screen, so there is no result to return.
        return null;
    }

    /**
     * 重写此方法。因为DataLoadableActivity需要。
     */
    @Override
    protected void refreshToView(Object data)
    {

    }

}
