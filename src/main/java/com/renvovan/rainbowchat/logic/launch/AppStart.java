/*
 * Splash screen that decides where a launch goes. onCreate fades the start layout in from 30% to
 * full opacity over two seconds, and only when the fade ends is storage permission requested. If
 * it is granted, redirectTo reads the "first_pref" preferences. It sends a first run to the
 * welcome screen, a saved auto-login account into LoginHelper's background login, and everything
 * else to the login screen. If it is denied, a blocking dialog appears whose only button finishes
 * the activity.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.register.bean.LoginInfo2;
import com.renvovan.rainbowchat.logic.register.PhoneCodeActivity;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * APP启动界面.
 */
public class AppStart extends BaseActivity
{
	/** 判断是否为第一次运行APP中用到的自定义SharedPreferences变量名字 */
	public static String SHAREDPREFERENCES_NAME = "first_pref";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// A non-root instance started by a launcher MAIN intent is a second launch into an
		// existing task, so this instance is finished.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action != null && action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
		
		// 启动时候全屏（状态栏也要藏起来）
		PhoneCodeActivity.fullScreen(this);

		MyApplication.appHearthCheckFlag = 1;

		// 状态栏透明
		XToolKits.setStatusBarTranslucent(this, true);
				
		///////////////////////////////////////////////////////////////////
		super.onCreate(savedInstanceState);
		
		View startpic = View.inflate(this, R.layout.start, null);

		setContentView(startpic);
		// Opacity goes from 0.3 to 1.0 over 2000 ms; the listener set just after drives the rest
		// of start-up from onAnimationEnd.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		startpic.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {

				PermissionManager.requestPermission_STORAGE(
						AppStart.this
						, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								redirectTo();
							}
						}
						, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								// The denial observer receives the denied permission names as a
								// List<String>; MessageFormat fills the tip's first two
								// placeholders with the app name, then the list's text.
								List<String> denyList = (List<String>) arg;

								String tip = MessageFormat.format(
										AppStart.this.getResources().getString(R.string.rb_permission_fail_to_exite)
										, ToolKits.getAppName(AppStart.this)
										, denyList
								);

								// The dialog cannot be cancelled, so the only way out is its
								// button, which finishes the splash.
								new AlertDialog.Builder(AppStart.this)
										.setCancelable(false)
										.setTitle(AppStart.this.getResources().getString(R.string.general_prompt))
										.setMessage(tip)
										.setPositiveButton(AppStart.this.getResources().getString(R.string.general_got_it), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										})
										.show();
							}
						}
						, false);
			}

		});
	}

	@Override
	protected void configStatusBarTextColorDark() {
	}

	/**
	 * 跳转工作实际做。
	 */
	private void redirectTo(){
		// A missing "isFirstIn" key counts as a first run, so a fresh install always takes the
		// welcome path; this method never writes the key itself.
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);

		Boolean isFirstIn = true;
		if(preferences.contains("isFirstIn"))
			isFirstIn = preferences.getBoolean("isFirstIn", true);

		Boolean needToIntro = isFirstIn;

		// 首次运行时进入欢迎页面
		if(needToIntro)
		{
			// This flag is set only on the first-run path, just before leaving for the welcome
			// screen.
			PreferencesUtils.putBoolean(AppStart.this, "AutostartSetting",true);
			startActivity(IntentFactory.createWelcom(AppStart.this));
			finish();
		}
		else
		{
			// 取出上次登录成功的（最后一次）登录信息
			LoginInfoToSave lastValidLoginInfo = PreferencesToolkits.getDefaultLoginName(this);
			// Auto-login needs a saved record with a non-null name and password and its auto-login
			// switch on. A missing record, or any condition that fails, falls through to the plain
			// login screen.
			if(lastValidLoginInfo != null)
			{
				// 取出上次登录成功的（最后一次）登录id
				final String lastValidLoginName = lastValidLoginInfo.getLoginName();
				// 取出上次登录成功的（最后一次）登录密码
				final String lastValidLoginPsw = lastValidLoginInfo.getLoginPsw();
				// 是否自动登录
				final boolean isAutoLogin = lastValidLoginInfo.isAutoLogin();

				// 如果成功读取到上次登录成功时的登录信息、并且用户打开了自动登录功能时则自动登录
				if(lastValidLoginName != null && lastValidLoginPsw != null && isAutoLogin)
				{
					// Handed to the login task as its after-check observer; when notified it opens
					// the login screen and closes the splash, so the splash stays open until then.
					Observer obsAfterCheck = new Observer()
					{
						@Override
						public void update(Observable o, Object arg)
						{
							startActivity(IntentFactory.createLoginIntent(AppStart.this));
							finish();
						}
					};
					Observer obsAfterLoginIM = new Observer()
					{
						@Override
						public void update(Observable o, Object arg)
						{
							LoginHelper.afterLoginIMServerSucess(AppStart.this);
						}
					};

					// Login type "0" matches the default type that LoginActivity.doLogin sends.
					LoginInfo2 toSave = LoginHelper.constructLoginInfo(this,lastValidLoginName, lastValidLoginPsw, "0");
					new LoginHelper.Login$CheckUpdateAsyc(this, toSave, obsAfterCheck, obsAfterLoginIM).execute();
				}
				else
				{
					startActivity(IntentFactory.createLoginIntent(AppStart.this));
					finish();
				}
			}
			else
			{
				startActivity(IntentFactory.createLoginIntent(AppStart.this));
				finish();
			}
		}
	}
}
