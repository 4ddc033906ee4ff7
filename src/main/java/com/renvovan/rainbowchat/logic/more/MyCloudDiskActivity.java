/*
 * A screen on the data-loadable base class that fetches nothing: queryData returns null,
 * refreshToView is empty, and initViews calls setLoadDataOnCreate(false) so the base class does
 * not load on creation. initDataFromIntent reads a value from the launch intent. initViews
 * inflates the layout and binds the title, back icon and create button. initListeners makes the
 * back icon finish the screen and the create button show a toast. A nested task posts the entered
 * address with the local user's nickname, mail and uid to the server, then shows a success dialog.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class MyCloudDiskActivity extends DataLoadableActivity
{
	@Override
	protected DataFromServer queryData(String... args){return null;}
	@Override
	protected void refreshToView(Object fromServerObj) {}

	private EditText editSendToMail = null;
	private TextView btnSend = null;

	/**
	 * Holds the value parsed from the launch intent; it is copied into the mail field only when
	 * both it and that field are non-null.
	 */
	private String sendToMailForInit = null;

	@Override
	protected void initDataFromIntent() {
		// 读取初始化发送邮箱信息
		sendToMailForInit = IntentFactory.parseInviteFriendIntent(this.getIntent());
	}

	private TextView tvTitle;
	private ImageView ivLeft;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Gives the base class the title bar view id for this layout before the content view is
		// set.
		this.customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
		this.setContentView(R.layout.activity_my_cloud_disk);
		//----------------------------------------------------------------------

		btnSend =  this.findViewById(R.id.tv_create);
		tvTitle= findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.scan));
		ivLeft =  findViewById(R.id.ivLeft);
		// The title is set twice, and this later my_clud text replaces the scan text, so it is the
		// one shown.
		tvTitle.setText(R.string.my_clud);

		//----------------------------------------------------------------------

		// 不加载任何数据，所以本界面不需要加载对话框
		this.setLoadDataOnCreate(false);

		//----------------------------------------------------------------------

		// 如果有初始化传进来的值，则填充之
		if(sendToMailForInit != null && editSendToMail != null)
			editSendToMail.setText(sendToMailForInit);


	}

	@Override
	protected void initListeners()
	{
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// “发送”按钮的事件监听器
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shows only a short not_yet toast; nothing is sent from this button.
				Toast.makeText(MyCloudDiskActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
			};
		});
	}

	//-------------------------------------------------------------------------------- 内部类定义开始
	private class SendInviteMail extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		public SendInviteMail()
		{
			// Passes the host activity and the general_loading text to the task base class.
			super(MyCloudDiskActivity.this, $$(R.string.general_loading));
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// 后台开始提交数据
			return HttpRestHelper.submitInviteFriendToServer(
					String.valueOf(editSendToMail.getText()).trim(),
					MyApplication.getInstance(MyCloudDiskActivity.this).getIMClientManager().getLocalUserInfo().getNickname(),
					MyApplication.getInstance(MyCloudDiskActivity.this).getIMClientManager().getLocalUserInfo().getUser_mail(),
					MyApplication.getInstance(MyCloudDiskActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
		}

		@Override
		protected void onPostExecuteImpl(Object dataFromServer)
		{
			// The returned DataFromServer is not inspected, so the success dialog appears whenever
			// the activity is not finishing. The finishing check keeps a dialog from being
			// attached to a closing window.
			if(MyCloudDiskActivity.this != null && !MyCloudDiskActivity.this.isFinishing())
			{
				new AlertDialog.Builder(MyCloudDiskActivity.this)
						.setTitle(R.string.general_tip)
						.setMessage(R.string.sns_invite_friend_form_send_invite_success_message)
						.setNegativeButton(R.string.general_ok, null)
						.show();
			}
		}
	}
	//-------------------------------------------------------------------------------- 内部类定义结束
}
