/*
 * Tests the viewer for a received file whose bytes are held in Store. open() builds the viewer for
 * a name, the received-files folder, a name-based md5 value and a length, and keeps its action
 * button. The button text shows the state. One test downloads 1 MiB, pauses, waits for the local
 * file to stop growing, resumes and compares every byte. The other asks for a file Store lacks and
 * expects the failure hint with the button back at its start text.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The file viewer of a received file: download, pause and resume, and a file the server lacks. */
public class BigFileViewerActivityTest extends JobTestBase
{
	/**
	 * Set by open(); each test calls open() before using viewer or opr.
	 */
	private BigFileViewerActivity viewer;
	private Button opr;

	private void open(String name, long length)
	{
		viewer = Robolectric.buildActivity(BigFileViewerActivity.class, IntentFactory.createBigFileViewerIntent(RuntimeEnvironment.getApplication(),
				name, ReceivedFileHelper.getReceivedFileSavedDirHasSlash(), "md5-" + name, length, true)).setup().get();
		opr = viewer.findViewById(R.id.big_file_viewer_activity_oprBtn);
	}

	private String shown(int text)
	{
		return viewer.getString(text);
	}

	@Test
	public void pauseKeepsThePartAndResumeFinishes() throws Exception
	{
		// 1 << 20 is 1,048,576 bytes. The fixed seed 7 gives the same content on every run.
		byte[] data = new byte[1 << 20];
		new Random(7).nextBytes(data);
		Store.get().putFile("bigfile", "big.bin", data);
		File local = new File(ReceivedFileHelper.getReceivedFileSavedDirHasSlash(), "big.bin");
		open("big.bin", data.length);
		assertEquals(shown(R.string.download_file), opr.getText().toString());

		opr.performClick();
		// A second click straight after the first pauses the download, and the button then offers
		// to continue.
		opr.performClick();
		assertEquals(shown(R.string.continue_downloading), opr.getText().toString());
		long[] last = {-1};
		// The lambda stores the new length and compares it to the previous one. It is true only
		// when two polls in a row see the same size, and the start value -1 makes the first poll
		// fail.
		waitFor("the download to stop", () -> last[0] == (last[0] = local.length()));

		opr.performClick();
		// Once the rest has arrived the button offers to open the file, and the local copy must
		// equal data byte for byte.
		waitFor("the rest of the file", () -> opr.getText().toString().equals(shown(R.string.open_files)));
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void fileMissingOnTheServer()
	{
		// Store holds no file named gone.bin.
		open("gone.bin", 100);
		opr.performClick();
		TextView hint = viewer.findViewById(R.id.big_file_viewer_activity_hintView);
		waitFor("the failure", () -> hint.getText().toString().equals(shown(R.string.file_download)));
		assertEquals(shown(R.string.download_file), opr.getText().toString());
	}
}
