/*
 * Final step of email binding, shown after the code is verified. initViews reads the type and user
 * name extras, sets the title and action id, and loads country data, which onDestroy releases. The
 * completion button requires text in etPhone; it then stores the bound user name in preferences,
 * posts it on the default EventBus and closes the screen. The back arrow closes the screen without
 * storing anything.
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
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.EmailCodeActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 绑定邮箱成功页面
 */
public class BindEmaliSuccessActivity extends DataLoadableActivity {
    private TextView btnSend;
    private EditText etPhone;

    private ImageView ivLeft;
    private ImageView iv_back;
    private TextView tvTitle;
    private String ActionId = "7";
    /**
     * BindEmaliCodeActivity always sends "1", so this default matters only when no type extra is
     * present.
     */
    private String type = INTENT_KEY_TYPE_LOGIN;
    public static final String INTENT_KEY_TYPE = "tpye";
    public static final String INTENT_KEY_UserName = "userName";

    public static final String INTENT_KEY_TYPE_LOGIN = "1";
    public static final String INTENT_KEY_TYPE_REGISTER = "2";
    public static final String INTENT_KEY_TYPE_RETRIEVE = "3";
    Country country;
    private TextView tvAreaCode;          //  区号
    private TextView tv_country_name;      //国家名称
    private String userName;
    Handler handler = new Handler();

    Runnable runnable;

    private RelativeLayout rl_select_country;
    private TextView tvRegister;
    private TextView tvLoginByPhone2;
    private View lineV1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_phone_success);

        btnSend = (TextView) findViewById(R.id.tv_complete);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);

        this.setLoadDataOnCreate(false);

        if (getIntent().getStringExtra(INTENT_KEY_TYPE) != null) {
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        }
        if (getIntent().getStringExtra(INTENT_KEY_UserName) != null) {
            userName = getIntent().getStringExtra(INTENT_KEY_UserName);
        }
        // Type "1" shows the bind-email title and action id "7". Type "2" shows the phone register
        // title and "1". Other types keep "7" and the layout's title.
        if (type.equals(INTENT_KEY_TYPE_LOGIN)) {
            tvTitle.setText(R.string.bind_email_str);
            ActionId = String.valueOf(7);
        } else if (type.equals(INTENT_KEY_TYPE_REGISTER)) {
            tvTitle.setText(R.string.phone_register);
            ActionId = String.valueOf(1);
        }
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
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank etPhone puts an error on the field and leaves the screen open; nothing
                // is saved or posted.
                if (String.valueOf(etPhone.getText()).trim().length() <= 0) {
                    etPhone.setError($$(R.string.register_form_valid_phone));
                    return;
                } else {
                    // The user name is stored under the same "userName" string used as the intent
                    // key. It is null if the extra was missing.
                    PreferencesUtils.putString(BindEmaliSuccessActivity.this, INTENT_KEY_UserName, userName);
                    // The String itself is posted as the event, so subscribers whose parameter
                    // type is String receive the bound name.
                    EventBus.getDefault().post(userName);
                    finish();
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
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    @Override
    protected void refreshToView(Object od) {

    }

    @Override
    protected void onDestroy() {
        // Releases the country data loaded in initViews before the superclass teardown.
        Country.destroy();
        super.onDestroy();
    }

    private void ToWelcom() {
        startActivity(new Intent(this, WelcomeActivity.class));
    }

    /**
     * Opens EmailCodeActivity, forwards the type only for register or login, and closes this
     * screen.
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
        int id = v.getId();
        // Only id_login and tvLoginByEmail are handled; other ids are ignored.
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

    private void ToPhone() {
        Intent intent = new Intent(this, BindPhoneCodeActivity.class);
        // The extras use literal keys "userName", "tpye" and "area=", which match the INTENT_KEY
        // strings of this chain, and carry the etPhone text, the type and the area code text.
        intent.putExtra("userName", etPhone.getText().toString());
        intent.putExtra("tpye", type);
        intent.putExtra("area=", tvAreaCode.getText().toString());
        startActivity(intent);
    }

}
