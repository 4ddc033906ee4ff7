/*
 * Shows a form with subject and message fields. Its send button hands both texts to an installed
 * mail app through a mailto intent addressed to the fixed official address, then closes the
 * screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;

/**
 * "Contact us" (AboutActivity): the user writes a subject and a message, which go to the
 * official address (MyApplication.RBCHAT_OFFICAL_MAIL) through the phone's mail app.
 */
public class SendMailActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_mail);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.main_about_mail);
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Both fields are final so the send listener below can read their current text each time
		// it fires.
		final EditText subject = (EditText) findViewById(R.id.send_mail_subjectEdit);
		final EditText content = (EditText) findViewById(R.id.send_mail_contentEdit);
		findViewById(R.id.send_mail_sendBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A message of only whitespace counts as empty: the field shows an error and
				// nothing is sent. The subject may stay blank.
				if (content.getText().toString().trim().length() <= 0)
				{
					content.setError($$(R.string.send_mail_content_empty));
					return;
				}
				// ACTION_SENDTO with a mailto URI is answered only by apps that handle mail. The
				// recipient comes from the URI, while subject and body go as extras, untrimmed.
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MyApplication.RBCHAT_OFFICAL_MAIL))
						.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString())
						.putExtra(Intent.EXTRA_TEXT, content.getText().toString());
				try
				{
					// The screen closes only after a mail app was found. With none installed,
					// startActivity throws, so the user stays here with the text kept and sees a
					// warning toast.
					startActivity(it);
					finish();
				}
				catch (ActivityNotFoundException e)
				{
					WidgetUtils.showToast(SendMailActivity.this, R.string.send_mail_no_app, WidgetUtils.ToastType.WARN);
				}
			}
		});
	}
}
