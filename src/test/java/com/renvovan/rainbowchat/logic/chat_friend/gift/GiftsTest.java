/*
 * Checks gifts in a friend chat opened through VoiceCallTest.chat, which also puts the friend's
 * connection in peer[0]. The test opens the gift popup, picks the first gift and reads the request
 * the friend receives. It then has the friend send a gift message and waits for it to show both in
 * the chat list and as a toast.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallTest;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import android.widget.ListView;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import java.text.MessageFormat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Gifts in a friend chat: ask the friend for one; a gift the friend sends shows. */
public class GiftsTest extends JobTestBase
{
	@Test
	public void askForAGiftAndReceiveOne()
	{
		// The one-slot array lets VoiceCallTest.chat hand back the Peer it creates.
		JobTestBase.Peer[] peer = new JobTestBase.Peer[1];
		FriendChattingActivity chat = VoiceCallTest.chat(peer);

		chat.doShowGiftsToolsPopupWindow();
		GridView[] grid = new GridView[1];
		// Each poll reads the latest popup window again, until its gift grid exists and the grid's
		// adapter has items.
		waitFor("the gifts", () -> (grid[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.chatting_gift_forget_gridview_id)) != null && grid[0].getAdapter().getCount() > 0);
		grid[0].performItemClick(grid[0].getAdapter().getView(0, null, grid[0]), 0, 0);
		// The click on the first gift must send the friend a message whose type and text read "4
		// g001".
		MessageHelper.MsgBody5Friend asked = new Gson().fromJson(peer[0].await(3), MessageHelper.MsgBody5Friend.class);
		assertEquals("4 g001", asked.getTy() + " " + asked.getM());

		// The friend sends "g002" with a last body argument of 3, and the chat list is then
		// scanned for a Message of type 3.
		peer[0].send(VoiceCallTest.me(), new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				peer[0].user.uid, VoiceCallTest.me(), "g002", Protocal.genFingerPrint(), System.currentTimeMillis(), 3)), 3);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		waitFor("the gift in the chat", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof Message && ((Message) list.getAdapter().getItem(i)).getMsgType() == 3)
					return true;
			return false;
		});
		// The expected toast is the received-gift hint, filled with "Cake" and 20 through
		// MessageFormat.
		String hint = MessageFormat.format(chat.getString(R.string.chatting_gift_received_hint), "Cake", 20);
		waitFor("the gift toast", () -> hint.equals(ShadowToast.getTextOfLatestToast()));
		peer[0].close();
	}
}
