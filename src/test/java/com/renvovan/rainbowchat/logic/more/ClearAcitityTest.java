/*
 * Tests the storage screen reached from the storage-usage row of DataStorageActivity. Each test
 * writes a 2048-byte file where the screen measures, checks the size label, confirms a clear with
 * the dialog's positive button, then checks the files and labels. After clearing the cache or the
 * attachments the screen is started again, so the fresh instance is fetched with next() before its
 * label is read. The history test sets up a real chat with a Peer first.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Storage: the sizes of the cache and of the received images, clearing each, and clearing the chat history. */
public class ClearAcitityTest extends SettingsJobTest
{
	/**
	 * Clicks the storage-usage row and returns the ClearAcitity that click starts.
	 */
	private static ClearAcitity openFromDataStorage()
	{
		row(open(DataStorageActivity.class), R.string.storage_usage).performClick();
		return next(ClearAcitity.class);
	}

	private static File fill(File dir) throws Exception
	{
		// mkdirs lets the write succeed where the directory is missing, and 2048 zero bytes show
		// as "2.00 KB".
		dir.mkdirs();
		return Files.write(new File(dir, "x.bin").toPath(), new byte[2048]).toFile();
	}

	@Test
	public void clearCacheEmptiesTheCache() throws Exception
	{
		File cached = fill(RuntimeEnvironment.getApplication().getCacheDir());
		ClearAcitity clear = openFromDataStorage();
		assertEquals("2.00 KB", text(clear, R.id.cacheSize));

		row(clear, R.string.clear_cache).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		assertEquals("0.00 B", text(next(ClearAcitity.class), R.id.cacheSize));
	}

	@Test
	public void clearAttachmentsDeletesTheReceivedImages() throws Exception
	{
		// The file goes under .helloApp/img in external storage, which is the place the fileSize
		// label reports.
		File image = fill(new File(Environment.getExternalStorageDirectory(), ".helloApp/img"));
		ClearAcitity clear = openFromDataStorage();
		assertEquals("2.00 KB", text(clear, R.id.fileSize));

		clear.findViewById(R.id.clearAttachmentBGV).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(image.exists());
		// Clearing attachments finishes this screen, and the label is read on the newly started
		// one.
		assertTrue(clear.isFinishing());
		assertEquals("0.00 B", text(next(ClearAcitity.class), R.id.fileSize));
	}

	@Test
	public void clearChatHistoryEmptiesTheChatsAndKeepsTheImages() throws Exception
	{
		File image = fill(new File(Environment.getExternalStorageDirectory(), ".helloApp/img"));
		Store.User me = newUser("cleo", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(me.uid, bob.uid);
		IMClientManager im = MyApplication.getInstance(logIn(me, "pw1234")).getIMClientManager();
		Peer peer = new Peer(bob);
		// A type-3 text from bob puts his chat in the list; the wait checks the alarms provider's
		// index for key 4 and bob.
		peer.send(me.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.uid, me.uid, "hello", Protocal.genFingerPrint(), System.currentTimeMillis(), 0)), 3);
		waitFor("bob's chat in the list", () -> im.getAlarmsProvider().getAlarmIndex(4, bob.uid) >= 0);
		// Closed here because this class has no @After to do it.
		peer.close();

		openFromDataStorage().findViewById(R.id.clearChatRecordsBGV).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// An index of -1 means bob's chat has left the list.
		assertEquals(-1, im.getAlarmsProvider().getAlarmIndex(4, bob.uid));
		assertTrue(im.getMessagesProvider().getMessages(RuntimeEnvironment.getApplication(), bob.uid).getDataList().isEmpty());
		ChatHistoryTable stored = ChatHistoryTable.getInstance(RuntimeEnvironment.getApplication());
		stored.open();
		assertTrue(stored.findHistory(me.uid, bob.uid).isEmpty());
		stored.close();
		// The image written at the start must survive, so clearing history leaves attachments
		// alone.
		assertTrue(image.exists());
	}
}
