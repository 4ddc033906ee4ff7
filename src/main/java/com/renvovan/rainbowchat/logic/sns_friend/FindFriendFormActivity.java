/*
 * Lets the user look up other users in one of two ways: by a typed uid or email, or by
 * online-status and gender filters that open a results screen. A QR scan can also start a lookup.
 * initViews binds the widgets, shows the keyword panel and fills in texts from the local user's
 * info. initListeners wires the two mode radios, which swap panels and text colours, and the
 * search button, which branches on whichever mode radio is checked. Camera permission is requested
 * before the scanner opens with request code 11002, and onActivityResult matches that same code to
 * take the scanned text.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.zxing.activity.CaptureActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.MyQRCodeImageActivity;
import com.renvovan.rainbowchat.network.http.async.FriendChattingQueryFriendInfo;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * 好友信息搜索页面.
 */
public class FindFriendFormActivity extends DataLoadableActivity 
{
	/**
	 * Hidden by both mode listeners below; no shown code makes it visible again.
	 */
	private ViewGroup randomSearchLL = null;
	/**
	 * Holds uidEditText; visible from start-up and again whenever randomSearchRadio becomes
	 * checked.
	 */
	private ViewGroup strictSearchLL = null;
	/**
	 * Two mode radios, then two three-way filter groups read by the search button; in each group
	 * only the "all" and first option are tested, so any other state falls through to the third
	 * value.
	 */
	private RadioButton randomSearchRadio = null, strictSearchRadio = null
			, randomStatusALLRadio = null, randomOnlineRadio = null, randomOfflineRadio = null
			, randomSexALLRadio = null, randomMaleRadio = null, randomFemaleRadio = null;
	private EditText uidEditText = null;
	private Button searchBtn = null;
	private LinearLayout ll_all_hint;
	private ImageView ivLeft;
	private TextView tvMyId;

	private LinearLayout empty_view;
	private LinearLayout imgScan;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.sns_find_friend_form_all);

		this.randomSearchLL = findViewById(R.id.sns_add_friend_form_random_search_LL);
		this.strictSearchLL = findViewById(R.id.sns_add_friend_form_strict_search_LL);
		this.randomSearchRadio = findViewById(R.id.sns_add_friend_form_random_search_radio);
		this.strictSearchRadio = findViewById(R.id.sns_add_friend_form_strict_search_radio);
		this.randomStatusALLRadio = findViewById(R.id.sns_add_friend_form_random_search_isonline_all_radio);
		this.randomOnlineRadio = findViewById(R.id.sns_add_friend_form_random_search_online_radio);
		this.randomOfflineRadio = findViewById(R.id.sns_add_friend_form_random_search_offline_radio);
		this.randomSexALLRadio = findViewById(R.id.sns_add_friend_form_random_search_gender_all_radio);
		this.randomMaleRadio = findViewById(R.id.sns_add_friend_form_random_search_male_radio);
		this.randomFemaleRadio = findViewById(R.id.sns_add_friend_form_random_search_female_radio);
		this.uidEditText = findViewById(R.id.sns_add_friend_form_strict_uidEdit);
		this.searchBtn = findViewById(R.id.sns_add_friend_form_search_btn);

		this.tvMyId = (TextView) this.findViewById(R.id.tvMyId);
		this.ivLeft = findViewById(R.id.ivLeft);
		this.empty_view = findViewById(R.id.empty_view);
		// Shown before any radio listener fires, so the keyword input is visible on first display.
		this.strictSearchLL.setVisibility(View.VISIBLE);

		this.ll_all_hint = findViewById(R.id.ll_all_hint);
		this.imgScan = findViewById(R.id.imgScan);

		// queryData returns null and refreshToView does nothing, so no load is wanted when the
		// screen is created; lookups run through separate async tasks instead.
		this.setLoadDataOnCreate(false);
		
		// May be null; the hint then uses "1" in place of getMaxFriend(), and the own-id line
		// keeps its layout text.
		RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		// 设置好友随机查询页面的提示文字中的最大好友数量
		((TextView)this.findViewById(R.id.sns_add_friend_form_random_hintView)).setText(
				
 				MessageFormat.format($$(R.string.sns_find_firend_form_random_search_hint) 
						, localUserInfo == null?"1":localUserInfo.getMaxFriend()));
		// 显示自己的用户id
		if(localUserInfo != null)
			this.tvMyId.setText(getString(R.string.my_id) + ":" + localUserInfo.getUser_uid());
	}

	/**
	 * Opens the scanner only from the permission Observer's update, so a refused permission leaves
	 * the screen as it is; 11002 must match the check in onActivityResult.
	 */
	private void startQrCode(){
		// 申请相机权限，获得后打开扫码界面
		PermissionManager.requestPermission_CARMERA(this, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				Intent intent = new Intent(FindFriendFormActivity.this,CaptureActivity.class);
				startActivityForResult(intent,11002);
			}
		}, null);
	}
	@Override
	protected void initListeners() 
	{
		this.imgScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startQrCode();
			}
		});

		this.ll_all_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(FindFriendFormActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
			}
		});

		this.tvMyId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FindFriendFormActivity.this, MyQRCodeImageActivity.class);
				startActivity(intent);
			}
		});

		this.ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Checking this radio shows the keyword panel and hides both the filter panel and
		// empty_view; unchecking it only resets its own text colour, so panel state is set solely
		// by whichever radio becomes checked.
		this.randomSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					//选中的情况
					randomSearchRadio.setTextColor(getResources().getColor(R.color.white));
					strictSearchRadio.setTextColor(getResources().getColor(R.color.blue_Primary));
					empty_view.setVisibility(View.GONE);
                    randomSearchLL.setVisibility(View.GONE);
                    strictSearchLL.setVisibility(View.VISIBLE);
				}else{
					//未选中的情况
					randomSearchRadio.setTextColor(getResources().getColor(R.color.blue_Primary));
				}
			}
		});

		// Checking this radio hides both panels, shows empty_view and a "not yet" toast, but the
		// search button still acts in this mode using the current filter radios.
		this.strictSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					//选中的情况
					empty_view.setVisibility(View.VISIBLE);
					strictSearchRadio.setTextColor(getResources().getColor(R.color.white));
					randomSearchRadio.setTextColor(getResources().getColor(R.color.blue_Primary));

					Toast.makeText(FindFriendFormActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
					randomSearchLL.setVisibility(View.GONE);
					strictSearchLL.setVisibility(View.GONE);
				}else{
					//未选中的情况
					strictSearchRadio.setTextColor(getResources().getColor(R.color.blue_Primary));

				}
			}
		});


		// Branches on the mode radios in order; if neither is checked, a tap does nothing.
		this.searchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// 按用户输入的关键字查找好友
				if(randomSearchRadio.isChecked())
				{
					// 先取出用户输入的查找关键字
					String userInputStr = String.valueOf(uidEditText.getText()).trim();
					// 本地校验参数合法性
					if(CommonUtils.isStringEmpty(userInputStr))
					{
						// Blank or whitespace-only input sets an error on the field and sends no
						// request.
						uidEditText.setError($$(R.string.sns_find_firend_form_check_text_empty));
					}
					else
					{
						// 是否按email方式查找
						boolean isEmail = ToolKits.isEmail(userInputStr);
						
						new QueryFriendInfo(FindFriendFormActivity.this)
								.executeOnExecutor(Executors.newCachedThreadPool()
										, isEmail
										, isEmail? userInputStr:""
										, isEmail? "":userInputStr
										, "0");
					}
				}
				// 按在线状态和性别条件查找好友
				else if(strictSearchRadio.isChecked())
				{
					// With neither "all" nor "online" checked, the result is "0", even when no
					// status radio is checked at all; gender below follows the same rule.
					String onlineStatus = randomStatusALLRadio.isChecked()?"-1"// all
							:randomOnlineRadio.isChecked()?"1"// online
							:"0";// offline
					String male = randomSexALLRadio.isChecked()?"-1"// all
							:randomMaleRadio.isChecked()?"1"// male
							:"0";// female
					// 直接启动到随机查询结果页（显示符合查询条件的所有好友，默认以在线和性别筛选方式）
					startActivity(IntentFactory.createFriendInfoListIntent(FindFriendFormActivity.this
							, onlineStatus, male));
				}
			}
		});
	}

	/**
	 * Acts only on request 11002 with RESULT_OK; a null "qr_scan_result" is ignored, otherwise the
	 * scanned text is sent as the third argument with false, null and "2".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11002){
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("qr_scan_result");
				Log.e("TAG", "onActivityResult: 扫描结果"+result);
				if (result != null){
					FriendChattingQueryFriendInfo async = new FriendChattingQueryFriendInfo(FindFriendFormActivity.this);
					async.executeOnExecutor(Executors.newCachedThreadPool(), false, null, result, "2");
				}
			}
		}
	}

	/**
	 * Base-class load hook; nothing is loaded through it here.
	 */
	@Override
	protected DataFromServer queryData(String... args) 
	{
		return null;
	}

	@Override
	protected void refreshToView(Object anRetObj)
	{
	}
}
