/*
 * Settings screen with one switch for night mode, stored as a boolean under DAY_MODE. On create it
 * restores the switch and this activity's local night mode from that key before listeners are
 * attached. Toggling the switch sets the app-wide default mode, saves the key, and relaunches
 * NavigationActivity with a custom animation, finishing this screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import per.goweii.anylayer.Layer;

public class DayModeActivity extends ActivityRoot {
	private TextView tvTitle;
	private ImageView ivLeft;
	private ProgressBar progressBar;
	
	private LinearLayout ll_all = null;

	private boolean isFirst = true;
	private boolean firstLanuch = false;
	private TextView cacheSize;
	private Layer layer_dark_bg;
	private String dir;
	private CheckBox switch_day_mode;
	private TextView fileSize;
	public static final String DAY_MODE = "day_mode";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must exist before listeners attach. The switch is restored first so that its saved
		// state does not fire the toggle handler.
		super.onCreate(savedInstanceState);
		this.initViews();
		this.initListeners();
		this.initDatas();
	}
	
	private void initViews() {
		this.customeTitleBarResId = R.id.main_about_titleBar;
		this.setContentView(R.layout.activity_day_mode);
		
		this.tvTitle = (TextView)findViewById(R.id.tvTitle);
		this.ivLeft = (ImageView)findViewById(R.id.ivLeft);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.switch_day_mode = (CheckBox)findViewById(R.id.switch_day_mode);
		this.tvTitle.setText(this.getString(R.string.setting));


		// Applies the saved mode only to this activity's delegate; the app-wide default is changed
		// only by the toggle.
		if(PreferencesUtils.getBoolean(this,DAY_MODE)){
			switch_day_mode.setChecked(true);
			getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		}else{
			switch_day_mode.setChecked(false);
			getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}
	
	private void initListeners() {
		this.ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		switch_day_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TAG", "onCheckedChanged: switch_ant_number"+isChecked );
				// Unchecked means day mode. Either branch sets the default for all activities
				// before saving the key; the navigation screen is then started so it is built
				// under the new mode.
				if(!isChecked){
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					PreferencesUtils.putBoolean(DayModeActivity.this,DAY_MODE,false);

				}else{
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					PreferencesUtils.putBoolean(DayModeActivity.this,DAY_MODE,true);

				}
				Intent intent=new Intent(DayModeActivity.this,NavigationActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.night_mode_open_anim,R.anim.night_mode_close_anim);
				finish();
			}
		});

	}
	
	private void initDatas() {

	}

	/**
	 * Both listed ids only show the placeholder toast; any other id does nothing.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.clearAttachmentBGV:
			showToast();
			break;
		case R.id.clearChatRecordsBGV:
			showToast();
			break;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Relaunches the given activity's own class with no transition and finishes the old instance,
	 * so the new one replaces it.
	 */
	public static void restartActivity(Activity act) {
		Intent intent = new Intent();
		intent.setClass(act, act.getClass());
		act.startActivity(intent);
		act.overridePendingTransition(0, 0);
		act.finish();
	}

	private void startWebAcvitity(String title, String url,boolean isNeedDecoder) {
		Intent destIntent = IntentFactory.createCommonWebActivity2Intent(this,title,url,isNeedDecoder);
		// 打开
		startActivity(destIntent);
	}

	private void showPro(){
		// The Handler is bound to the calling thread's looper; after 1000 ms it hides progressBar.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		},1000);

	}

	public void showToast(){
		Toast.makeText(this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
	}


	/**
	 * Finishes this screen before opening ClearAcitity, so back from there skips this one.
	 */
	private void refresh(){
		finish();
		Intent intent =new Intent(this,ClearAcitity.class);
		startActivity(intent);
	}
}
