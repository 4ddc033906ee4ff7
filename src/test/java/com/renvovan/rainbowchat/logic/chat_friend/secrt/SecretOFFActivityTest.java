/*
 * Tests the passcode switch on SecretOFFActivity, reached from SecurityActivity.
 * SharePreferenceUtils holds the local flags and Store holds the code kept on the server. The type
 * helper presses digits on a passcode keyboard, finding each key by its label. The flip helper
 * runs one change of the switch: a tap, the code entered on the verification screen, its result
 * handed back to the switch screen, and a wait for that screen's server check. The first test sets
 * a code from scratch with one mismatched confirmation; the second turns an existing code off and
 * on again.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.more.SecurityActivity;
import com.renvovan.rainbowchat.utils.MD5;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The app-lock passcode: turned on from Security (4 digits twice, MD5 to the server) and off again. */
public class SecretOFFActivityTest extends JobTestBase
{
	/** Presses the digits on a passcode keyboard. */
	static void type(View keyboard, String digits)
	{
		for (char c : digits.toCharArray())
		{
			// Each digit is looked up again by its text inside the keyboard view and the first
			// match is clicked; a digit with no key throws IndexOutOfBoundsException from get(0).
			ArrayList<View> keys = new ArrayList<>();
			keyboard.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
			keys.get(0).performClick();
		}
	}

	@Test
	public void passcodeIsSetFromSecurityAndTheSwitchShowsOn()
	{
		Store.User user = newUser("lena", "pw1234");
		NavigationActivity main = logIn(user, "pw1234");
		SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, new Intent(main, SecurityActivity.class)).setup().get();
		ArrayList<View> row = new ArrayList<>();
		// The Security row is found by its passcode label text anywhere in the window.
		security.getWindow().getDecorView().findViewsWithText(row, security.getString(R.string.passcode_label), View.FIND_VIEWS_WITH_TEXT);
		row.get(0).performClick();
		CheckBox box = next(SecretOFFActivity.class).findViewById(R.id.sms_block_off);
		// The screen asks the server whether a code exists, and "0" from getFirstSafeetyOpen means
		// none, so the tap below leads to setting a code.
		waitFor("the server to say no code is set", () -> "0".equals(SharePreferenceUtils.getFirstSafeetyOpen()));

		box.performClick();
		// The first screen takes the new code, and four digits lead on to the confirmation screen.
		type(next(SecretSetPasswordFirstActivity.class).findViewById(R.id.ly_keyboard), "1234");
		SecretSettingPassword confirm = next(SecretSettingPassword.class);
		// A different confirmation shows the not-same toast and leaves the confirmation screen
		// open for another try.
		type(confirm.findViewById(R.id.ly_keyboard), "1235");
		assertEquals(confirm.getString(R.string.register_form_valid_psw_not_same), ShadowToast.getTextOfLatestToast());
		type(confirm.findViewById(R.id.ly_keyboard), "1234");
		// Store must end up with MD5 of "1234" as the user's securityCode.
		waitFor("the code on the server", () -> MD5.md5("1234").equals(user.securityCode));
		waitFor("the switch on", box::isChecked);
		// A local flag of "1" marks the lock as on.
		assertEquals("1", SharePreferenceUtils.getSafeetyOpen());
	}

	@Test
	public void theRightCodeTurnsThePasscodeOffAndOnAgain()
	{
		Store.User user = newUser("mona", "pw1234");
		// The code already exists on the server and the local flag says on, so the screen's check
		// must report "1" and show the switch checked.
		user.securityCode = MD5.md5("4321");
		NavigationActivity main = logIn(user, "pw1234");
		SharePreferenceUtils.setSafeetyOpen("1");
		ActivityController<SecretOFFActivity> off = Robolectric.buildActivity(SecretOFFActivity.class, new Intent(main, SecretOFFActivity.class)).setup();
		CheckBox box = off.get().findViewById(R.id.sms_block_off);
		waitFor("the server to say a code is set", () -> "1".equals(SharePreferenceUtils.getFirstSafeetyOpen()) && box.isChecked());

		flip(off, box);
		// After turning it off, the switch is unchecked and the local flag is "0".
		assertFalse(box.isChecked());
		assertEquals("0", SharePreferenceUtils.getSafeetyOpen());
		// on again: the code on the server only has to be entered
		flip(off, box);
		assertTrue(box.isChecked());
		assertEquals("1", SharePreferenceUtils.getSafeetyOpen());
	}

	/**
	 * Taps the switch and enters the code 4321 on the screen that asks for it; back on the switch
	 * screen, waits for its server check (on every resume) to end.
	 */
	private static void flip(ActivityController<SecretOFFActivity> off, CheckBox box)
	{
		box.performClick();
		// The switch screen is paused as it would be under the verification screen.
		off.pause();
		SecretVerificationChatPassWrodActivity verify = next(SecretVerificationChatPassWrodActivity.class);
		type(verify.findViewById(R.id.ly_keyboard), "4321");
		waitFor("the check to pass", verify::isFinishing);
		// The verification screen's result code and data are handed to the switch screen through
		// its shadow, as onActivityResult would receive them.
		shadowOf(off.get()).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		off.resume();
		// The switch screen shows a dialog during its check, and the wait ends when the latest
		// dialog is no longer showing.
		waitFor("the server check", () -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
