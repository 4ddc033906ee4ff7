/*
 * Walks from the "me" tab through the about screen to the device screen and checks what it shows.
 * The expected values come from the Android Build constants, a fixed version string and the user's
 * last login time held in the Store.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.standin.Store;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Devices: "more" → about this device shows this phone, the app version and the last login. */
public class DeviceListActivityTest extends SettingsJobTest
{
	@Test
	public void showsThisDevice()
	{
		Store.User me = newUser("devi", "pw1234");
		NavigationActivity main = logIn(me, "pw1234");
		meTab(main).findViewById(R.id.more).performClick();
		// row finds the visible label text and clicks it or the row that holds it, so this follows
		// the label's wording, not a view id.
		row(next(AbotMoreAcitivity.class), R.string.device).performClick();
		DeviceListActivity device = next(DeviceListActivity.class);

		// startsWith allows extra text after the brand and model.
		assertTrue(text(device, R.id.devic).startsWith(Build.BRAND + " " + Build.MODEL));
		assertEquals(" 1.6.3", text(device, R.id.app_version));
		// The added time must be the device_time label followed by month_day and a 24-hour time,
		// for example 03_14 09:05:07.
		assertTrue(text(device, R.id.device_add_time).matches(device.getString(R.string.device_time) + "\\d\\d_\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// lastLoginTime is a string of epoch milliseconds; formatting it with the same pattern
		// means the screen and the test must use the same time zone and pattern.
		assertEquals(new SimpleDateFormat("MM_dd HH:mm:ss").format(new Date(Long.parseLong(me.lastLoginTime))), text(device, R.id.device_Last_time));
	}
}
