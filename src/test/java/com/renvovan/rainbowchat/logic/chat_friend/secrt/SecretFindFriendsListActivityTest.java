/*
 * Tests forwarding from a normal friend chat through SecretFindFriendsListActivity.
 * forwardBobsMessage creates alice with friends bob and carol and opens her chat with bob. It has
 * bob send one message, forwards that message from its long-press sheet and returns the picker
 * once its roster shows both friends. The fields bob, carol, roster and chat keep what the tests
 * and closePeers use afterwards. tap picks a friend's row, got reads what a friend's peer
 * receives, and closePeers closes both connections after every test.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Forwarding a message of a normal chat to friends picked in the friend list ("friend_chat" mode). */
public class SecretFindFriendsListActivityTest extends JobTestBase
{
	private Peer bob, carol;
	private ListView roster;
	/**
	 * The controller is kept, not just the activity, so the test can pause the chat and resume it
	 * later.
	 */
	private ActivityController<FriendChattingActivity> chat;

	/** Bob's message in alice's chat with him, forwarded from its message sheet: the list to pick from. */
	private SecretFindFriendsListActivity forwardBobsMessage()
	{
		Store.User alice = newUser("alice", "pw1234"), b = newUser("bob", "pw1234"), c = newUser("carol", "pw1234");
		Store.get().makeFriends(alice.uid, b.uid);
		Store.get().makeFriends(alice.uid, c.uid);
		NavigationActivity main = logIn(alice, "pw1234");
		bob = new Peer(b);
		carol = new Peer(c);
		// The chat is built directly from a chat intent for bob, without going through the tabs.
		chat = Robolectric.buildActivity(FriendChattingActivity.class, IntentFactory.createChatIntent(main, bob.user.uid)).setup();
		bob.send(alice.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.user.uid, alice.uid, "look at this", Protocal.genFingerPrint(), System.currentTimeMillis(), 0)), 3);
		ListView list = chat.get().findViewById(R.id.chatting_list_view_listView);
		// A count of 1 means bob's message is the only item listed.
		waitFor("bob's message", () -> list.getAdapter().getCount() == 1);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ViewGroup decor = (ViewGroup) chat.get().getWindow().getDecorView();
		// The message sheet is the last child of the chat's decor view, and its forward button
		// opens the picker.
		decor.getChildAt(decor.getChildCount() - 1).findViewById(R.id.forward).performClick();
		// The chat is paused as it would be under the picker, so that resume later brings it back
		// through the normal lifecycle.
		chat.pause();
		SecretFindFriendsListActivity friends = next(SecretFindFriendsListActivity.class);
		roster = friends.findViewById(R.id.roster_list_listView);
		// Two rows, bob and carol, in an order the test does not assume.
		waitFor("the roster", () -> roster.getAdapter().getCount() == 2);
		return friends;
	}

	private void tap(Peer friend)
	{
		// The roster order is not fixed, so the friend's row is 0 if item 0 has their uid and 1
		// otherwise.
		int i = friend.user.uid.equals(((RosterElementEntity) roster.getAdapter().getItem(0)).getUser_uid()) ? 0 : 1;
		roster.getAdapter().getView(i, null, roster).findViewById(R.id.roster_list_gotochatFL).performClick();
	}

	private static String got(Peer friend)
	{
		// Blocks for a type 3 message at the friend's peer and returns its text.
		return new Gson().fromJson(friend.await(3), MessageHelper.MsgBody5Friend.class).getM();
	}

	@After
	public void closePeers()
	{
		// Both peers are created in forwardBobsMessage, which every test calls first, so both are
		// set when this runs.
		bob.close();
		carol.close();
	}

	@Test
	public void aMessageIsForwardedToTheFriendPicked()
	{
		forwardBobsMessage();
		tap(carol);
		// A single pick opens the chat with carol.
		next(FriendChattingActivity.class);
		assertEquals("look at this", got(carol));

		// Back to bob's chat: what is sent there goes to bob
		chat.resume();
		((EditText) chat.get().findViewById(R.id.chatting_list_view_msgEdit)).setText("are you there, bob?");
		// The message must reach bob even though carol's chat was the last one opened.
		chat.get().findViewById(R.id.chatting_list_view_sendBtn).performClick();
		assertEquals("are you there, bob?", got(bob));
	}

	@Test
	public void multipleChoiceForwardsToEveryFriendChecked()
	{
		SecretFindFriendsListActivity friends = forwardBobsMessage();
		// The title's right button first switches the picker to multiple choice; after both rows
		// are tapped, the same button sends to every friend checked.
		friends.getCustomeTitleBar().getRightGeneralButton().performClick();
		tap(bob);
		tap(carol);
		friends.getCustomeTitleBar().getRightGeneralButton().performClick();
		assertEquals("look at this", got(bob));
		assertEquals("look at this", got(carol));
	}
}
