/*
 * Checks the VIP screen without logging in first, then the VIP card with a user logged in. The
 * read-receipt and VPN switches write flags to preferences, the VPN list button opens the VPN
 * screen, and a freshly opened VIP screen shows the stored receipt choice.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.chenzhou.qx.library.PreferencesUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.standin.Store;
import com.v2ray.ang.ui.VpnActivity;

import org.junit.Test;

/** VIP: read receipts and the VPN switch are kept; the VIP card shows who I am. */
public class VipActivityTest extends SettingsJobTest
{
	@Test
	public void readReceiptsAndVpnSwitchesAreKept()
	{
		VipActivity vip = open(VipActivity.class);
		CheckBox hideReceipts = vip.findViewById(R.id.settings_item_read_checkBox);
		// ticking keeps read receipts back, as its label says
		assertEquals("Hide read receipts", hideReceipts.getText().toString());
		hideReceipts.performClick();
		assertTrue(PreferencesUtils.getBoolean(vip, VipActivity.CHAT_READ_SWICHT));
		vip.findViewById(R.id.swicth_vpn).performClick();
		assertTrue(PreferencesUtils.getBoolean(vip, VipActivity.CHAT_VPN_SWICHT));
		vip.findViewById(R.id.check_vpn_list).performClick();
		// Only checks that the VPN screen was started; nothing is read from it.
		next(VpnActivity.class);

		// A new screen reads its state again, which shows the choices were stored and not only
		// held by the first screen.
		VipActivity again = open(VipActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.settings_item_read_checkBox)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.fl_svip).getVisibility());
	}

	@Test
	public void vipCardShowsMyNickAndUid()
	{
		Store.User me = newUser("vic", "pw1234");
		logIn(me, "pw1234");
		open(VipActivity.class).findViewById(R.id.ll_vip).performClick();
		VipContentActivity card = next(VipContentActivity.class);
		assertEquals("vic", text(card, R.id.nickName));
		// The uid text ends with a colon and the uid; any label before it is not checked.
		assertTrue(text(card, R.id.userId).endsWith(":" + me.uid));
	}
}
