/*
 * Tests SecretVerificationChatPassWrodActivity, the passcode lock. lockedIn stores MD5 of 2468 as
 * the user's server code, logs in and sets the local lock flag. The lock helper builds the lock
 * screen with the check extra. confirmDialog waits for the latest alert and presses its positive
 * button. The tests cover the lock shown after time in the background, a wrong code being refused,
 * logout after four wrong codes, and logout after "forgot".
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import static com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretOFFActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.MD5;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock screen after more than 6 s in the background: right code, wrong code, 4 wrong, forgot. */
public class SecretVerificationChatPassWrodActivityTest extends JobTestBase
{
	/** Logs in with the lock on (code 2468). */
	private static NavigationActivity lockedIn(Store.User user)
	{
		user.securityCode = MD5.md5("2468");
		NavigationActivity main = logIn(user, "pw1234");
		SharePreferenceUtils.setSafeetyOpen("1");
		return main;
	}

	/** The lock screen as MyApplication starts it. */
	private static SecretVerificationChatPassWrodActivity lock(Store.User user)
	{
		return Robolectric.buildActivity(SecretVerificationChatPassWrodActivity.class,
				new Intent(lockedIn(user), SecretVerificationChatPassWrodActivity.class).putExtra("check", true)).setup().get();
	}

	private static void confirmDialog()
	{
		// The latest alert must both exist and be showing before its positive button is pressed.
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theLockShowsAfterTheBackgroundAndOnlyTheRightCodeOpensIt()
	{
		NavigationActivity main = lockedIn(newUser("nina", "pw1234"));
		// home: every shown screen stops; the app's clock is the real one
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Stops every resumed activity through Instrumentation, so that all the app's screens
		// leave the foreground.
		for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
			in.callActivityOnStop(a);
		long left = System.currentTimeMillis();
		// Polls until 6100 ms of wall time have passed, just over the 6 s the class expects before
		// the lock shows.
		waitFor("6 s in the background", () -> System.currentTimeMillis() - left > 6100);
		// Restarting and starting main is the return to the foreground that must bring up the lock
		// screen.
		in.callActivityOnRestart(main);
		in.callActivityOnStart(main);
		SecretVerificationChatPassWrodActivity lock = next(SecretVerificationChatPassWrodActivity.class);
		// The back arrow is hidden on this lock, so only a code opens it.
		assertEquals(View.GONE, lock.findViewById(R.id.iv_back).getVisibility());

		type(lock.findViewById(R.id.ly_keyboard), "1111");
		// A wrong code shows hint_password and the error toast, and the lock stays up for another
		// try.
		waitFor("the error", () -> lock.findViewById(R.id.hint_password).getVisibility() == View.VISIBLE);
		assertEquals(lock.getString(R.string.password_errow), ShadowToast.getTextOfLatestToast());
		type(lock.findViewById(R.id.ly_keyboard), "2468");
		// The right code finishes the lock screen.
		waitFor("the lock to open", lock::isFinishing);
	}

	@Test
	public void fourWrongCodesLogOut()
	{
		SecretVerificationChatPassWrodActivity lock = lock(newUser("olga", "pw1234"));
		for (int i = 1; i <= 4; i++)
		{
			type(lock.findViewById(R.id.ly_keyboard), "1357");
			// Each wrong try must raise SharePreferenceUtils.getNumber by one; tries copies i
			// because the lambda needs an effectively final value.
			int tries = i;
			waitFor("wrong try " + i, () -> SharePreferenceUtils.getNumber() == tries);
		}
		// After the fourth wrong code, a dialog appears, and confirming it leads to LoginActivity
		// with the lock flag reset to "0".
		confirmDialog();
		next(LoginActivity.class);
		assertEquals("0", SharePreferenceUtils.getSafeetyOpen());
	}

	@Test
	public void forgotClearsTheCodeAndLogsOut()
	{
		Store.User user = newUser("pia", "pw1234");
		SecretVerificationChatPassWrodActivity lock = lock(user);
		// Forgot asks for confirmation, then clears the code on the server (securityCode null in
		// Store) and logs out.
		lock.findViewById(R.id.forgot_password).performClick();
		confirmDialog();
		waitFor("the code cleared on the server", () -> user.securityCode == null);
		next(LoginActivity.class);
		assertEquals("0", SharePreferenceUtils.getSafeetyOpen());
	}
}
