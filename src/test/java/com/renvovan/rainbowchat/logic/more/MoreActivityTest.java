/*
 * Checks the "me" tab of the main screen: the name, uid and VIP badge, long-press copy of the uid,
 * the message-tone toggle, the update check and the row that leads to each settings screen. Each
 * test logs in a fresh user, brings up the tab with meTab and clicks its views. Results are read
 * from preferences, the clipboard, the latest toast or the latest alert dialog. The update test
 * changes a shared Store field and restores it in a finally block.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The "me" tab: who I am (and my VIP badge), copy my uid, message tone, update check, and the rows to the settings screens. */
public class MoreActivityTest extends SettingsJobTest
{
	@Test
	public void showsNickAndUidAndLongPressCopiesTheUid()
	{
		Store.User mona = newUser("mona", "pw1234");
		// With vip set to "1" the VIP badge button is expected to be visible.
		mona.vip = "1";
		NavigationActivity main = logIn(mona, "pw1234");
		View me = meTab(main);

		assertEquals("mona", text(me, R.id.main_more_settings_currentUserInfoView));
		assertEquals("Chat ID: " + mona.uid, text(me, R.id.main_more_settings_kchatIdView));
		assertEquals(View.VISIBLE, me.findViewById(R.id.btn_govip).getVisibility());
		me.findViewById(R.id.main_more_settings_currentUserBtn).performLongClick();
		// The clipboard is read from the application's system service, the same one the tab writes
		// to.
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(mona.uid, String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()));
		assertEquals(main.getString(R.string.copy_OK), toast());
	}

	@Test
	public void messageToneRowTurnsTheToneOffAndOn()
	{
		NavigationActivity main = logIn(newUser("tony", "pw1234"), "pw1234");
		View me = meTab(main);
		// The current value is read first so the test holds whichever default the tone has.
		boolean was = PreferencesToolkits.isAPPMsgToneOpen(main);

		me.findViewById(R.id.main_more_settings_recordLoginNameBtn).performClick();
		assertEquals(!was, PreferencesToolkits.isAPPMsgToneOpen(main));
		// The toast describes the new state: if the tone was on, the click turns it off and shows
		// the closed hint.
		assertEquals(main.getString(was ? R.string.main_more_msg_tone_closed_hint : R.string.main_more_msg_tone_opend_hint), toast());
		// A second click returns the preference to its starting value so later tests see the same
		// default.
		me.findViewById(R.id.main_more_settings_recordLoginNameBtn).performClick();
		assertEquals(was, PreferencesToolkits.isAPPMsgToneOpen(main));
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheNewVersion()
	{
		NavigationActivity main = logIn(newUser("ursula", "pw1234"), "pw1234");
		View me = meTab(main);
		me.findViewById(R.id.main_more_settings_currentVersionBtn).performClick();
		String latest = main.getString(R.string.main_more_version_check_is_latest);
		// The check answers through a dialog, so the test polls its message instead of reading it
		// once.
		waitFor("the up-to-date message", () -> latest.equals(message()));
		// Closed so it is not left showing when the second check opens its own dialog; the message
		// comparison below still tells the old dialog from the new one.
		dialog().dismiss();

		// latestVersionCode is shared Store state, so the old value is kept and put back in
		// finally even if an assertion fails.
		int was = Store.get().latestVersionCode;
		// A code this high makes the check see a newer version than the installed one, which leads
		// to the offer dialog.
		Store.get().latestVersionCode = 999;
		try
		{
			me.findViewById(R.id.main_more_settings_currentVersionBtn).performClick();
			String offer = main.getString(R.string.login_form_have_latest_version_descrption);
			waitFor("the update offer", () -> offer.equals(message()));
			// A visible positive button is what lets the user accept the update.
			assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		}
		finally { Store.get().latestVersionCode = was; }
	}

	@Test
	public void eachRowOpensItsScreen()
	{
		NavigationActivity main = logIn(newUser("rowan", "pw1234"), "pw1234");
		View me = meTab(main);
		// Each pair is a row id and the screen it opens; the pairs follow what the tab does, not
		// the names of the ids, such as help opening the day-mode screen.
		Object[][] rows = {{R.id.setting, AccountSetting.class}, {R.id.more, AbotMoreAcitivity.class}, {R.id.web, DeviceListActivity.class},
				{R.id.my_cloud, MyCloudDiskActivity.class}, {R.id.more_mall, SettingActivity.class}, {R.id.vip, NoticeActivity.class},
				{R.id.c_service, DataStorageActivity.class}, {R.id.share, SecurityActivity.class}, {R.id.help, DayModeActivity.class},
				{R.id.vpn, VipActivity.class}, {R.id.my_qr, MyQRCodeImageActivity.class}};
		for (Object[] r : rows)
		{
			me.findViewById((Integer) r[0]).performClick();
			// The table stores Object, so the class needs an unchecked cast before it is passed to
			// next.
			@SuppressWarnings("unchecked") Activity screen = next((Class<Activity>) r[1]);
			// The opened screen must not finish straight away during its start.
			assertFalse(screen.isFinishing());
		}
	}
}
