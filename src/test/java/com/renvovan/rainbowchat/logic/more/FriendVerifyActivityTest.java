/*
 * Checks that the friend-verification screen loads its switch states from the server and writes
 * each toggle back. Each test presets values in the user's verify map before logging in, waits
 * until no progress dialog is showing and the switches reflect the load, then clicks and reads the
 * map again. The second test checks the locked state that all_refuse "0" produces.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import com.renvovan.rainbowchat.R;
import com.renvovan.standin.Store;

import org.junit.Test;

/** How people can add me: the server's settings show as switches and each toggle is saved there. */
public class FriendVerifyActivityTest extends SettingsJobTest
{
	/**
	 * Casts to CheckBox, so the id must belong to a CheckBox or the cast fails.
	 */
	private static boolean on(FriendVerifyActivity a, int id)
	{
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void settingsLoadFromTheServerAndEachToggleIsSaved()
	{
		Store.User me = newUser("vera", "pw1234");
		// Preset so the mail switch must load unchecked, which tells a loaded state apart from the
		// default one.
		me.verify.put("mail", "0");
		logIn(me, "pw1234");
		row(open(SecurityActivity.class), R.string.add_way_settings).performClick();
		FriendVerifyActivity verify = next(FriendVerifyActivity.class);
		// Two switches that load checked show the request has finished and been applied, not just
		// the layout.
		waitFor("the stored settings", () -> !busy() && on(verify, R.id.switch_ant_number) && on(verify, R.id.switch_add_me_way));
		assertFalse(on(verify, R.id.switch_mail));

		verify.findViewById(R.id.switch_mail).performClick();
		waitFor("the save", () -> !busy());
		assertEquals("1", me.verify.get("mail"));
		verify.findViewById(R.id.switch_add_me_way).performClick();
		// Turning the add-me switch off causes more than one save, so the test waits until the
		// server map holds all_refuse "0" and then finds the QR-code switch cleared.
		waitFor("the saves", () -> !busy() && "0".equals(me.verify.get("all_refuse")));
		assertFalse(on(verify, R.id.switch_qrcode));
	}

	@Test
	public void refusingEveryoneLocksTheOtherSwitches()
	{
		Store.User me = newUser("ivy", "pw1234");
		me.verify.put("all_refuse", "0");
		logIn(me, "pw1234");
		FriendVerifyActivity verify = open(FriendVerifyActivity.class);
		// The mail switch stops being clickable only once the stored all_refuse value has been
		// applied.
		waitFor("the stored settings", () -> !busy() && !verify.findViewById(R.id.switch_mail).isClickable());
		assertFalse(on(verify, R.id.switch_add_me_way));
		assertFalse(on(verify, R.id.switch_ant_number));
	}
}
