/*
 * Shows three radio buttons tied to CODES by index through IDS. onCreate checks the button
 * matching the language now in use, then listens for a new choice.
 */
package com.renvovan.rainbowchat.language;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.language.util.MultiLanguageUtil;
import com.selsatec.android.widget.ActivityRoot;

/**
 * The app's language: follow the system, English or Simplified Chinese. A choice is saved
 * through MultiLanguageUtil (which tells the open screens) and closes this screen.
 */
public class LanguageSettingActivity extends ActivityRoot
{
	/** the language code of each choice ("" follows the system) */
	private static final String[] CODES = {"", "en", "zh"};
	/**
	 * Same order as CODES: IDS[i] is the button for CODES[i], so changing one array without the
	 * other ties a button to the wrong code.
	 */
	private static final int[] IDS = {R.id.language_follow_system, R.id.language_english, R.id.language_chinese};

	public static void launch(Activity activity)
	{
		activity.startActivity(new Intent(activity, LanguageSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_setting);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.language_label);
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// the language in use is checked before the listener is set, so it saves nothing
		String current = MultiLanguageUtil.getInstance().getLanguageName(this);
		// Starts at 1 because every string starts with "", which would match the follow-system
		// entry. When following the system, the button for the device language gets checked: an
		// English device checks English, and a French device checks nothing.
		for (int i = 1; i < CODES.length; i++)
			if (current.startsWith(CODES[i]))
				((RadioButton) findViewById(IDS[i])).setChecked(true);

		((RadioGroup) findViewById(R.id.language_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Finds the index of the checked button and saves its code. An id not in IDS saves
				// nothing, but the screen still closes.
				for (int i = 0; i < IDS.length; i++)
					if (IDS[i] == checkedId)
						MultiLanguageUtil.getInstance().updateLanguage(LanguageSettingActivity.this, CODES[i]);
				finish();
			}
		});
	}
}
