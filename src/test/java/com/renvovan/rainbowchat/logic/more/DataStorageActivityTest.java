/*
 * Tests which media download by themselves on mobile data. Ticking images and video in the dialog
 * and confirming must show both names, each followed by a space, on the data storage screen. A
 * freshly opened screen must show the same, so the choice is kept, and the Wi-Fi line stays empty.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.renvovan.rainbowchat.R;

import org.junit.Test;

/** Data and storage: which media download by themselves on mobile data. */
public class DataStorageActivityTest extends SettingsJobTest
{
	@Test
	public void chosenAutoDownloadTypesAreKeptAndSummed()
	{
		DataStorageActivity storage = open(DataStorageActivity.class);
		row(storage, R.string.setting_use_mobile_str).performClick();
		dialog().findViewById(R.id.cb_images).performClick();
		dialog().findViewById(R.id.cb_video).performClick();
		press(DialogInterface.BUTTON_POSITIVE);

		// Each chosen name is followed by one space, so names "A" and "B" give "A B " with the
		// trailing space.
		String both = storage.getString(R.string.arrays__images) + " " + storage.getString(R.string.arrays__video) + " ";
		assertEquals(both, text(storage, R.id.tips_mobileNetInfo));
		assertEquals(both, text(open(DataStorageActivity.class), R.id.tips_mobileNetInfo));
		assertEquals("", text(storage, R.id.tips_wifiInfo));
	}
}
