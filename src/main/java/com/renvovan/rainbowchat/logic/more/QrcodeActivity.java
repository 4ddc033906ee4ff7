/*
 * Scans a QR code by launching CaptureActivity, after first making sure camera and then
 * storage-read permission are held. startQrCode requests the first missing permission and returns.
 * onRequestPermissionsResult calls startQrCode again on a grant, so the checks repeat until both
 * are held or one is refused. The capture result under code 11002 carries the text in
 * "qr_scan_result". That text goes to FriendChattingQueryFriendInfo on a new cached thread pool,
 * and the screen then finishes. The ResultHandler path through handleResult and showMessageDialog
 * starts the same lookup for non-null text; on an exception it toasts and resumes the preview
 * later.
 */
package com.renvovan.rainbowchat.logic.more;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.AlertDialog;
import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.WebViewActivity;
import com.renvovan.rainbowchat.network.http.async.FriendChattingQueryFriendInfo;
import com.renvovan.widget.barcoderscanner.CommonPopupWindow;
import com.renvovan.widget.barcoderscanner.zxing.ZXingScannerView;

import java.util.concurrent.Executors;

/**
 *  二维码扫一扫
 */
public class QrcodeActivity extends ActivityRoot implements ZXingScannerView.ResultHandler {
    private static final String TAG = "QrcodeActivity";

    private TextView tvTitle;
    private ImageView ivLeft;

    private ZXingScannerView mScannerView;

    private CommonPopupWindow popupWindow;
    private ImageView scan;
    /**
     * Last scanned text; it starts as an empty string and is overwritten on each showMessageDialog
     * call.
     */
    private String resStr = "";

    private TextView scan_back;



    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_documentcard_qrcode);

        tvTitle =  findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.scan));
        ivLeft =  findViewById(R.id.ivLeft);

        scan_back = findViewById(R.id.scan_back);
        scan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initView() {
        startQrCode();
    }

    /**
     * 开始扫描
     */
    private void startQrCode() {
        // 申请相机权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11003);
            // Returning defers scanning until onRequestPermissionsResult sees request 11003
            // granted and calls this method again.
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11004);
            // Returning defers scanning until request 11004 is granted and this method runs again.
            return;
        }
        // Reached only with both permissions held; the scanner's answer comes back to
        // onActivityResult under code 11002.
        startActivityForResult(new Intent(this, CaptureActivity.class), 11002);
    }

    @Override
    public void handleResult(Result result) {
        // Passes the decoded text straight to showMessageDialog.
        showMessageDialog(result.getText());
    }

    /**
     * 提示返回数据
     * @param msg
     */
    public void showMessageDialog(String msg) {
        try {
            resStr = msg;
            // Any non-null text, URL or not, starts the friend info lookup. A fresh cached thread
            // pool is created for each call, with null and the text as the task parameters.
            if (resStr != null) {
                //解析用户信息
                new FriendChattingQueryFriendInfo(this).executeOnExecutor(Executors.newCachedThreadPool(), null, resStr);
                finish();
            } else {
                if (resStr.contains("http")) {
                    //网页
                    Intent intent = new Intent(QrcodeActivity.this, WebViewActivity.class);
                    intent.putExtra("key_title", "扫码");
                    intent.putExtra("key_url", resStr);
                    startActivity(intent);
                    finish();
                } else {
                    //其他信息
                    showDiglog(resStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                mScannerView.resumeCameraPreview(QrcodeActivity.this);
                        }
                    });

                }
            }
        } catch (Exception e) {
            // On failure, shows a toast and, when a scanner view is set, resumes its camera preview
            // after 2000 ms so the user can scan again.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.qr_note_scan_failed), Toast.LENGTH_SHORT).show();
            /* 暂停2秒，显示预览界面 */
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScannerView != null) {
                        mScannerView.resumeCameraPreview(QrcodeActivity.this);
                    }
                }
            }, 2000);
        }
    }

    /**
     * 调用系统相册-选择图片
     */
    private int SELECT_IMAGE_REQUEST_CODE = 66;

    /**
     * Before API 19 this uses ACTION_GET_CONTENT, and from 19 on ACTION_OPEN_DOCUMENT. Either
     * intent is wrapped in a chooser and started with request code 66.
     */
    private void openSysAlbum() {
        Intent intent= new Intent();
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else{
            // android 4.4之后使用
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), SELECT_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 11002 with RESULT_OK; any other code, or a cancelled scan, returns
        // with no effect.
        if (requestCode == 11002 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("qr_scan_result");
            Log.e(TAG, "onActivityResult: 扫描结果"+scanResult);
            if (scanResult != null) {
                //解析用户信息
                new FriendChattingQueryFriendInfo(this).executeOnExecutor(Executors.newCachedThreadPool(),false, null, scanResult);
                finish();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example trace with no permissions on entry: 11003 is requested. On grant, startQrCode
        // runs again, finds storage missing and requests 11004. On that grant it runs once more
        // and launches the scanner.
        if (requestCode == 11003) {
            // 刚开始进来时的摄像头权限申请
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获得权限，申请sd卡读取权限
                startQrCode();
            } else {
                // 没获得权限，提示用户
                Toast.makeText(this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 11004) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获得权限，重新开始扫描
                startQrCode();
            } else {
                // 没获得权限，提示用户
                Toast.makeText(this, "请至权限中心打开本应用的文件读写权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds an info dialog whose positive button runs the given listener; the negative button has
     * a null listener and only closes the dialog.
     */
    protected void showDiglog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getString(R.string.hint))
                .setMessage(message)
                .setPositiveButton(getString(R.string.determine), listener)
                .setNegativeButton(getString(R.string.general_cancel), null)
                .create().show();
    }


    private void initData() {
    }
}
