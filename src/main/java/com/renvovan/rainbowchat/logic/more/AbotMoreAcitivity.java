/*
 * A screen in the "more" area built on DataLoadableActivity that overrides its hooks:
 * initDataFromIntent reads an address from the intent, initViews builds the title bar, and
 * initListeners wires the back arrow. Data loading at creation is turned off, and queryData and
 * refreshToView do no work. Buttons in the layout call onClickAbout, which opens
 * DeviceListActivity, and onClickFAQ, which only shows a toast. The nested SendInviteMail task
 * posts an invite through HttpRestHelper using the text field and the local user's profile, then
 * confirms with a dialog.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class AbotMoreAcitivity extends DataLoadableActivity {
    /**
     * title 左边的 图片
     */
    private ImageView ivLeft;
    /**
     * Title中间的文字
     */
    private TextView tvTitle;
    private EditText editSendToMail = null;

    private TextView btnSend = null;

    private String sendToMailForInit = null;

    @Override
    protected void initDataFromIntent() {
        // Kept in a field so that initViews can later copy the address into the mail field.
        this.sendToMailForInit = IntentFactory.parseInviteFriendIntent(this.getIntent());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
        this.setContentView(R.layout.activity_more_about);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.scan));
        ivLeft = findViewById(R.id.ivLeft);
        tvTitle.setText(R.string.my_more);

        // Turns off the base class's data load at creation, since this screen has nothing to
        // query.
        this.setLoadDataOnCreate(false);

        // The field is filled only when the intent carried an address and the field exists.
        if (this.sendToMailForInit != null && this.editSendToMail != null) {
            this.editSendToMail.setText(this.sendToMailForInit);
        }
    }

    @Override
    protected void initListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }

    /**
     * doInBackground posts the trimmed field text with the local user's nickname, mail and uid,
     * and onPostExecuteImpl then shows a success tip.
     */
    private class SendInviteMail extends DataLoadingAsyncTask<String, Integer, DataFromServer> {

        public SendInviteMail() {
            super(AbotMoreAcitivity.this, AbotMoreAcitivity.this.$$(R.string.general_loading));
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            return HttpRestHelper.submitInviteFriendToServer(String.valueOf(AbotMoreAcitivity.this.editSendToMail.getText()).trim()
                    , MyApplication.getInstance(AbotMoreAcitivity.this).getIMClientManager().getLocalUserInfo().getNickname()
                    , MyApplication.getInstance(AbotMoreAcitivity.this).getIMClientManager().getLocalUserInfo().getUser_mail()
                    , MyApplication.getInstance(AbotMoreAcitivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            // The dialog is skipped once the activity is finishing, because a dialog cannot be
            // shown on a window that is going away.
            if (AbotMoreAcitivity.this != null && !AbotMoreAcitivity.this.isFinishing()) {
                new AlertDialog.Builder(AbotMoreAcitivity.this)
                        .setTitle(R.string.general_tip)
                        .setMessage(R.string.sns_invite_friend_form_send_invite_success_message)
                        .setNegativeButton(R.string.general_ok, null)
                        .show();
            }
        }
    }

    /**
     * Click handler named from the layout. It opens the device list screen on top of this one.
     */
    public void onClickAbout(View view) {
        Intent intent = new Intent(this, DeviceListActivity.class);
        startActivity(intent);

    }

    /**
     * FAQ is not offered yet, so only a short "not yet" toast is shown.
     */
    public void onClickFAQ(View view) {
        Toast.makeText(this, R.string.not_yet, Toast.LENGTH_SHORT).show();

    }
}
