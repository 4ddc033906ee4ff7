/*
 * A notification settings screen centred on the app message tone switch. onCreate runs initViews,
 * initListeners and initDatas in that order. The checkbox therefore takes its state from the
 * stored preference before its listener exists, so loading it does not save or toast. Tapping the
 * row toggles the checkbox, and the checkbox listener stores the new state and shows a hint toast.
 * Public methods taking a View fit XML onClick wiring: the priority one opens the system
 * notification settings, and the rest show a not_yet toast.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

public class NoticeActivity extends ActivityRoot {


    private TextView tvTitle;
    private ImageView ivLeft;
    //消息提示音切换
    private CheckBox msgToneChkBox;
    private View msgToneBtn;
    private LinearLayout ll_all = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
        this.initListeners();
        this.initDatas();

    }

    /**
     * The listener body is empty, so any view given this listener does nothing on click.
     */
    View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void initViews() {
        this.setContentView(R.layout.activity_notice_voidc_settings);
        tvTitle =  this.findViewById(R.id.tvTitle);
        ivLeft =  this.findViewById(R.id.ivLeft);
        // The tone switch is the view with id sms_block_info_switch in this layout.
        msgToneChkBox = (CheckBox)this.findViewById(R.id.sms_block_info_switch);
        msgToneBtn =  this.findViewById(R.id.msgNotifyBGV);
        tvTitle.setText(getString(R.string.widget_title_bar_setting));
        // 加载当前“App消息提示音”设置
        msgToneChkBox.setChecked(PreferencesToolkits.isAPPMsgToneOpen(this));
    }

    private void initListeners() {
        // “App消息提示音”各种点击事件
        msgToneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the checkbox fires its change listener, so a tap on the row and a tap
                // on the box both go through the same save path.
                msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
            }
        });
        msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isOpen){
                // isOpen is the new checked state; it is written to preferences first, and then
                // the matching opened or closed hint is shown.
                if(isOpen){
                    // 保存设置项
                    PreferencesToolkits.setAPPMsgToneOpen(NoticeActivity.this, true);
                    // 给出提示信息
                    WidgetUtils.showToast(NoticeActivity.this, $$(R.string.main_more_msg_tone_opend_hint), WidgetUtils.ToastType.OK);
                }
                else{
                    // 保存设置项
                    PreferencesToolkits.setAPPMsgToneOpen(NoticeActivity.this, false);
                    // 给出提示信息
                    WidgetUtils.showToast(NoticeActivity.this, $$(R.string.main_more_msg_tone_closed_hint), WidgetUtils.ToastType.OK);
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


    /**
     * 通知开关
     */
    public void gotoNotificationSetting() {

        // Tries the per-channel notification settings page for channel "default_1". It sets both
        // the android.provider extras and the app_package/app_uid extras on one intent.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID",  "default_1");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid",  "default_1");
            startActivity(intent);
        } catch (Exception e) {
            // If startActivity throws, for example when no activity handles the channel settings
            // action, the app's details page in system settings opens instead.
            e.printStackTrace();
            // 跳转失败时改为打开应用详情设置页
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a package:<this app's package name> URI, which the details settings action
            // uses to pick the app.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);

        }
    }

    /**
     * Reads the view id and discards it, so this handler has no effect.
     */
    public void click(View v) {
        v.getId();

    }

    public void onClickPriority(View v) {
        gotoNotificationSetting();
    }

    public void onClickPreview(View v) {
        showToast();
    }

    public void onClickMsgNotice(View v) {
        showToast();
    }

    public void onClickCallNotice(View v) {
        showToast();
    }

    public void onClickSound(View v) {
        showToast();
    }

    public void onClickVibrate(View v) {
        showToast();
    }

    public void onClickReset(View v) {
        showToast();
    }
    /**
     * Shared by the preview, message, call, sound, vibrate and reset handlers; each shows the same
     * short not_yet toast.
     */
    private void showToast() {
        Toast.makeText(NoticeActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();


    }

    /**
     * Builds the web page intent through IntentFactory from the title, the URL and the share flag,
     * then starts it.
     */
    private void startWebAcvitity(String title, String url, boolean isShareShow) {
        Intent in = IntentFactory.createCommonWebActivity2Intent(this, title, url, isShareShow);
        this.startActivity(in);
    }

    private void initDatas() {

    }

}
