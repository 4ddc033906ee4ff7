/*
 * Tests the storage screen opened from data and storage. A 2048-byte file in the cache, or in the
 * received-images folder, shows as "2.00 KB". Confirming the clear deletes it, and a reopened
 * screen shows "0.00 B". Uses SettingsJobTest's open, row, text and press helpers.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import com.renvovan.rainbowchat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Storage: the sizes of the cache and of the received images, and clearing each. */
public class ClearAcitityTest extends SettingsJobTest
{
	private static ClearAcitity openFromDataStorage()
	{
		// The row is found by its string resource, and clicking it opens the storage screen.
		row(open(DataStorageActivity.class), R.string.storage_usage).performClick();
		return next(ClearAcitity.class);
	}

	private static File fill(File dir) throws Exception
	{
		dir.mkdirs();
		// mkdirs first because the images folder may not exist yet. The file holds 2048 zero
		// bytes.
		return Files.write(new File(dir, "x.bin").toPath(), new byte[2048]).toFile();
	}

	@Test
	public void clearCacheEmptiesTheCache() throws Exception
	{
		File cached = fill(RuntimeEnvironment.getApplication().getCacheDir());
		ClearAcitity clear = openFromDataStorage();
		// 2048 bytes are shown as "2.00 KB", with two decimals.
		assertEquals("2.00 KB", text(clear, R.id.cacheSize));

		row(clear, R.string.clear_cache).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		// After the cache is cleared a new storage screen opens, and next() picks it up to read
		// the new size.
		assertEquals("0.00 B", text(next(ClearAcitity.class), R.id.cacheSize));
	}

	@Test
	public void clearAttachmentsDeletesTheReceivedImages() throws Exception
	{
		File image = fill(new File(Environment.getExternalStorageDirectory(), ".helloApp/img"));
		ClearAcitity clear = openFromDataStorage();
		assertEquals("2.00 KB", text(clear, R.id.fileSize));

		clear.findViewById(R.id.clearAttachmentBGV).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(image.exists());
		// Clearing attachments finishes this screen; the new one must show "0.00 B".
		assertTrue(clear.isFinishing());
		assertEquals("0.00 B", text(next(ClearAcitity.class), R.id.fileSize));
	}
}
