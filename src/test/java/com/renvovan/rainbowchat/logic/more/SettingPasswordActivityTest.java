/*
 * Checks changing the login password from the account screen. submit walks from the "me" tab to
 * the account screen and then to the password form, fills the current password once and the new
 * one twice, and submits. The tests wait for the result toast and then read the password held in
 * the Store, which must change only when the current password matches.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change the login password from the account screen; a wrong current password is refused. */
public class SettingPasswordActivityTest extends JobTestBase
{
	private static void submit(Store.User user, String old, String psw)
	{
		// AccountSettingTest.meTab takes the user and gives the "me" tab view; this class does not
		// extend SettingsJobTest, so it borrows the helper there.
		AccountSettingTest.meTab(user).findViewById(R.id.setting).performClick();
		next(AccountSetting.class).findViewById(R.id.setPassword).performClick();
		// The form's first field, etUsername, takes the current password.
		SettingPasswordActivity form = next(SettingPasswordActivity.class);
		((TextView) form.findViewById(R.id.etUsername)).setText(old);
		((TextView) form.findViewById(R.id.etPassword)).setText(psw);
		((TextView) form.findViewById(R.id.etConfirmPassword)).setText(psw);
		// Both new-password fields hold the same text so only the current password decides the
		// result.
		form.findViewById(R.id.btnLogin).performClick();
	}

	private static void waitForToast(int resId)
	{
		// The text is taken from resources so the comparison follows the app's current language.
		String text = RuntimeEnvironment.getApplication().getString(resId);
		// The answer comes back after a request, so the test polls the latest toast until it
		// matches.
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changePassword()
	{
		Store.User user = newUser("rita", "secret7");
		submit(user, "secret7", "better7");
		waitForToast(R.string.user_info_update_success);
		// The user is looked up again by uid so the value read is the one the server stored.
		assertEquals("better7", Store.get().user(user.uid).psw);
	}

	@Test
	public void wrongCurrentPasswordIsRefused()
	{
		Store.User user = newUser("sam", "secret8");
		submit(user, "guess88", "better8");
		waitForToast(R.string.user_info_update_user_psw_old_psw_false);
		// A refused change must leave the stored password as it was.
		assertEquals("secret8", Store.get().user(user.uid).psw);
	}
}
