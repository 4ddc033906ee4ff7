/*
 * Builds each passcode view with the Robolectric application context, sets a password and reads
 * which drawable resource each ImageView slot in ly_container was created from. One slot per typed
 * character must show the "on" image and the rest the "off" one. Both views have four slots.
 */
package com.renvovan.widget.password;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvovan.rainbowchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The passcode screens show one filled slot per digit typed. */
@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest
{
	/**
	 * getCreatedFromResId gives the resource id Robolectric recorded when the drawable was loaded,
	 * so the array follows the children in container order.
	 */
	private static int[] slots(ViewGroup view)
	{
		ViewGroup container = view.findViewById(R.id.ly_container);
		int[] res = new int[container.getChildCount()];
		for (int i = 0; i < res.length; i++)
			res[i] = shadowOf(((ImageView) container.getChildAt(i)).getDrawable()).getCreatedFromResId();
		return res;
	}

	@Test
	public void blackViewFillsOneSlotPerDigit()
	{
		PasswordBlackView view = new PasswordBlackView(RuntimeEnvironment.getApplication());
		view.setPassword("12");
		int on = R.drawable.img_psw_bg, off = R.drawable.img_psw_bg_p;
		// Compared as strings so that a failure prints both arrays; "12" fills the first two of
		// four slots.
		assertEquals(java.util.Arrays.toString(new int[]{on, on, off, off}), java.util.Arrays.toString(slots(view)));
		// An empty password must turn every slot back off, so setPassword also clears slots filled
		// before.
		view.setPassword("");
		assertEquals(java.util.Arrays.toString(new int[]{off, off, off, off}), java.util.Arrays.toString(slots(view)));
	}

	@Test
	public void whiteViewFillsOneSlotPerDigit()
	{
		PasswordWhiteView view = new PasswordWhiteView(RuntimeEnvironment.getApplication());
		view.setPassword("123");
		// The white view uses other drawables than the black one; "123" fills three of four slots.
		int on = R.drawable.abc_btn_switch_to_on_mtrl_00001, off = R.drawable.abc_btn_switch_to_on_mtrl_00002;
		assertEquals(java.util.Arrays.toString(new int[]{on, on, on, off}), java.util.Arrays.toString(slots(view)));
	}
}
