/*
 * Checks the message-tone row of the notification screen without logging in: one click flips the
 * stored tone flag, shows a toast naming the new state, and a freshly opened screen reads the
 * flipped value.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;

/** Notifications: the message tone row turns the tone off and on. */
public class NoticeActivityTest extends SettingsJobTest
{
	@Test
	public void toneRowSwitchesTheMessageTone()
	{
		NoticeActivity notice = open(NoticeActivity.class);
		boolean was = PreferencesToolkits.isAPPMsgToneOpen(notice);
		notice.findViewById(R.id.msgNotifyBGV).performClick();
		assertEquals(!was, PreferencesToolkits.isAPPMsgToneOpen(notice));
		// When the tone was on, the click turns it off, so the closed hint is expected, and the
		// opened hint otherwise.
		assertEquals(notice.getString(was ? R.string.main_more_msg_tone_closed_hint : R.string.main_more_msg_tone_opend_hint), toast());
		// Opening a second screen shows the value is stored in preferences, not kept in the first
		// screen.
		assertEquals(!was, PreferencesToolkits.isAPPMsgToneOpen(open(NoticeActivity.class)));
	}
}
