/*
 * Tests login against Store and ImServer. A good login must set the local uid, connect IM and show
 * three bottom tabs. A wrong password shows the error dialog, starts no screen and leaves no local
 * user. The long test covers several steps: a relaunch that logs in by itself, logout from the
 * "me" tab, another account on the same form receiving a friend's type 3 text, and a sign-out
 * caused by a second connection of that account.
 */
package com.renvovan.rainbowchat.logic.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;
import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in with account and password, auto-login at the next start, and log out from the "me" tab. */
public class LoginActivityTest extends JobTestBase
{
	/**
	 * Expects the welcome screen, so it suits a run where the app has not been started yet.
	 */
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
		submit(login, user.mail, "wrong!");
		dialogSaying(R.string.login_form_error_psw_message);
		// Null means the failed submit started no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(MyApplication.getInstance2().getIMClientManager().getLocalUserInfo());
	}

	@Test
	public void nextStartLogsInByItselfAndLogoutReturnsToLogin()
	{
		Store.User user = newUser("carol", "secret3");
		logIn(user, "secret3");
		// release() drops the IM connection, so the online state awaited after launch() must come
		// from the app logging in by itself.
		ClientCoreSDK.getInstance().release();

		launch();
		NavigationActivity main = next(NavigationActivity.class);
		waitFor("IM login", () -> ImServer.isOnline(user.uid));

		((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_system);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
		// The positive button confirms the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		LoginActivity login = next(LoginActivity.class);
		assertFalse(ClientCoreSDK.getInstance().isConnectedToServer());
		waitFor("the stand-in to see the user offline", () -> !ImServer.isOnline(user.uid));

		// in the same run: another account logs in on the form, and a friend's text reaches it
		Store.User dave = newUser("dave", "secret4"), erin = newUser("erin", "secret5");
		Store.get().makeFriends(dave.uid, erin.uid);
		// This logIn overload uses the login screen already open instead of launching again.
		logIn(login, dave, "secret4");
		Peer friend = new Peer(erin);
		// A type 3 message to dave holding a MsgBody5Friend from erin, with a new fingerprint and
		// the current time.
		friend.send(dave.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				erin.uid, dave.uid, "welcome back", Protocal.genFingerPrint(), System.currentTimeMillis(), 0)), 3);
		// The text is looked for among the stored messages of the conversation with erin, not in a
		// view.
		waitFor("erin's text", () -> MyApplication.getInstance2().getIMClientManager().getMessagesProvider()
				.getMessages(main, erin.uid).getDataList().stream().anyMatch(m -> "welcome back".equals(m.getText())));
		friend.close();

		// a login on another device signs dave out; he logs in again on the form and signs it out
		Peer otherDevice = new Peer(dave);
		login = next(LoginActivity.class);
		submit(login, dave.mail, "secret4");
		// The account_hint dialog must be confirmed before the app moves on to the main screen.
		dialogSaying(R.string.account_hint).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(NavigationActivity.class);
		waitFor("IM login again", () -> ClientCoreSDK.getInstance().isConnectedToServer() && ImServer.isOnline(dave.uid));
		otherDevice.close();
	}
}
