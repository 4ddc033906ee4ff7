/*
 * Login screen plus static logout helpers used from other screens. onCreate runs init, which
 * builds the views, wires the click handlers and prefills the form from the last saved login.
 * Submitting validates the fields and hands a LoginInfo2 to LoginHelper's background login task.
 * Logout passes from doLogout's confirmation dialog into doLogoutNoConfirm, which sends the HTTP
 * logout on a background thread, logs out of the IM server and clears the big-file download list.
 * systemExit closes notifications and activities once the IM logout reports back.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.AppManager;
import com.selsatec.android.widget.Action;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.LogoutInfo;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.register.bean.LoginInfo2;
import com.renvovan.rainbowchat.logic.register.EmailCodeActivity;
import com.renvovan.rainbowchat.logic.register.PhoneCodeActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 登录界面
 */
public class LoginActivity extends ActivityRoot
{
	public static final String TAG = "LoginActivity";

	/** 来自注册界面时调用的requestCode常量 */
	public static final int REQUEST_CODE_FOR_REGISTER = 3;
	// 更多@see onActivityResult(int requestCode, int resultCode, Intent data)

	private TextView txtUid = null;// 登录名输入框
	private TextView txtLoginPsw = null;// 登录密码输入框
	private Button btnSubmit = null;// 提交按钮
	private TextView btnRegister = null;// 注册
	private TextView btnForgot = null;// 忘记密码
	/**
	 * Login type sent with every manual login; nothing in this class changes it from "0".
	 */
	private String loginType = "0";
	private Context context = LoginActivity.this;
	private TextView tvTitle;

	private ImageView ivLeft;
	private ImageView iv_back;
	TextView id_login;
	View lineV1;
	private TextView login_form_forgotPswBtn;
	
	// 各Activity根据内部各自定义的ID来处理回调逻辑
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result of the register flow: parseLoginFormIntent's list is read as login id at index 0
		// and password at index 1, so it must hold at least two entries.
		if(requestCode == REQUEST_CODE_FOR_REGISTER && resultCode == RESULT_OK)
		{
			ArrayList<String> af = IntentFactory.parseLoginFormIntent(data);

            txtUid.setText(af.get(0));
			txtLoginPsw.setText(af.get(1));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void configStatusBarTextColorDark() {
	}

	protected void init()
	{
		// initViews must run first, because the listeners and the prefill both use the view fields
		// it assigns and would hit null otherwise.
		this.initViews();
		this.initListeners();

		// 本地自动登录功能
		this.initAutoLogin();
	}

	protected void initViews()
	{
		// The layout is set before any findViewById below, which would otherwise return null.
		setContentView(R.layout.login_form);
		// 启动时候全屏（状态栏也要藏起来）
		PhoneCodeActivity.fullScreen(this);

		txtUid = (TextView) this.findViewById(R.id.login_form_uidEdit);
		txtLoginPsw = (TextView) this.findViewById(R.id.login_form_passwordEdit);
		btnSubmit = (Button) this.findViewById(R.id.login_form_submigBtn);
		btnRegister = (TextView) this.findViewById(R.id.login_form_registerBtn);
		btnForgot = (TextView) this.findViewById(R.id.login_form_forgotPswBtn);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		id_login=(TextView)findViewById(R.id.id_login);
		id_login.setVisibility(View.GONE);
		lineV1=findViewById(R.id.lineV1);
		lineV1.setVisibility(View.GONE);
		ivLeft = (ImageView)findViewById(R.id.ivLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// A caller may pass an "Offline" string extra; its text is shown as-is in a dialog whose
		// OK button simply dismisses it.
		if (getIntent().getStringExtra("Offline") != null){
			String Offline = getIntent().getStringExtra("Offline");

			new AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(R.string.general_prompt))
					.setMessage(Offline)
					.setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();
		}
		// The forgot-password label is underlined by wrapping the string in an HTML u tag.
		btnForgot.setText(Html.fromHtml("<u>"+getString(R.string.login_form_btn_forgetpsw)+"</u>"));
		TextView versionView = (TextView)this.findViewById(R.id.login_form_versionView);
		versionView.setText("版本 1.0.6");
		tvTitle.setText( getString( R.string.login));
	}



	protected void initListeners()
	{
		// Both the left icon and the back arrow open WelcomeActivity and close this screen.
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToWelcom();
				finish();
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToWelcom();
				finish();
			}
		});


		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doLogin();
			}
		});
		//注册
		btnRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ToPhoneLogin();
			}
		});

		// Forgot-password has no flow here; it only shows the not-yet toast.
		btnForgot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(context,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Same target and "tpye" extra as ToPhone, but this screen is left open underneath.
	 */
	public void ToPhoneLogin() {
		Intent intent = new Intent(LoginActivity.this, PhoneCodeActivity.class);
		intent.putExtra("tpye","1");
		startActivity(intent);
	}



    /**
     * 本地自动登录功能。
     * <p>
     * 如果当前用户输入框里面的登录id为空，则取出系统中保存的上一次登录成功后的登录id填入用户名输入框。
     */
    protected void initAutoLogin()
    {
		// Prefill runs only while the id field is empty; the name and password both come from the
		// last successful login record.
		if(txtUid.getText().length() <= 0)
        {
            LoginInfoToSave lastValidLoginInfo = PreferencesToolkits.getDefaultLoginName(this);
            if(lastValidLoginInfo != null)
            {
                txtUid.setText(lastValidLoginInfo.getLoginName());
                txtLoginPsw.setText(lastValidLoginInfo.getLoginPsw());
				// With a saved password, focus goes to the password field with the cursor after
				// its last character; the cast assumes that view is an EditText.
				if(txtLoginPsw.length()>0){
					txtLoginPsw.requestFocus();
					((EditText)txtLoginPsw).setSelection(txtLoginPsw.length());
				}

            }
            else
			{
				// With no saved record, typing starts in the id field.
				txtUid.requestFocus();
			}
        }
    }

	public void click(View v){
		// Dispatches on the clicked view's id; ids other than these three do nothing.
		switch (v.getId()) {
			case R.id.id_login:
				startActivity(IntentFactory.createLoginIntent(this));
				break;

			case R.id.tvLoginByPhone2:
				ToPhone();
				break;

			case R.id.tvLoginByEmail:
				ToEmail();
				break;

			default:
				break;
		}
	}



	private void ToWelcom(){
		startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
	}

	//  跳转到手机号注册页面
	private void ToPhone(){
		Intent intent = new Intent(LoginActivity.this, PhoneCodeActivity.class);
		intent.putExtra("tpye","1");
		startActivity(intent);
		// Unlike ToPhoneLogin, this method and ToEmail finish the login screen after starting the
		// registration page.
		finish();
	}
	// 跳转到邮箱号注册页面
	private void ToEmail(){
		Intent intent = new Intent(LoginActivity.this, EmailCodeActivity.class);
		intent.putExtra("tpye","1");
		startActivity(intent);
		finish();
	}

	/**
	 * 登录UI校验并成功后执行登陆.
	 */
	private void doLogin()
	{
		// Validation stops at the first failure and marks that field with an error. The id is
		// checked after trimming, while the password is checked only for a non-zero raw length.
		if(String.valueOf(txtUid.getText()).trim().length() <= 0)
		{
			txtUid.setError($$(R.string.login_form_validate_login_name_empty));
			return;
		}
		if(txtLoginPsw.getText().length() <= 0)
		{
			txtLoginPsw.setError($$(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}

		// The id is trimmed and lower-cased, so " Alice " logs in as "alice"; the password is only
		// trimmed and keeps its case.
		final String uid = String.valueOf(txtUid.getText()).trim().toLowerCase();
		final String psw = String.valueOf(txtLoginPsw.getText()).trim();

		// 登录IM服务器成功后的回调
		Observer obsAfterLoginIM = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				LoginHelper.afterLoginIMServerSucess(LoginActivity.this);

			}
		};

		// No after-check observer is given here, unlike AppStart's auto-login, which uses that
		// slot to open this screen. The IM observer runs LoginHelper's post-login steps with this
		// activity.
		Observer obsAfterCheck = null;

		// 构建本次登录的登录信息
		LoginInfo2 toSave = LoginHelper.constructLoginInfo(this, uid, psw, loginType);

		// 开始执行认证、升级检查及IM登录逻辑
		new LoginHelper.Login$CheckUpdateAsyc(this, toSave, obsAfterCheck, obsAfterLoginIM).execute();
	}

	// ==================================================================================== 以下为用到【退出/注销】的方法

	/**
	 * 显示注销确认对话框，确认后执行注销操作。
	 *
	 * @param context           应用的context
	 * @param exitJVM           true表示直接退出虚拟机（等同于杀进程）。false表示只是注销IM服务器，仍然可以继续使用本程序其它功能
	 * @param obsAfterLogoutIMServer 注销IM服务器后会被Observable通知的{@link Observer}
	 * @see LoginActivity#doLogout(Activity, Action, boolean, Observer)
	 */
	public static void doLogout(Activity context, boolean exitJVM, Observer obsAfterLogoutIMServer)
	{
		// Same as the four-argument overload with a null success action.
		doLogout(context, null, exitJVM, obsAfterLogoutIMServer);
	}

	/**
	 * 注销确认对话框.<br>
	 *
	 * @param context           应用的context
	 * @param exitSucessAction  成功退出后要做的事情
	 * @param exitJVM           true表示直接退出虚拟机（等同于杀进程）。false表示只是注销IM服务器，仍然可以继续使用本程序其它功能
	 * @param obsAfterLogoutIMServer 注销IM服务器后会被Observable通知的{@link Observer}
	 */
	public static void doLogout(final Activity context, final Action exitSucessAction, final boolean exitJVM, final Observer obsAfterLogoutIMServer)
	{
		// Only the OK button goes on to doLogoutNoConfirm; the cancel button has no listener.
		new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.general_are_u_sure))
				.setMessage(context.getResources().getString(R.string.login_form_exit_app_tip))
				.setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						doLogoutNoConfirm(context, exitJVM, obsAfterLogoutIMServer);
					}
				}).setNegativeButton(context.getResources().getString(R.string.general_cancel), null).show();
	}

	/**
	 * 注销动作实际方法实现（不会显示确认提示框）.
	 *
	 * @param context           应用的context
	 * @param exitJVM           true表示直接退出虚拟机（等同于杀进程）。false表示只是注销IM服务器，仍然可以继续使用本程序其它功能
	 * @param obsAfterLogoutIMServer 注销IM服务器后会被Observable通知的{@link Observer}
	 */
	public static void doLogoutNoConfirm(final Context context, final boolean exitJVM, final Observer obsAfterLogoutIMServer)
	{
		// 把下线通知送到服务器（使用当前本地登录用户的uid）
		new AsyncTask<Object, Integer, Object>()
		{
			@Override
			protected Object doInBackground(Object... arg0)
			{
				// Runs off the main thread; if no local user is recorded, nothing is sent to the
				// HTTP server. This task is not awaited, so it may finish before or after the IM
				// logout below.
				RosterElementEntity curLocalUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
				if(curLocalUserInfo != null)
				{
					// 提交退出请求到HTTP服务端
					LogoutInfo loi = new LogoutInfo();
					loi.setUid(curLocalUserInfo.getUser_uid());
					loi.setDeviceInfo("just in android!");
					loi.setOsType("0");
					HttpRestHelper.submitLogoutToServer(loi);

				}
				return null;
			}
		}.execute();




		// 通知IMClientManager退出登录操作
		IMClientManager.doLogoutIMServer(context, new Observer()
		{
			// Called once the IM logout reports back: system cleanup runs first, then the caller's
			// observer, if any, with both arguments null.
			@Override
			public void update(Observable observable, Object data)
			{
				// 继续执行系统级的退出清理工作
				systemExit(context, exitJVM);

				// 需要在IMServer退出后再干点别的事情时使用
				if(obsAfterLogoutIMServer != null)
					obsAfterLogoutIMServer.update(null, null);
			}
		});

		// 下线了就清空下载管理器列表
		MyApplication.getInstance(context).getBigFileDownloadManager().clear();
	}

	/**
	 * 系统退出时的清理工作.
	 *
	 * @param context           应用的context
	 * @param exitJVM           true表示直接退出虚拟机（等同于杀进程）。false表示只是结束所有Activity
	 */
	public static void systemExit(Context context, boolean exitJVM)
	{
		// 退出时，先把系统通知栏给关闭了
		NotificationPromptHelper.cancalAllNotification(context);

		// True ends the whole app through AppManager.AppExit. False only calls finishAllActivity,
		// and any exception from that is logged as a warning under MyApplication's simple name
		// rather than rethrown.
		if(exitJVM)
		{
			// 直接退出应用
			AppManager.getAppManager().AppExit(context);
		}
		else
		{
			try
			{
				// 关闭掉所有的Activity
				AppManager.getAppManager().finishAllActivity();
			}
			catch (Exception e)
			{
				Log.w(MyApplication.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}




}
