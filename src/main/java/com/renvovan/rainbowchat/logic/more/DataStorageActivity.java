/*
 * Settings screen that shows and edits which media kinds are chosen for mobile data and for Wi‑Fi,
 * each kind kept as a boolean preference under its own key. initViews builds two summary lines
 * from those keys through showDataStorage and showWIFIDataStorage. onClickMobileNet and
 * onClickWIFI open a checkbox dialog that reads the same keys, writes each key as soon as its box
 * toggles, and on save rebuilds the matching summary. Other row handlers open the storage screen
 * or show a not-yet toast, and a nested task can post an invite mail and report success in a
 * dialog.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * Extends DataLoadableActivity but switches off its load on create and leaves queryData and
 * refreshToView empty, so everything shown comes from local preferences.
 */
public class DataStorageActivity extends DataLoadableActivity {
	
	private TextView tvTitle;
	private ImageView ivLeft;
	private TextView tips_mobileNetInfo;
	private TextView tips_wifiInfo;
	
	/** 邀请界面中邮箱编辑框 */
	private EditText editSendToMail = null;
	/**
	 * Preference keys for the Wi‑Fi choices; each pairs with a mobile key below, and the Wi‑Fi
	 * dialog and summary read only these five.
	 */
	private final String WIFI_IMAGE_DATA = "wifi_image";
	private final String WIFI_SOUND_DATA = "wifi_sound";
	private final String WIFI_VIDEO_DATA = "wifi_video";
	private final String WIFI_AUDIO_DATA = "wifi_audio";
	private final String WIFI_FILE_DATA = "wifi_file";

	/**
	 * Preference keys for the mobile-data choices, read by showDataStorage and onClickMobileNet;
	 * renaming a string here would leave values already saved under the old key unread.
	 */
	private final String IMAGE_DATA = "image";
	private final String SOUND_DATA = "sound";
	private final String VIDEO_DATA = "video";
	private final String AUDIO_DATA = "audio";
	private final String FILE_DATA = "file";
	private TextView btnSend = null;
	
	/**
	 * Address taken from the launching intent in initDataFromIntent; it is copied into the mail
	 * box only when both it and editSendToMail are non-null.
	 */
	private String sendToMailForInit = null;
	
	@Override
	protected void initDataFromIntent()
	{
		this.sendToMailForInit = IntentFactory.parseInviteFriendIntent(this.getIntent());
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
		setContentView(R.layout.activity_settings_data_storage);
		this.tvTitle = (TextView)findViewById(R.id.tvTitle);
		this.tvTitle.setText(this.getString(R.string.scan));
		this.ivLeft = (ImageView)findViewById(R.id.ivLeft);
		this.tips_mobileNetInfo = (TextView) findViewById(R.id.tips_mobileNetInfo);
		this.tips_wifiInfo = (TextView) findViewById(R.id.tips_wifiInfo);

		// This second title call replaces the text set a few lines above, so the bar shows the
		// my_data string.
		tvTitle.setText(R.string.my_data);
		
		// Turns off the base class's load on create, since nothing on this screen needs a server
		// query.
		this.setLoadDataOnCreate(false);
		if(this.sendToMailForInit != null && this.editSendToMail != null)
		{
			this.editSendToMail.setText(this.sendToMailForInit);
		}
		// Both summaries are filled after their text views are found, so they show the saved
		// preferences as soon as the screen appears.
		showDataStorage();
		showWIFIDataStorage();
	}

	@Override
	protected void initListeners() {
		this.ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Builds the mobile summary by appending the label of each kind whose key reads true, in the
	 * fixed order images, sound, video, audio, documents, each followed by one space. For example,
	 * with only image and video set, the text is the images label, a space, the video label and a
	 * trailing space; with none set it is empty.
	 */
	public void showDataStorage() {
		StringBuffer sb = new StringBuffer("");
		//设置移动网络的数据
		if(PreferencesUtils.getBoolean(this,IMAGE_DATA)){
			sb.append(getString(R.string.arrays__images) + " ");
		}
		if(PreferencesUtils.getBoolean(this,SOUND_DATA)){
			sb.append(getString(R.string.arrays_sound) + " ");
		}
		if(PreferencesUtils.getBoolean(this,VIDEO_DATA)){
			sb.append(getString(R.string.arrays__video) + " ");
		}
		if(PreferencesUtils.getBoolean(this,AUDIO_DATA)){
			sb.append(getString(R.string.arrays__audio) + " ");
		}
		if(PreferencesUtils.getBoolean(this,FILE_DATA)){
			sb.append(getString(R.string.arrays__documents) + " ");
		}
		tips_mobileNetInfo.setText(sb.toString());
	}

	/**
	 * Same as showDataStorage but over the five Wi‑Fi keys, writing into tips_wifiInfo.
	 */
	public void showWIFIDataStorage(){
		StringBuffer sb = new StringBuffer("");
		//设置WIFI网络的数据
		if(PreferencesUtils.getBoolean(this,WIFI_IMAGE_DATA)){
			sb.append(getString(R.string.arrays__images) + " ");
		}
		if(PreferencesUtils.getBoolean(this,WIFI_SOUND_DATA)){
			sb.append(getString(R.string.arrays_sound) + " ");
		}
		if(PreferencesUtils.getBoolean(this,WIFI_VIDEO_DATA)){
			sb.append(getString(R.string.arrays__video) + " ");
		}
		if(PreferencesUtils.getBoolean(this,WIFI_AUDIO_DATA)){
			sb.append(getString(R.string.arrays__audio) + " ");
		}
		if(PreferencesUtils.getBoolean(this,WIFI_FILE_DATA)){
			sb.append(getString(R.string.arrays__documents) + " ");
		}
		tips_wifiInfo.setText(sb.toString());
	}
	
	/**
	 * Shared by the rows that have no feature yet.
	 */
	public void showToast(){
		Toast.makeText(this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
	}
	
	//设置移动网络数据
	public void onClickMobileNet(View v){
		// Click handler for the mobile-data row. The dialog layout is shared with onClickWIFI;
		// only the title and the five keys differ.
		LinearLayout linearLayout=(LinearLayout) findViewById(R.id.data_storage_LL);
		// With a non-null root, inflate attaches the layout to data_storage_LL and returns that
		// root, so the lookups below search the whole container.
		View view=getLayoutInflater().inflate(R.layout.data_storage_dalog, linearLayout);
		TextView mobileNet_title=(TextView) view.findViewById(R.id.tv_title);
		mobileNet_title.setText(R.string.setting_use_mobile_str);
		CheckBox cb_images=(CheckBox) view.findViewById(R.id.cb_images);
		CheckBox cb_sound=(CheckBox) view.findViewById(R.id.cb_sound);
		CheckBox cb_video=(CheckBox) view.findViewById(R.id.cb_video);
		CheckBox cb_audio=(CheckBox) view.findViewById(R.id.cb_audio);
		CheckBox cb_documents=(CheckBox) view.findViewById(R.id.cb_documents);


		Log.e("TAG", "onClickMobileNet:IMAGE_DATA "+PreferencesUtils.getBoolean(this,IMAGE_DATA));
		Log.e("TAG", "onClickMobileNet:SOUND_DATA "+PreferencesUtils.getBoolean(this,SOUND_DATA));
		Log.e("TAG", "onClickMobileNet:VIDEO_DATA "+PreferencesUtils.getBoolean(this,VIDEO_DATA));
		Log.e("TAG", "onClickMobileNet:AUDIO_DATA "+PreferencesUtils.getBoolean(this,AUDIO_DATA));
		Log.e("TAG", "onClickMobileNet:FILE_DATA "+PreferencesUtils.getBoolean(this,FILE_DATA));
		// Each box is set from its key before any listener is attached, so these initial
		// setChecked calls do not trigger a write.
		if(PreferencesUtils.getBoolean(this,IMAGE_DATA)){
			cb_images.setChecked(true);
		}else{
			cb_images.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,SOUND_DATA)){
			cb_sound.setChecked(true);
		}else{
			cb_sound.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,VIDEO_DATA)){
			cb_video.setChecked(true);
		}else{
			cb_video.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,AUDIO_DATA)){
			cb_audio.setChecked(true);
		}else{
			cb_audio.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,FILE_DATA)){
			cb_documents.setChecked(true);
		}else{
			cb_documents.setChecked(false);
		}
		// Each listener stores the box's new state under its key at once, so a choice is already
		// saved even if the dialog is then cancelled.
		cb_images.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,IMAGE_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,IMAGE_DATA,false);
				}
			}
		});
		cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,SOUND_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,SOUND_DATA,false);
				}
			}
		});
		cb_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,VIDEO_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,VIDEO_DATA,false);
				}
			}
		});
		cb_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,AUDIO_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,AUDIO_DATA,false);
				}
			}
		});
		cb_documents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,FILE_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,FILE_DATA,false);
				}
			}
		});

		// Save only re-reads the keys into the summary line. Cancel passes a null listener and
		// leaves the values already written in place.
		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDataStorage();
					}
				})
				.setNegativeButton($$(R.string.general_cancel),null)
				.show();
	}
	
	//设置WIFI网络数据
	public void onClickWIFI(View v){
		// Click handler for the Wi‑Fi row; mirrors onClickMobileNet with the WIFI_ keys. Here the
		// title is set after the boxes, which does not affect their state.
		LinearLayout linearLayout=(LinearLayout) findViewById(R.id.data_storage_LL);
		View view=getLayoutInflater().inflate(R.layout.data_storage_dalog, linearLayout);
		TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		CheckBox cb_images=(CheckBox) view.findViewById(R.id.cb_images);
		CheckBox cb_sound=(CheckBox) view.findViewById(R.id.cb_sound);
		CheckBox cb_video=(CheckBox) view.findViewById(R.id.cb_video);
		CheckBox cb_audio=(CheckBox) view.findViewById(R.id.cb_audio);
		CheckBox cb_documents=(CheckBox) view.findViewById(R.id.cb_documents);


		if(PreferencesUtils.getBoolean(this,WIFI_IMAGE_DATA)){
			cb_images.setChecked(true);
		}else{
			cb_images.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,WIFI_SOUND_DATA)){
			cb_sound.setChecked(true);
		}else{
			cb_sound.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,WIFI_VIDEO_DATA)){
			cb_video.setChecked(true);
		}else{
			cb_video.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,WIFI_AUDIO_DATA)){
			cb_audio.setChecked(true);
		}else{
			cb_audio.setChecked(false);
		}
		if(PreferencesUtils.getBoolean(this,WIFI_FILE_DATA)){
			cb_documents.setChecked(true);
		}else{
			cb_documents.setChecked(false);
		}

		tv_title.setText(R.string.setting_user_wifi_str);
		cb_images.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_IMAGE_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_IMAGE_DATA,false);
				}
			}
		});
		cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_SOUND_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_SOUND_DATA,false);
				}
			}
		});
		cb_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_VIDEO_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_VIDEO_DATA,false);
				}
			}
		});
		cb_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_AUDIO_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_AUDIO_DATA,false);
				}
			}
		});
		cb_documents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_FILE_DATA,true);
				}else{
					PreferencesUtils.putBoolean(DataStorageActivity.this,WIFI_FILE_DATA,false);
				}
			}
		});

		// Save rebuilds tips_wifiInfo through showWIFIDataStorage.
		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showWIFIDataStorage();

					}
				})
				.setNegativeButton($$(R.string.general_cancel),null)
				.show();
	}
	
	/**
	 * Opens ClearAcitity without finishing this screen, so back returns here.
	 */
	public void onClickStorage(View v) {
		Intent intent = new Intent(DataStorageActivity.this, ClearAcitity.class);
		startActivity(intent);
	}

	/**
	 * The translation and Markdown rows both only show the not-yet toast.
	 */
	public void onClickTextTranslation(View view) {
		showToast();
	}

	public void onClickMarkdown(View view) {
		showToast();
	}

	/**
	 * Returns null; with load on create off and refreshToView empty, the screen shows only
	 * preference data.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	protected void refreshToView(Object dataFromServer) {
		
	}

	/**
	 * Background task that posts an invite mail and shows the general loading text while it runs.
	 */
	private class SendInviteMail extends DataLoadingAsyncTask<String, Integer, DataFromServer> 
	{
		public SendInviteMail()
		{
			super(DataStorageActivity.this, $$(R.string.general_loading));
		}

		@Override
		protected DataFromServer doInBackground(String... params) 
		{
			// Sends the trimmed text of editSendToMail together with the local user's nickname,
			// mail and uid, each read from the IM client manager's local user info.
			return HttpRestHelper.submitInviteFriendToServer(String.valueOf(editSendToMail.getText()).trim()
					, MyApplication.getInstance(DataStorageActivity.this).getIMClientManager().getLocalUserInfo().getNickname()
					, MyApplication.getInstance(DataStorageActivity.this).getIMClientManager().getLocalUserInfo().getUser_mail()
					, MyApplication.getInstance(DataStorageActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
		}

		@Override
		protected void onPostExecuteImpl(Object result) 
		{
			// Skips the dialog when the activity is finishing, since a dialog cannot be shown on a
			// window that is going away.
			if(DataStorageActivity.this == null || DataStorageActivity.this.isFinishing()) {
				return;
			}
			
			// The result is not inspected; whenever the activity is still live, the success
			// message is shown.
			new AlertDialog.Builder(DataStorageActivity.this)
					.setTitle(R.string.general_tip)
					.setMessage(R.string.sns_invite_friend_form_send_invite_success_message)
					.setNegativeButton(R.string.general_ok, null).show();
		}
	}
}
