/*
 * Tests chat with a user who is not a friend. Text sent from the temp chat reaches the other
 * user's Peer as a type 43 MsgBody4Guest carrying the sender's uid. The stranger's type 42 reply
 * shows in the list. Sending to a user who is already a friend is refused with a toast, and the
 * text does not show in the chat. Uses GroupChattingActivityTest.shows() to scan the list.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivityTest;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;

/** Chat with a stranger: text reaches the stranger, the stranger's text shows. */
public class TempChattingActivityTest extends JobTestBase
{
	@Test
	public void textTravelsBothWays()
	{
		Store.User alice = newUser("alice", "pw1234"), dave = newUser("dave", "pw1234");
		NavigationActivity main = logIn(alice, "pw1234");
		// No friendship is made between alice and dave, which is what keeps this a stranger chat.
		Peer peer = new Peer(dave);

		TempChattingActivity chat = Robolectric.buildActivity(TempChattingActivity.class, IntentFactory.createTempChatIntent(main, dave.uid, "dave")).setup().get();
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("hello dave");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		MsgBody4Guest got = new Gson().fromJson(peer.await(43), MsgBody4Guest.class);
		// f is the sender's uid and m the text, compared as one string so a mismatch shows both.
		assertEquals(alice.uid + " hello dave", got.getF() + " " + got.getM());

		// The reply goes to "0" in a MsgBody4Guest built with dave as sender and alice as
		// receiver.
		peer.send("0", new Gson().toJson(MsgBody4Guest.constructGuestChatMsgBody(0, dave.uid, "dave", alice.uid, "hi stranger")), 42);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		waitFor("the stranger's text in the chat", () -> GroupChattingActivityTest.shows(list, "hi stranger"));
		peer.close();
	}

	@Test
	public void aFriendIsNoStranger()
	{
		Store.User alice = newUser("alice", "pw1234"), erin = newUser("erin", "pw1234");
		// Making them friends is the only setup difference from the first test and is what brings
		// the refusal.
		Store.get().makeFriends(alice.uid, erin.uid);
		NavigationActivity main = logIn(alice, "pw1234");

		TempChattingActivity chat = Robolectric.buildActivity(TempChattingActivity.class, IntentFactory.createTempChatIntent(main, erin.uid, "erin")).setup().get();
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("hello erin");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		// The resource is a MessageFormat pattern, filled here with the name "erin".
		String refused = MessageFormat.format(chat.getString(R.string.temp_chat_has_already_be_friend), "erin");
		waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// Checked once the toast has shown: the refused text must not be in the list.
		assertFalse(GroupChattingActivityTest.shows(chat.findViewById(R.id.chatting_list_view_listView), "hello erin"));
	}
}
