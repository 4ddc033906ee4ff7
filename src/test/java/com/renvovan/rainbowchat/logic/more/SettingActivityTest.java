/*
 * Checks the general settings screen without logging in. The text-size dialog works as a two-way
 * choice kept under large_DATA in preferences, and it shows the stored choice when opened again.
 * The language row opens the language screen, where a choice is stored and that screen closes.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.chenzhou.qx.library.PreferencesUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.language.LanguageSettingActivity;
import com.renvovan.rainbowchat.language.util.MultiLanguageUtil;

import org.junit.Test;

/** General settings: chat text size and the app's language. */
public class SettingActivityTest extends SettingsJobTest
{
	@Test
	public void chosenTextSizeIsKeptAndShownNextTime()
	{
		SettingActivity setting = open(SettingActivity.class);
		row(setting, R.string.chat_text_size).performClick();
		// Choosing cb_video in the size dialog sets large_DATA to true straight away, with no
		// confirm button.
		dialog().findViewById(R.id.cb_video).performClick();
		assertTrue(PreferencesUtils.getBoolean(setting, SettingActivity.large_DATA));
		// Choosing cb_images clears cb_video and sets large_DATA back to false, so the two boxes
		// act as one choice.
		dialog().findViewById(R.id.cb_images).performClick();
		assertFalse(((CheckBox) dialog().findViewById(R.id.cb_video)).isChecked());
		assertFalse(PreferencesUtils.getBoolean(setting, SettingActivity.large_DATA));

		row(setting, R.string.chat_text_size).performClick();
		// Reopening the dialog must check the box that matches the stored value.
		assertTrue(((CheckBox) dialog().findViewById(R.id.cb_images)).isChecked());
	}

	@Test
	public void languageRowOpensTheChoiceAndKeepsIt()
	{
		SettingActivity setting = open(SettingActivity.class);
		row(setting, R.string.language_label).performClick();
		LanguageSettingActivity language = next(LanguageSettingActivity.class);
		language.findViewById(R.id.language_chinese).performClick();
		// The stored language is read back through the same helper the app uses, which gives the
		// code "zh" for the Chinese choice.
		assertEquals("zh", MultiLanguageUtil.getInstance().getLanguageName(setting));
		assertTrue(language.isFinishing());
	}
}
