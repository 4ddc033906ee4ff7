/*
 * Shows the user id and email from the registration intent. Tapping go returns RESULT_OK with a
 * login intent carrying the id and password, then closes the screen.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 提示注册成功页面.
 */
public class RegisterSuccessActivity extends ActivityRoot {
    private UserRegisterDTO u = null;

    private TextView uidTextView = null;
    private TextView mailTextView = null;
    private Button goButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);

        // 从启动本界面的Intent中解析注册信息
        u = IntentFactory.parseRegisterSuccessIntent(getIntent());
        // initViews needs u parsed first, and bindListener needs the goButton that initViews
        // finds.
        initViews();
        bindListener();
    }

    private void initViews() {
        uidTextView = (TextView) findViewById(R.id.register_sucess_uid_text);
        mailTextView = (TextView) findViewById(R.id.register_sucess_email_text);
        // If the intent held no registration data, the text views keep their layout text.
        if (u != null) {
            uidTextView.setText(u.getUser_uid());
            mailTextView.setText(u.getUser_mail());
        }
        goButton = (Button) findViewById(R.id.register_success_go_btn);
    }

    private void bindListener() {
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login intent goes back as this screen's result, so an activity that started
                // it for a result receives it in onActivityResult.
                RegisterSuccessActivity.this.setResult(RESULT_OK, IntentFactory.createLoginIntent(RegisterSuccessActivity.this, u.getUser_uid(), u.getUser_psw()));
                RegisterSuccessActivity.this.finish();
            }
        });
    }
}
