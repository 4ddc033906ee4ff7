/*
 * Tests the privacy and security screen. The file and message destroy time lives in the user's
 * destroy map in the Store, while the chat-data delete days and the screenshot block are kept in
 * preferences. A choice made in a dialog starts the screen again, and the new instance is fetched
 * with next(). assertNotStartedAgain then drains the queue of started activities to show that no
 * extra restart followed.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;

import com.chenzhou.qx.library.PreferencesUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Privacy and security: file/message destroy time kept by the server, chat-data delete days and screenshot block kept on the phone. */
public class SecurityActivityTest extends SettingsJobTest
{
	private static void assertNotStartedAgain()
	{
		// Pops every started intent still queued, and none may target SecurityActivity.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			assertNotEquals(new ComponentName(RuntimeEnvironment.getApplication(), SecurityActivity.class), started.getComponent());
	}

	@Test
	public void destroyTimeLoadsFromTheServerAndAChoiceIsStoredThere()
	{
		Store.User me = newUser("sam", "pw1234");
		// Presetting sevendays to "1" makes the screen show R.string.day2 once it has loaded.
		me.destroy.put("sevendays", "1");
		logIn(me, "pw1234");
		SecurityActivity security = open(SecurityActivity.class);
		String seven = security.getString(R.string.day2), hour = security.getString(R.string.hour1);
		waitFor("the stored time", () -> seven.equals(text(security, R.id.content)));

		row(security, R.string.file_destroy_label).performClick();
		// Choosing one hour sets oneHour to "1" and resets sevendays to "0" in the store.
		dialog().findViewById(R.id.rb_one_hour).performClick();
		SecurityActivity again = next(SecurityActivity.class);
		assertEquals("1", me.destroy.get("oneHour"));
		assertEquals("0", me.destroy.get("sevendays"));
		waitFor("the new time", () -> hour.equals(text(again, R.id.content)));
		// the old choice, unchecked by the group, neither submits nor restarts the screen again
		waitFor("the requests to finish", () -> !busy());
		assertNotStartedAgain();
	}

	@Test
	public void chatDataDeleteDaysAreKeptOnThePhone()
	{
		logIn(newUser("dora", "pw1234"), "pw1234");
		SecurityActivity security = open(SecurityActivity.class);
		row(security, R.string.destruction_time).performClick();
		// Checking cb_video stores "7" under GET_TYPE_CHAT_DATE and shows it after the restart.
		dialog().findViewById(R.id.cb_video).performClick();

		SecurityActivity again = next(SecurityActivity.class);
		assertEquals("7", PreferencesUtils.getString(again, SecurityActivity.GET_TYPE_CHAT_DATE));
		assertEquals("7", text(again, R.id.delete_time));
		// another choice unchecks the stored one; the screen restarts once
		row(again, R.string.destruction_time).performClick();
		// cb_sound replaces the stored choice with "3".
		dialog().findViewById(R.id.cb_sound).performClick();
		assertEquals("3", text(next(SecurityActivity.class), R.id.delete_time));
		assertNotStartedAgain();
	}

	@Test
	public void screenshotBlockIsKeptOnThePhone()
	{
		logIn(newUser("shay", "pw1234"), "pw1234");
		SecurityActivity security = open(SecurityActivity.class);
		// The current value is read first, so the test holds for whichever default the preference
		// has.
		boolean was = PreferencesUtils.getBoolean(security, "screenShot");
		security.findViewById(R.id.switch_screenCapture).performClick();
		assertEquals(!was, PreferencesUtils.getBoolean(security, "screenShot"));
		// A newly opened screen reads the preference back into the switch's checked state.
		assertEquals(!was, ((CheckBox) open(SecurityActivity.class).findViewById(R.id.switch_screenCapture)).isChecked());
	}
}
