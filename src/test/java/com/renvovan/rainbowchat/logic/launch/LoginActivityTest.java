package com.renvovan.rainbowchat.logic.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in with account and password, auto-login at the next start, and log out from the "me" tab. */
public class LoginActivityTest extends JobTestBase
{
	private static LoginActivity launchLogin()
	{
		launch();
		next(com.renvovan.rainbowchat.logic.register.WelcomeActivity.class).findViewById(R.id.welcome_loginBtn).performClick();
		return next(LoginActivity.class);
	}

	@Test
	public void loginReachesTheMainScreenOverHttpAndIm()
	{
		Store.User user = newUser("alice", "secret1");
		NavigationActivity main = logIn(user, "secret1");

		assertEquals(user.uid, MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUser_uid());
		assertTrue(ClientCoreSDK.getInstance().isConnectedToServer());
		BottomNavigationView tabs = main.findViewById(R.id.navigation);
		assertEquals(3, tabs.getMenu().size());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStays()
	{
		Store.User user = newUser("bob", "secret2");
		LoginActivity login = launchLogin();
		((TextView) login.findViewById(R.id.login_form_uidEdit)).setText(user.mail);
		((TextView) login.findViewById(R.id.login_form_passwordEdit)).setText("wrong!");
		login.findViewById(R.id.login_form_submigBtn).performClick();

		String error = RuntimeEnvironment.getApplication().getString(R.string.login_form_error_psw_message);
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(MyApplication.getInstance2().getIMClientManager().getLocalUserInfo());
	}

	@Test
	public void nextStartLogsInByItselfAndLogoutReturnsToLogin()
	{
		Store.User user = newUser("carol", "secret3");
		logIn(user, "secret3");
		ClientCoreSDK.getInstance().release();

		launch();
		NavigationActivity main = next(NavigationActivity.class);
		waitFor("IM login", () -> ImServer.isOnline(user.uid));

		((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_system);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		next(LoginActivity.class);
		assertFalse(ClientCoreSDK.getInstance().isConnectedToServer());
		waitFor("the stand-in to see the user offline", () -> !ImServer.isOnline(user.uid));
	}
}
