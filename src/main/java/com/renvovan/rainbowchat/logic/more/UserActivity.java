/*
 * Shows the logged-in user's profile and lets the user edit nickname, sex, signature, description,
 * birthday and password, and open the photo, voice and QR pages. The shared field u is read from
 * the IM client manager in initViews; the display, the avatar and the birthday picker all read it,
 * so it must be set first. Each edit dialog compares its input with u and, on a change, starts a
 * DataAsyncTask whose first parameter is an action code. onPostExecuteImpl branches on the same
 * code, writes the value back into u only on a "1" reply, and redraws through refreshDatas. Photo
 * and voice counts come from an async server query, and child pages can update them through
 * onActivityResult; their "new" badges come from preferences.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ProfileAvatarChangeWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 个人信息页面Activity，用于用户个人信息的查看和修改编辑。当前登录到
 * IM服务器上的用户的个人信息在本Activity中显示和编辑。
 *
 */
public class UserActivity extends DataLoadableActivity {
	/**
	 * Log tag built from the simple class name.
	 */
	private static final String TAG = UserActivity.class.getSimpleName();

	/** 用户个人个性化头像：拍照、相册等功能封装 */
	private ProfileAvatarChangeWrapper profilePhotoWrapper = null;

	/**
	 * Built once in initViews, so its starting date comes from u's birthday at that moment; a
	 * later successful change does not rebuild it.
	 */
	private TimePickerView pvTime;
	private TextView nameTextView;// 用户名
	private TextView uidTextView;// uid
	private TextView emailTextView;// email
	private TextView sexTextView;// 性别
	private TextView whatsupTextView;// 个签
	private TextView mTvMyBirthday;// 生日
	/**
	 * Shows u's hobby tag; its edit button only shows a "not yet" toast, so this text changes only
	 * when u does.
	 */
	TextView mHobbyTag;// 感兴趣的
	private TextView othercaptionTextView;
	private TextView viewPhotosCount;//个人相册数
	private TextView viewPVoiceCount;//个人语音数
	private ImageView viewAvatar = null;//用户头像显示
	
	/**
	 * Although named like layouts, these are buttons; initListeners gives each one a click handler
	 * that opens a dialog, picker or child page.
	 */
	private Button nickNameLinerLayout;
	private Button changePswBtn;
	private Button sexLinerLayout;
	private Button whatsupLinerLayout;
	private Button user_info_birthday_btn;// 修改生日
	private Button user_hobby_tag_btn;   // 修改感兴趣的
	private Button othercaptionLinerLayout;
	private Button profilePhotoLinerLayout;//个人相册功能入口
	private Button profileVoiceLinerLayout;//个人语音功能入口
	private Button user_info_my_qr_btn;//我的二维码功能入口
	
	//本变化用于记录保存到服务器的值
	private RosterElementEntity u;
	

	/**
	 * Action codes passed as params[0] to DataAsyncTask; each fixes the remaining layout: password
	 * is (old, new, uid), base info is (nickname, sex "1"/"0", uid), and the single-value edits
	 * are (value, uid).
	 */
	private static final int IS_CHANGE_BASE_INFO = 0;
	private static final int IS_CHANGE_PASSWORD = 1;
	private static final int IS_CHANGE_WHATSUP = 2;
	private static final int IS_CHANGE_OTHERCAPTION = 3;
	private static final int IS_CHANGE_BIRTHDAY = 4;//描述修改生日的状态码常量
	private static final int IS_CHANGE_HOBBYTAG = 5;//描述修改感兴趣的状态码常量
	
	/** 打开个人相册功能时使用的请求码 */
	public static final int RESULT_CODE_FOR_UPLOAD_PHOTOS = 1;
	/** 打开个人语音功能时使用的请求码 */
	public static final int RESULT_CODE_FOR_UPLOAD_PVOICES = 2;
	
	/**
	 * 用于记录当前界面中的个人相册是否有新数据上传的标识key。
	 * 该变量用于处理功能右上角新数据提示标签是否显示用。
	 */
	public static final String SHARED_PREFERENCES_KEY_MY$PROFILE_PHOTO_NEW = "__my_profile_photo_new__";
	/**
	 * 用于记录当前界面中的个人语音是否有新数据上传的标识key。
	 * 该变量用于处理功能右上角新数据提示标签是否显示用。
	 */
	public static final String SHARED_PREFERENCES_KEY_MY$PROFILE_VOICE_NEW = "__my_profile_voice_new__";

	/**
	 * Order matters: setContentView must run before any findViewById, and u must be loaded before
	 * refreshDatas, loadAvatar and initTimePicker, which all read it.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.user_info_title_bar;
		this.setContentView(R.layout.user_info);

		this.nameTextView = (TextView) findViewById(R.id.user_info_name_text);// 用户名
		this.uidTextView = (TextView) findViewById(R.id.user_info_uid_text);// uid
		this.emailTextView = (TextView) findViewById(R.id.user_info_email_text);// email
		this.sexTextView = (TextView) findViewById(R.id.user_info_sex_text);// 性别
		
		this.changePswBtn = (Button) findViewById(R.id.user_info_update_psw_btn);

		this.whatsupTextView = (TextView) findViewById(R.id.user_info_update_whatsup_text);
		this.mTvMyBirthday = (TextView) findViewById(R.id.user_info_birthday_text);// 生日
		this.mHobbyTag = (TextView) findViewById(R.id.user_info_type);// 感兴趣的
		this.othercaptionTextView = (TextView) findViewById(R.id.user_info_update_othercaption_text);

		this.viewPhotosCount = (TextView) findViewById(R.id.user_info_photos_count);
		this.viewPVoiceCount = (TextView) findViewById(R.id.user_info_voices_count);
		this.viewAvatar = (ImageView) findViewById(R.id.main_more_settings_avatarView);
		
		this.nickNameLinerLayout = (Button) findViewById(R.id.user_info_nick_nameBtn);
		this.sexLinerLayout = (Button) findViewById(R.id.user_info_sexBtn);
		this.user_info_birthday_btn = (Button) findViewById(R.id.user_info_birthday_btn);
		this.user_hobby_tag_btn = (Button) findViewById(R.id.user_info_type_btn);
		this.whatsupLinerLayout = (Button) findViewById(R.id.user_info_what_s_up_btn);
		this.othercaptionLinerLayout = (Button) findViewById(R.id.user_info_other_captionBtn);

		this.profilePhotoLinerLayout = (Button) findViewById(R.id.user_info_photosBtn);
		this.profileVoiceLinerLayout = (Button) findViewById(R.id.user_info_profilevoicesBtn);
		
		this.user_info_my_qr_btn = (Button) findViewById(R.id.user_info_my_qr_btn);
		
		this.setTitle(R.string.user_info_title);

		// Load-on-create is turned off; everything shown comes from u, and queryData returns null.
		this.setLoadDataOnCreate(false);

		//用户数据加载
		u = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		
		// The preference flags default to true, so both badges show until their entry is first
		// tapped.
		refreshNewFlags();

		// Besides filling the text views, this starts the async count query when u is not null.
		refreshDatas();

		// Avatar changes are handled by this wrapper; onActivityResult forwards to it every
		// request code other than the photo and voice codes.
		profilePhotoWrapper = new ProfileAvatarChangeWrapper(this, this.findViewById(R.id.user_info_MainLL));

		// Both calls read u, so they stay after its assignment.
		loadAvatar();
		initTimePicker();
	}
	
	//初始化生日时间选择器
	private void initTimePicker() {
		//控制时间范围
		Calendar selectedDate = Calendar.getInstance();
		// Reads u's birthday in "yyyy-MM-dd" form with three numeric parts. When u or the birthday
		// is missing, or it has another shape, the picker starts at today's date.
		String[] strings = (u == null || u.getUser_birthday() == null) ? new String[0] : u.getUser_birthday().split("-");

		// Calendar的月份从0开始
		if (strings.length >= 3) {
			try {
				// For "1990-05-20" this sets year 1990, month index 4 (May) and day 20; a value
				// with fewer than three parts leaves today's date.
				selectedDate.set(Integer.parseInt(strings[0]),Integer.parseInt(strings[1]) - 1,Integer.parseInt(strings[2]));
			} catch (NumberFormatException e) {
				// All three parseInt calls run before set, so one bad part such as "19x0" means
				// set never runs and the picker starts at today.
				Log.w(TAG, e.getMessage(), e);
			}
		}
		Calendar startDate = Calendar.getInstance();
		startDate.set(1900, 1, 1);
		Calendar endDate = Calendar.getInstance();
		endDate.set(2099, 12, 31);

		//时间选择器，不显示小时、分和秒
		pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			// Called with the confirmed date; the builder chain shows only the year, month and day
			// wheels (the setType flags) and opens on selectedDate.
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调（当前为确定键）
				// A null stored birthday never equals the formatted date, so it always submits;
				// picking the stored date again sends nothing. u is updated only after the server
				// answers "1".
				if (!getTimes(date).trim().equals(u.getUser_birthday())) {
					new DataAsyncTask().execute(IS_CHANGE_BIRTHDAY,getTimes(date),u.getUser_uid());
				}
			}
		}).setType(new boolean[]{true, true, true, false, false, false})
				.setLabel($$(R.string.year), $$(R.string.month), $$(R.string.day), $$(R.string.hour), "", "")
				.isCenterLabel(true)  //是否显示中间字
				.setDividerColor(Color.DKGRAY)   //间隔线颜色
				.setContentSize(21)  //内容文字大小
				.setSubmitText(getString(R.string.general_yes)) //确定
				.setCancelText(getString(R.string.general_no))// 取消
				.setDate(selectedDate)  //默认选中的日期
				.setRangDate(startDate,endDate)//起始终止年月日设定
				.setDecorView(null)
				.build();
	}

	/**
	 * 将日期格式化为"yyyy-MM-dd"形式的字符串
	 * @param date
	 * @return
	 */
	private String getTimes(Date date) {
		// A new formatter is made per call with the default locale; it zero-pads, so 20 May 1990
		// becomes "1990-05-20", the same form initTimePicker splits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String x = sdf.format(date);
		return x;
	}
	
	/**
	 * Every handler reads u at click time; super.initListeners runs last, after all of these are
	 * set.
	 */
	@Override
	protected void initListeners() {
		// copy uid to clipborad
		this.uidTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 将内容复制到剪切板
				ToolKits.copyTextToClipborad(UserActivity.this, uidTextView.getText().toString());
				// 给出用户提示
				WidgetUtils.showToast(UserActivity.this, getText(R.string.copy_OK), ToastType.OK);
			}
		});//~ end of this.uidTextView.setOnClickListener

		/**
		 * 点击头像查看大图
		 */
		this.viewAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the local user again instead of using u; nothing happens when it is null.
				RosterElementEntity localUserInfo = MyApplication.getInstance(UserActivity.this).getIMClientManager().getLocalUserInfo();
				if(localUserInfo != null) {
					AvatarHelper.showAvatarImage(UserActivity.this, localUserInfo.getUser_uid(), null);
				}
			}
		});
		this.nickNameLinerLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater inflater = getLayoutInflater();
				final View view = inflater.inflate(R.layout.user_info_update_user_nickname, (LinearLayout) findViewById(R.id.user_info_update_user_nickname_LL));
				final EditText nicknameView = (EditText) view.findViewById(R.id.user_info_update_user_nicknameView);
				// A null u leaves the field empty, but the save handler below still dereferences
				// u.
				nicknameView.setText(u == null ? "" : u.getNickname());
				new AlertDialog.Builder(UserActivity.this)
						.setTitle($$(R.string.user_info_update_nick_name_title)).setIcon(R.drawable.user_info_edit_icon_nick).setView(view)
						.setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								// 客户端名字有效性检查
								if (!(!CommonUtils.isStringEmpty(nicknameView.getText().toString())))
								{
									Toast.makeText(UserActivity.this, R.string.user_info_update_nick_name_validate, Toast.LENGTH_LONG).show();
								}
								// 服务器更新用户基础信息
								else
								{
									// The stored nickname is compared with the trimmed input, but
									// the untrimmed text is sent: stored "Tom" and input "Tom "
									// sends nothing, while " Jim" is sent as " Jim".
									if (!u.getNickname().equals(nicknameView.getText().toString().trim()))
									{
										// Base info carries nickname and sex together, so the
										// current sex is resent unchanged; the sex dialog mirrors
										// this with the current nickname.
										new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, nicknameView.getText().toString(), u.getUser_sex(), u.getUser_uid());
									}
								}
							}
						}).setNegativeButton($$(R.string.general_cancel), null).show();
			}
		});

		this.whatsupLinerLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater inflater = getLayoutInflater();
				final View view = inflater.inflate(R.layout.user_info_update_whatsup, (LinearLayout) findViewById(R.id.user_info_update_what_s_up_LL));

				final EditText whatsupView = (EditText) view.findViewById(R.id.user_info_update_whatsupView);
				whatsupView.setText(u == null ? "" : u.getWhatsUp());

				new AlertDialog.Builder(UserActivity.this)
						.setTitle($$(R.string.user_info_what_s_up)).setView(view).setIcon(R.drawable.user_info_edit_icon_whatsup)
						.setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Submits when there is no stored signature or it differs from
								// the trimmed input.
								if (u.getWhatsUp() == null
										|| !u.getWhatsUp().equals(whatsupView.getText().toString().trim())) {
									// As with the nickname, the untrimmed text is what gets
									// submitted and later stored in u.
									new DataAsyncTask().execute(IS_CHANGE_WHATSUP, whatsupView.getText().toString(),u.getUser_uid());
								}
							}
						}).setNegativeButton($$(R.string.general_cancel), null).show();
			}
		});

		this.othercaptionLinerLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater inflater = getLayoutInflater();
				final View view = inflater.inflate(R.layout.user_info_update_othercaption, (LinearLayout) findViewById(R.id.user_info_update_othercaption_LL));
				final EditText othercaptionView = (EditText) view.findViewById(R.id.user_info_update_othercaptionView);
				othercaptionView.setText(u == null ? "" : u.getUserDesc());

				new AlertDialog.Builder(UserActivity.this)
						.setTitle($$(R.string.user_info_other_caption)).setIcon(R.drawable.user_info_edit_icon_othercaption)
						.setView(view).setPositiveButton($$(R.string.general_save),new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Same rule as the signature.
						if (u.getUserDesc() == null
								|| !u.getUserDesc().equals(othercaptionView.getText().toString().trim()))
						{
							// Submits the untrimmed description; on "1" onPostExecuteImpl stores
							// it with setUserDesc.
							new DataAsyncTask().execute(IS_CHANGE_OTHERCAPTION, othercaptionView.getText().toString(), u.getUser_uid());
						}
					}
				}).setNegativeButton($$(R.string.general_cancel), null).show();
			}
		});

		this.sexLinerLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater inflater = getLayoutInflater();
				final View view = inflater.inflate(R.layout.user_info_update_gender, (RadioGroup) findViewById(R.id.user_info_update_gender_radio_group));
				final RadioButton maleBtn = (RadioButton) view.findViewById(R.id.user_info_update_gender_male);
				final RadioButton femaleBtn = (RadioButton) view.findViewById(R.id.user_info_update_gender_female);
				// Female is preselected when u is null or u.isMan() is false, so one button is
				// always checked.
				if (u != null && u.isMan())
				{
					maleBtn.setChecked(true);
				}
				else
				{
					femaleBtn.setChecked(true);
				}
				new AlertDialog.Builder(UserActivity.this).setTitle($$(R.string.user_info_update_gender_title))
						.setIcon(R.drawable.user_info_edit_icon_sex).setView(view).setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which)
							{
								// 只要有变化就保存记录到服务器上
								if (u.isMan() != maleBtn.isChecked())
								{
									new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, u.getNickname(), maleBtn.isChecked() ? "1" : "0", u.getUser_uid());
								}
							}
						}).setNegativeButton($$(R.string.general_cancel), null).show();
			}
		});

		this.changePswBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater inflater = getLayoutInflater();
				final View view = inflater.inflate(R.layout.user_info_update_user_psw, (LinearLayout) findViewById(R.id.user_info_update_user_psw_LL));
				final EditText oldPswView = (EditText) view.findViewById(R.id.user_info_update_user_psw_old_psw);
				final EditText newPswView = (EditText) view.findViewById(R.id.user_info_update_user_psw_new_psw);
				final EditText reNewPswView = (EditText) view.findViewById(R.id.user_info_update_user_psw_repeat_new_psw);
				// Fields are cleared on each open because a new view is inflated per click.
				oldPswView.setText("");
				newPswView.setText("");
				reNewPswView.setText("");
				new AlertDialog.Builder(UserActivity.this).setTitle($$(R.string.user_info_update_psw_title)).setIcon(R.drawable.user_info_edit_icon_changepsw)
						.setView(view).setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// allowCloseDialog toggles the dialog's showing flag: true lets the dialog
						// close, false keeps it open so the setError hints stay visible.
						if (checkPasswordValide(oldPswView, newPswView, reNewPswView))
						{
							String newPsw = String.valueOf(newPswView.getText());
							String oldPsw = String.valueOf(oldPswView.getText());
							new DataAsyncTask().execute(IS_CHANGE_PASSWORD, oldPsw, newPsw, u.getUser_uid());
							allowCloseDialog(dialog, true);
						}
						else
						{
							// 校验未通过时不关闭对话框
							allowCloseDialog(dialog, false);
						}
					}
				}).setNegativeButton($$(R.string.general_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Restores the flag in case a failed save left it false; otherwise cancel
						// could not close the dialog.
						allowCloseDialog(dialog, true);
					}
				}).show();
			}
		});

		/**
		 * 个人相册功能入口点击事件处理
		 * 
		 * @see #onActivityResult(int, int, Intent)
		 */
		profilePhotoLinerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//启动相册列表子Activity
				if(u != null) {
					// The request code routes the child's result to the count-refresh branch of
					// onActivityResult.
					startActivityForResult(IntentFactory.createPhotosViewActivityIntent(UserActivity.this, u.getUser_uid(), true), RESULT_CODE_FOR_UPLOAD_PHOTOS);
				}
				
				// 设置相册“新数据”标志为：false
				PreferencesToolkits.set(UserActivity.this, SHARED_PREFERENCES_KEY_MY$PROFILE_PHOTO_NEW, false);
				// 刷新“new ”红点标志显示
				refreshNewFlags();
			}
		});
		
		/**
		 * 个人语音功能入口点击事件处理
		 * 
		 * @see #onActivityResult(int, int, Intent)
		 */
		profileVoiceLinerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//启动语音界面activity
				if(u != null) {
					// The voice request code likewise lands in the count-refresh branch of
					// onActivityResult.
					startActivityForResult(IntentFactory.createPVoiceViewActivityIntent(UserActivity.this, u.getUser_uid(), true), RESULT_CODE_FOR_UPLOAD_PVOICES);
				}
				// 设置语音“新数据”标志为：false
				PreferencesToolkits.set(UserActivity.this, SHARED_PREFERENCES_KEY_MY$PROFILE_VOICE_NEW, false);
				// 刷新“new ”红点标志显示
				refreshNewFlags();
			}
		});

		//弹出修改生日界面（使用滚轮时间选择器）
		user_info_birthday_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// pvTime is always built by initViews before listeners are attached.
				pvTime.show();
			}
		});

		//修改感兴趣的：暂未开放
		user_hobby_tag_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a "not yet" toast only; no hobby-tag request is ever started from here.
				Toast.makeText(UserActivity.this, getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
			}
		});

		user_info_my_qr_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the QR page with no extras and no result code.
				Intent intent = new Intent(UserActivity.this,MyQRCodeImageActivity.class);
				startActivity(intent);
			}
		});
		
		super.initListeners();
	}

	/** 刷新“个人相册”和“个人语音”功能右上角的“new ”红点标志提示 */
	private void refreshNewFlags() {
		
		// Both badge views come from the activity layout; each flag is read with a default of
		// true.
		View photos_viewNewFlagView = this.findViewById(R.id.user_info_photos_viewNewFlag);
		View pvoices_viewNewFlagView = this.findViewById(R.id.user_info_voices_viewNewFlag);
		
		////////////////////// 个人相册新数据标志 ///////////////////////////// Begion
		// 检查个人相册是否有新数据上传标识（如有则需显示）
		boolean p_personalphoto_new = PreferencesToolkits.is(this, SHARED_PREFERENCES_KEY_MY$PROFILE_PHOTO_NEW, true);
		// true shows the badge; false removes it from layout (GONE) rather than leaving blank
		// space.
		if(p_personalphoto_new) {
			photos_viewNewFlagView.setVisibility(View.VISIBLE);
		} else {
			photos_viewNewFlagView.setVisibility(View.GONE);
		}
		////////////////////// 个人相册新数据标志 ///////////////////////////// End
		
		////////////////////// 个人语音新数据标志 ///////////////////////////// Begion
		// 检测个人语音是否有新数据上传标识（如有则需显示）
		boolean p_personalvoice_new = PreferencesToolkits.is(this, SHARED_PREFERENCES_KEY_MY$PROFILE_VOICE_NEW, true);
		if(p_personalvoice_new) {
			pvoices_viewNewFlagView.setVisibility(View.VISIBLE);
		} else {
			pvoices_viewNewFlagView.setVisibility(View.GONE);
		}
		////////////////////// 个人语音新数据标志 ///////////////////////////// End
		
	}
	
	// 功能：个人信息展示
	private void refreshDatas()
	{
		// Logs u at error level on every redraw, including after each successful edit.
		Log.e(TAG,"----> u="+u);

		// Nothing is drawn when u is null; the count query below runs only in this branch, which
		// matters because loadPhotosAndVoicesCount dereferences u.
		if (u != null)
		{
			Log.e(TAG,"----> u is not null");

			nameTextView.setText(u.getNickname());
			uidTextView.setText(u.getUser_uid());
			emailTextView.setText(u.getUser_mail());
			// Sex text comes from isMan(), so any value not treated as male shows as female.
			sexTextView.setText($$(u.isMan() ? R.string.user_info_sex_male : R.string.user_info_sex_female));
			
			// user_whatsup
			if (!CommonUtils.isStringEmpty(u.getWhatsUp(), true))
			{
				// Empty values show a hint string instead, so the view is never blank.
				whatsupTextView.setText(u.getWhatsUp());
			}
			else
			{
				whatsupTextView.setText($$(R.string.user_info_what_s_up_enter_hint));
			}

			// user desc
			if (!CommonUtils.isStringEmpty(u.getUserDesc(), true))
			{
				othercaptionTextView.setText(u.getUserDesc());
			}
			else
			{
				othercaptionTextView.setText($$(R.string.user_info_other_caption_hint));
			}

			Log.e(TAG,"----> u.getUserAvatarFileName="+u.getUserAvatarFileName()+", isNull?"+(u.getUserAvatarFileName()==null));
			//生日
			this.mTvMyBirthday.setText(u.getUser_birthday());
			//感兴趣的
			this.mHobbyTag.setText(u.getUser_hobby_tag());

			// 用户头像没有设置过
			if (CommonUtils.isStringEmpty(u.getUserAvatarFileName()))
			{
				// This branch only logs; the avatar itself is drawn by loadAvatar, not here.
				Log.e(TAG,"----> u.isMan?"+u.isMan());
			}

			/**
			 * 刷新个人相册和个人语音的数量显示
			 * 
			 */
			loadPhotosAndVoicesCount();
		}
	}

	/** 刷新个人相册显示 */
	private void refreshPhotoCountShow(int personalPhotoCount) {
		// Zero or a negative count hides the badge instead of showing "0".
		if(personalPhotoCount > 0) {
			viewPhotosCount.setVisibility(View.VISIBLE);
			viewPhotosCount.setText(String.valueOf(personalPhotoCount));
		} else {
			viewPhotosCount.setVisibility(View.GONE);
		}
	}
	
	/** 刷新个人语音显示 */
	private void refreshPVoiceCount(int personalVoiceCount) {
		// Same rule as the photo badge: the count shows only when it is above zero.
		if(personalVoiceCount > 0) {
			viewPVoiceCount.setVisibility(View.VISIBLE);
			viewPVoiceCount.setText(String.valueOf(personalVoiceCount));
		} else {
			viewPVoiceCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载当前登录用户的头像，如果当前登录用户未设置头像则显示默认头像.
	 * 当前本方法直接在UI线程中被调用.
	 */
	private void loadAvatar() {
		//--------------------------------------------- 头像显示
		RosterElementEntity u = this.u; 
		// Shows the cached avatar at 120 by 120 for u's uid; nothing is drawn when u is null.
		if(u != null) {
			ShowUserAvatar showUserAvatar = new ShowUserAvatar(this, u.getUser_uid(), (ImageView)findViewById(R.id.main_more_settings_avatarView), false, 120, 120);
			showUserAvatar.showCahedAvatar();
		}
	}
	
	/**
	 * 加载当前登录用户的个人相册和个人语音的数量显示.
	 * 当前本方法直接在UI线程中被调用.
	 */
	private void loadPhotosAndVoicesCount() {
		// 从服务器上查询个人相册和个人语音的数量
		new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(this, u.getUser_uid()) {
			@Override
			protected void onPostExecute_findPhotoCount(int count){
				// Each callback routes its count to the matching refresh method, which hides the
				// badge for zero.
				refreshPhotoCountShow(count);
			}

			@Override
			protected void onPostExecute_findPVoiceCount(int count){
				refreshPVoiceCount(count);
			}
		}.execute();
	}
	
	/**
	 * 个人相册、个人语音子页面返回及头像更换的回调执行方法.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo and voice codes (1 and 2) refresh counts; every other code goes to the avatar
		// wrapper.
		super.onActivityResult(requestCode, resultCode, data);

		// 如果是个人相册或个人语音页面返回，则立即刷新数量显示
		if(requestCode == RESULT_CODE_FOR_UPLOAD_PHOTOS || requestCode == RESULT_CODE_FOR_UPLOAD_PVOICES) {
			// Only RESULT_OK is handled, and data is then read without a null check.
			if(resultCode == Activity.RESULT_OK) {

				//如果子功能页面有返回值，则即时刷新当前总数显示,否则将不显示此刷新
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					// 当前的最新数量
					int currentCount = bundle.getInt("__current_count_");
					
					// A child returning "__current_count_" of 3 shows "3"; a missing key reads as
					// 0 and hides the badge.
					if(requestCode == RESULT_CODE_FOR_UPLOAD_PHOTOS) {
						// refreshPhotoCountShow also sets this text when the count is positive,
						// and hides the view otherwise.
						viewPhotosCount.setText(String.valueOf(currentCount));
						refreshPhotoCountShow(currentCount);
					}
					else if(requestCode == RESULT_CODE_FOR_UPLOAD_PVOICES){
						viewPVoiceCount.setText(String.valueOf(currentCount));
						refreshPVoiceCount(currentCount);
					}
				}
			}
		}
		else {
			// 将此方法回调执行时传入的参数传给profilePhotoWrapper来执行
			profilePhotoWrapper.onParantActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void finish() {
		// 设置返回码
		this.setResult(Activity.RESULT_OK);
		
		// The result is always RESULT_OK, whether or not anything was edited.
		super.finish();
	}
	
	// 通过反射修改对话框的mShowing字段，以控制点击按钮后对话框是否关闭
	private void allowCloseDialog(DialogInterface dialog, boolean close)
	{
		try
		{
			// mShowing is looked up on the dialog class's superclass; a dialog whose flag is false
			// stays open when a button tries to dismiss it. Any lookup failure is only logged, and
			// the dialog closes as usual.
			java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, close);
		}
		catch (Exception e)
		{
			Log.w(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty old, empty new, empty repeat,
	 * mismatch, length under 6, then old equals new. "abc"/"abc" fails on length;
	 * "abcdef"/"abcdeg" fails on mismatch.
	 */
	private boolean checkPasswordValide(TextView oldPswView, TextView newPswView, TextView reNewPswView)
	{
		String oldPassword = String.valueOf(oldPswView.getText());
		String newPassword = String.valueOf(newPswView.getText());
		String reNewPassword = String.valueOf(reNewPswView.getText());

		if (CommonUtils.isStringEmpty(oldPassword))
		{
			oldPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint1));
			return false;
		}
		if (CommonUtils.isStringEmpty(newPassword))
		{
			newPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint2));
			return false;
		}
		if (CommonUtils.isStringEmpty(reNewPassword))
		{
			reNewPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint3));
			return false;
		}
		if (!newPassword.equals(reNewPassword))
		{
			newPswView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
			reNewPswView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
			return false;
		}
		if (newPassword.length() < 6)
		{
			newPswView.setError($$(R.string.user_info_update_user_psw_length));
			return false;
		}
		if(oldPassword.equals(newPassword)) {
			newPswView.setError($$(R.string.user_info_update_user_psw_old_equal_new));
			return false;
		}

		return true;
	}

	/**
	 * The base loading path is not used: queryData returns null and refreshToView does nothing;
	 * all server calls go through DataAsyncTask.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}
	@Override
	protected void refreshToView(Object dataFromServer) {
	}

	/**
	 * One instance per submit, because an AsyncTask runs only once; the constructor passes the
	 * "submitting" message to the base task.
	 */
	protected class DataAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {

		/**
		 * Both fields are set in doInBackground and read in onPostExecuteImpl, which AsyncTask
		 * runs after doInBackground returns.
		 */
		private int sysActionConst = 0;//记录是哪种操作
		private Object[] params = null;//记录参数表

		public DataAsyncTask() {
			super(UserActivity.this, UserActivity.this.$$(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			this.params = params;
			// params[0] must be an Integer, autoboxed from one of the IS_CHANGE constants.
			sysActionConst = (Integer) params[0];

			/** 修改密码 */
			if (sysActionConst == IS_CHANGE_PASSWORD) {
				return HttpRestHelper.submitUserPasswordModifiyToServer((String) params[1], (String) params[2], (String) params[3]);
			}
			/** 修改个人基础资料（昵称、性别） */
			else if (sysActionConst == IS_CHANGE_BASE_INFO) {
				return HttpRestHelper.submitUserBaseInfoModifiyToServer(((String) params[1]), (String) params[2], (String) params[3]);
			}
			/** 修改个签 */
			else if (sysActionConst == IS_CHANGE_WHATSUP) {
				return HttpRestHelper.submitUserWhatsUpModifiyToServer(((String) params[1]), (String) params[2]);
			}
			/** 修改其他描述 */
			else if (sysActionConst == IS_CHANGE_OTHERCAPTION) {
				return HttpRestHelper.submitUserOtherCaptionModifiyToServer(((String) params[1]), (String) params[2]);
			}
			/** 修改生日 */
			else if (sysActionConst == IS_CHANGE_BIRTHDAY) {
				return HttpRestHelper.submitUserBirthdayToServer(((String) params[1]), (String) params[2]);
			}
			/** 修改感兴趣的 */
			else if (sysActionConst == IS_CHANGE_HOBBYTAG) {
				return HttpRestHelper.submitUserHobbyTagToServer(((String) params[1]), (String) params[2]);
			}
			// 保底分支：返回失败结果
			else if(sysActionConst == IS_CHANGE_BASE_INFO) {
				DataFromServer data=new DataFromServer();
				data.setSuccess(false);
				return data;
			}

			// An unknown code returns null, which onPostExecuteImpl reports as a general error.
			return null;
		}

		@Override
		protected void onPostExecuteImpl(Object dataFromServer) {
			// The result is read as a String code; null or any value but "1" counts as failure.
			String updateResultCodeStr = (String) dataFromServer;
			int tipResIdForDialog = 0;

			// 当前服务器和客户端都采用成功就返回值为"1"的方案
			boolean isSuccessful = "1".equals(updateResultCodeStr);
			//默认按是否更新成功给出提示
			tipResIdForDialog = isSuccessful ? R.string.user_info_update_success : R.string.general_error;
			// 修改密码
			if (sysActionConst == IS_CHANGE_PASSWORD) {
				// 修改密码的旧密码有错误的返回码情况
				if("2".equals(updateResultCodeStr)) {
					// "2" means the old password was wrong; any other non-"1" code keeps the
					// general error text.
					tipResIdForDialog = R.string.user_info_update_user_psw_old_psw_false;
				}
			}
			// 修改昵称、性别资料
			else if (sysActionConst == IS_CHANGE_BASE_INFO) {
				// Base-info failures use their own failure text instead of the general error.
				if (isSuccessful) {
					//更新成功后的处理
					u.setNickname((String) params[1]);
					// params[2] is "1"/"0" from the sex dialog or u's existing sex from the
					// nickname dialog; u is set before refreshDatas so the screen shows the new
					// values.
					u.setUser_sex((String) params[2]);
					// refreshDatas also starts a new count query, so every successful edit
					// triggers another server request.
					refreshDatas();
				} else {
					tipResIdForDialog = R.string.user_info_update_failure;
				}
			}
			// 修改个签
			else if (sysActionConst == IS_CHANGE_WHATSUP)
			{
				if (isSuccessful)
				{
					u.setWhatsUp(((String) params[1]));
					// The signature is redrawn only on success; on failure the general error text
					// is kept.
					refreshDatas();
				}
			}
			// 修改个人描述
			else if (sysActionConst == IS_CHANGE_OTHERCAPTION)
			{
				if (isSuccessful)
				{
					u.setUserDesc(((String) params[1]));
					// The description is redrawn only on success, as with the signature.
					refreshDatas();
				}
			}
			//生日
			else if (sysActionConst == IS_CHANGE_BIRTHDAY) {
				if (isSuccessful) {
					//如果修改成功，将UI上的内容刷新到最新
					u.setUser_birthday(((String) params[1]));
					// After a successful change the text view shows the new date, but the picker
					// keeps the starting date it was built with.
					refreshDatas();
				}
			}
			//感兴趣的
			else if (sysActionConst == IS_CHANGE_HOBBYTAG) {
				if (isSuccessful) {
					//如果修改成功，将UI上的内容刷新到最新
					u.setUser_hobby_tag(((String) params[1]));
					// Same pattern as the other single-value edits: store the value in u, then
					// redraw.
					refreshDatas();
				}
			}

			// A toast always follows, so the user sees success, failure or the wrong-old-password
			// text.
			Toast.makeText(UserActivity.this, tipResIdForDialog, Toast.LENGTH_LONG).show();
		}

	}// ~ end of inner class
	
	
}
