package com.renvovan.rainbowchat.logic.chat_friend;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Chat one to one: text goes to the friend and the friend's text shows in the chat. */
public class FriendChattingActivityTest extends JobTestBase
{
	private static boolean shows(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Message && text.equals(((Message) list.getAdapter().getItem(i)).getText()))
				return true;
		return false;
	}

	@Test
	public void textTravelsBothWays()
	{
		Store.User alice = newUser("alice", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(alice.uid, bob.uid);
		NavigationActivity main = logIn(alice, "pw1234");
		Peer peer = new Peer(bob);

		FriendChattingActivity chat = Robolectric.buildActivity(FriendChattingActivity.class, IntentFactory.createChatIntent(main, bob.uid)).setup().get();
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("hello bob");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		MessageHelper.MsgBody5Friend got = new Gson().fromJson(peer.await(3), MessageHelper.MsgBody5Friend.class);
		assertEquals("hello bob", got.getM());

		peer.send(alice.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.uid, alice.uid, "hi alice", Protocal.genFingerPrint(), System.currentTimeMillis(), 0)), 3);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		waitFor("the reply in the chat", () -> shows(list, "hi alice"));
		peer.close();
	}
}
