/*
 * Shows the local user's uid as an invite code, with a back button and a copy button. The code is
 * read once in onCreate and reused by the copy listener.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;

/**
 * My invite code: my user id, which others search for to add me (FindFriendFormActivity). It
 * can be copied to share.
 */
public class InviteCodeActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.invite_code_title);
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Precondition: local user info must exist when this screen opens, because getUser_uid is
		// called on it directly.
		final String code = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid();
		((TextView) findViewById(R.id.invite_code_view)).setText(code);
		findViewById(R.id.invite_code_copyBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies exactly the code that is shown, and a confirmation toast follows each
				// copy.
				ToolKits.copyTextToClipborad(InviteCodeActivity.this, code);
				WidgetUtils.showToast(InviteCodeActivity.this, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);
			}
		});
	}
}
