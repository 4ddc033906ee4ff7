/*
 * Collects a four-digit secret-chat code from an on-screen keypad and hands it to
 * SecretSettingPassword, along with the flag this screen was started with, then closes itself.
 * initView reads the incoming flag and wires the keypad callback, which fires the hand-off once
 * four digits are in.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.SecurityCodeBean;
import com.renvovan.widget.password.KeyboardBlackView;
import com.renvovan.widget.password.PasswordBlackView;

public class SecretSetPasswordFirstActivity extends DataLoadableActivity {
    PasswordBlackView lyPswText;
    KeyboardBlackView lyKeyboard;
    public static final String INTENT_KEY_IS_CHECK="key_is_check";
    private String ActionId = "2";

    @Override
    protected DataFromServer queryData(String... strings) {
        return null;
    }

    @Override
    protected void refreshToView(Object o) {

    }

    private SecurityCodeBean vcData = null;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_secret_setting_password);
        initView();
    }
    private String isOpen = "";
    private TextView tvTitle;
    private ImageView imageView;
    private void initView() {

        // Without the extra, isOpen keeps its empty default and is forwarded unchanged.
        if (getIntent().getStringExtra(INTENT_KEY_IS_CHECK) != null) {
            isOpen = getIntent().getStringExtra(INTENT_KEY_IS_CHECK);
        }

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.secret_setting_chat_password));

        imageView = (ImageView) findViewById(R.id.ivLeft);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lyPswText = (PasswordBlackView) findViewById(R.id.ly_psw_text);
        lyKeyboard = (KeyboardBlackView) findViewById(R.id.ly_keyboard);
        lyKeyboard.reset();
        lyKeyboard.setKeyboardListener(keyboardCallback);

    }

    private String password = "";
    KeyboardBlackView.KeyboardCallback keyboardCallback = new KeyboardBlackView.KeyboardCallback() {
        @Override
        public void keys(String str) {
            // str is the whole entry so far, so the dots view is redrawn from it on every key.
            lyPswText.setPassword(str);
            // 输入满4位后进入下一步
            if (str.length() >= 4) {
                // Example: after the fourth key str is "1234" (length 4), so it is stored and
                // fireSave runs, which finishes this screen.
                password = str;
                fireSave(password);
            }
        }
    };
    private void fireSave(String passwrod) {
        Intent intent = new Intent(this, SecretSettingPassword.class);
        // The value here is the flag this screen received. The password travels under the
        // extra key "passwrod", and the next screen must read that exact key.
        intent.putExtra(INTENT_KEY_IS_CHECK,isOpen);
        intent.putExtra("passwrod",passwrod);
        startActivity(intent);
        // finish removes this screen from the back stack, so going back from the next screen skips
        // this keypad.
        finish();
    }

}
