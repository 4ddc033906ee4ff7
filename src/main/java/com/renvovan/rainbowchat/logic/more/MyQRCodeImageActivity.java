/*
 * Shows the local user's card: nickname, uid, cached avatar and a QR code that encodes the uid. A
 * save control writes a screenshot of the whole window to the gallery. initViews does all the
 * setup: it makes the system bars transparent, binds the views, reads the local user info, draws
 * the QR image and avatar, and then calls initListeners itself. queryData and refreshToView are
 * empty, so the loadable base class has nothing to fetch or render.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.google.zxing.util.QRUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;

public class MyQRCodeImageActivity   extends DataLoadableActivity
{
	@Override
	protected DataFromServer queryData(String... args){return null;}
	@Override
	protected void refreshToView(Object fromServerObj) {}
	private RosterElementEntity userBean;
	private TextView userName;
	private TextView userID;
	private ImageView head_icon;
	private ImageView ivQrCode;
	private LinearLayout save;
	private ImageView backimage;
	private  String userBeanJson;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.activity_qrcode);

		// Adjusts the window flags right after the content view is set and before any view is
		// bound.
		setHeadColor();
		head_icon = this.findViewById(R.id.head_icon);
		userName = this.findViewById(R.id.userName);
		ivQrCode = this.findViewById(R.id.ivQrCode);
		save = this.findViewById(R.id.save);
		userID = this.findViewById(R.id.userID);
		backimage = this.findViewById(R.id.backimage);
		userBean = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		// Holds the uid, which is the exact string QRUtils encodes into the QR image below.
		userBeanJson = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid();
		userName.setText(userBean.getNickname());
		userID.setText("ID："+userBean.getUser_uid());
		QRUtils.createQRImage(userBeanJson, ivQrCode);
		loadAvatar();
		// Called directly here, so the save and back listeners are attached as part of initViews.
		initListeners();
	}

	protected void initListeners()
	{
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the decor view, so the saved image includes everything drawn in the
				// window, not only the card.
				Bitmap b = capture(MyQRCodeImageActivity.this);
				QRUtils.saveImageToGallery(MyQRCodeImageActivity.this,b,getString(R.string.share));
			}
		});
		backimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * 加载头像。
	 */
	private void loadAvatar()
	{
		// Skips the avatar when there is no local user info; the other lines in initViews read
		// userBean without this check.
		if (this.userBean!=null) {
			// Shows the cached avatar for the uid in the head_icon view, passing false and a 120
			// by 120 size to ShowUserAvatar.
			new ShowUserAvatar(this,this.userBean.getUser_uid(), (ImageView) this.findViewById(R.id.head_icon),false,120,120).showCahedAvatar();
		}
	}

	private void setHeadColor(){
		// On API 21 and up, clears the translucent flags, lays the content out behind the status
		// and navigation bars, and paints both bars transparent. On API 19 and 20, it only sets a
		// translucent status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			//添加Flag把状态栏设为可绘制模式
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			//设置statusBar为透明色。
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			//透明状态栏，针对4.4机器
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Turns on the decor view's drawing cache and returns the cached bitmap. The cache stays
	 * enabled after the call.
	 */
	public static Bitmap capture(Activity activity) {
		activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
		return activity.getWindow().getDecorView().getDrawingCache();
	}
}
