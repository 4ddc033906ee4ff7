/*
 * Shows a device-info screen with the phone's brand, model and Android release, the app version
 * name, a device-add time read from preferences, and the local user's latest login time. The init
 * hooks inherited from DataLoadableActivity build these views, and automatic loading is turned
 * off, so queryData and refreshToView do nothing. Tapping the add-device row asks for camera
 * permission through an Observer callback, which then opens the QR capture screen with request
 * code 11002. A nested task submits an invite using the local user's nickname, mail and uid, then
 * shows a success dialog.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.google.zxing.activity.CaptureActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.APKVersionCodeUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * 设备信息界面：显示当前设备、版本及登录时间，并可扫码添加设备。
 */
public class DeviceListActivity extends DataLoadableActivity {
    private EditText editSendToMail = null;
    private TextView btnSend = null;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView devic;
    private TextView device_add_time;
    private TextView device_Last_time;
    private TextView scanTItleV, app_version;
    private String sendToMailForInit = null;
    private RelativeLayout lin_add_device;

    @Override
    protected void initDataFromIntent() {
        // Holds the address parsed from the launching intent; initViews copies it into the mail
        // field only when both it and the field are non-null.
        this.sendToMailForInit = IntentFactory.parseInviteFriendIntent(this.getIntent());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
        this.setContentView(R.layout.activity_device_list);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.scan));

        ivLeft = findViewById(R.id.ivLeft);
        devic = (TextView) findViewById(R.id.devic);
        device_add_time = (TextView) findViewById(R.id.device_add_time);
        device_Last_time = (TextView) findViewById(R.id.device_Last_time);
        scanTItleV = (TextView) findViewById(R.id.scanTItleVersion);
        lin_add_device = (RelativeLayout) findViewById(R.id.lin_add_device);
        app_version = (TextView) findViewById(R.id.app_version);
        // The value shown is the package's versionName string, not its numeric code.
        app_version.setText(" " + getVersionCode(this));


        // Replaces the scan title set above, so the bar ends up showing the device label.
        tvTitle.setText(R.string.device);
        RosterElementEntity userInfo =
                MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        scanTItleV.setText("Hello Android " + APKVersionCodeUtils.getVerName(this));
        // Produces text such as "Google Pixel 7, Android 14" from brand, model and release.
        devic.setText(Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        // The time is appended after the label exactly as stored under "sp_msaid_add_time".
        device_add_time.setText(getString(R.string.device_time) + PreferencesUtils.getString(this, "sp_msaid_add_time"));
        //        设备登陆时间
        SimpleDateFormat formatter = new SimpleDateFormat("MM_dd HH:mm:ss");
        // The latest login time must be a numeric string of epoch milliseconds; Long.valueOf
        // throws NumberFormatException otherwise. The pattern has no year, so a value falling on
        // 15 March at 09:30 prints as "03_15 09:30:00".
        Date curDate = new Date(Long.valueOf(userInfo.getLatest_login_time()));
        String str = formatter.format(curDate);
        device_Last_time.setText(str);


        // 创建时不自动加载数据
        this.setLoadDataOnCreate(false);

        if (this.sendToMailForInit != null && editSendToMail != null)
            editSendToMail.setText(this.sendToMailForInit);
    }

    @Override
    protected void initListeners() {
        // The back arrow just closes this screen.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });
        lin_add_device.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startQrCode();
            }
        });
    }


    private void startQrCode() {

        // The capture screen is started only from inside the Observer handed to the permission
        // helper, and its result returns with request code 11002.
        PermissionManager.requestPermission_CARMERA(
                this, new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        Intent intent = new Intent(DeviceListActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 11002);
                    }
                },
                null
        );


    }

    /**
     * Despite its name, this returns versionName, falling back to "1.0.0" when the package lookup
     * fails.
     */
    public static String getVersionCode(Context ctx) {
        String versionName = "";
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }

        return versionName;
    }

    /**
     * Posts an invite on a background thread, using the trimmed text of the mail field plus the
     * local user's nickname, mail and uid.
     */
    private class SendInviteMail extends DataLoadingAsyncTask<String, Integer, DataFromServer> {

        public SendInviteMail() {
            super(DeviceListActivity.this, $$(R.string.general_loading));
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            return HttpRestHelper.submitInviteFriendToServer(String.valueOf(editSendToMail.getText()).trim()
                    , MyApplication.getInstance(DeviceListActivity.this).getIMClientManager().getLocalUserInfo().getNickname()
                    , MyApplication.getInstance(DeviceListActivity.this).getIMClientManager().getLocalUserInfo().getUser_mail()
                    , MyApplication.getInstance(DeviceListActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
        }

        @Override
        protected void onPostExecuteImpl(Object s) {

            // The dialog is shown only while the activity is not finishing, since it needs a live
            // window to attach to.
            if(DeviceListActivity.this != null && !DeviceListActivity.this.isFinishing()) {
                new AlertDialog.Builder(DeviceListActivity.this)
                        .setTitle(R.string.general_tip)
                        .setMessage(R.string.sns_invite_friend_form_send_invite_success_message)
                        .setNegativeButton(R.string.general_ok, null).show();
            }
        }
    }

    @Override
    protected void refreshToView(Object result) {
    }

    /**
     * No server query backs this screen, so this returns null.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }
}
