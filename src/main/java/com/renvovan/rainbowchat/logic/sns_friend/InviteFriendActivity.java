/*
 * Fills the mail field from the intent and checks on send that it is not blank. It then runs
 * SendInviteMail, which in the background submits the trimmed address with the local user's
 * nickname, mail and uid through HttpRestHelper, and afterwards shows a tip dialog. Loading on
 * create is turned off, so the base class's queryData and refreshToView do nothing here.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;

/**
 * Invites someone who is not a user yet: the server mails the address an invitation from the
 * local user. Opened with the address to invite filled in (createInviteFriendIntent).
 */
public class InviteFriendActivity extends DataLoadableActivity
{
	private String sendToMailForInit = null;
	private EditText editSendToMail = null;

	@Override
	protected void initDataFromIntent()
	{
		// Null when the intent carries no address; initViews then leaves the field as the layout
		// made it.
		sendToMailForInit = IntentFactory.parseInviteFriendIntent(getIntent());
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.sns_invite_friend_form_titleBar;
		setContentView(R.layout.sns_invite_friend_form);
		setTitle(R.string.sns_invite_friend_form_title);
		editSendToMail = (EditText) findViewById(R.id.sns_invite_friend_form_mailEdit);
		if (sendToMailForInit != null)
			editSendToMail.setText(sendToMailForInit);
		// nothing to load: the invitation is sent from the button
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.sns_invite_friend_form_sendBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Blank input marks the field with an error and returns before any task starts, so
				// no request is made.
				if (CommonUtils.isStringEmpty(String.valueOf(editSendToMail.getText()), true))
				{
					editSendToMail.setError($$(R.string.sns_find_firend_form_check_text_empty));
					return;
				}
				// Each click starts a new task. The task reads the field again in the background,
				// so it sends whatever the field holds at that moment.
				new SendInviteMail().execute();
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Returns null: this screen loads nothing, and the send button makes its own request.
		return null;
	}

	@Override
	protected void refreshToView(Object result)
	{
	}

	private class SendInviteMail extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		public SendInviteMail()
		{
			super(InviteFriendActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// The sender's nickname, mail and uid come from the logged-in user held by the IM
			// client manager.
			RosterElementEntity me = MyApplication.getInstance(InviteFriendActivity.this).getIMClientManager().getLocalUserInfo();
			return HttpRestHelper.submitInviteFriendToServer(String.valueOf(editSendToMail.getText()).trim()
					, me.getNickname(), me.getUser_mail(), me.getUser_uid());
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// The tip dialog is built the same way whatever the server returned, and its OK button
			// has no listener, so it only closes the dialog.
			new AlertDialog.Builder(InviteFriendActivity.this)
					.setTitle(R.string.general_tip)
					.setMessage(R.string.sns_invite_friend_form_send_invite_success_message)
					.setPositiveButton(R.string.general_ok, null)
					.show();
		}
	}
}
