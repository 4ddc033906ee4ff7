/*
 * Tests the secret chat screens with users in Store and a Peer for the friend. The find helper
 * looks a message up by text in the chat list, storedRows counts the rows SecretChatHisrtoryTable
 * keeps for two users, and body builds a chat body as JSON. openFromFriendList and send drive the
 * UI. Each test waits for the messages exchanged with the friend's peer, identified by the type
 * numbers passed to Peer.send and Peer.await, before it asserts what the list and table hold.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.dto.MessageUserIDDto;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils.SecretChatHisrtoryTable;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Secret ("burn after reading") chat: send, receive with receipts, burn after reading, delete for me and for both. */
public class SecretChattingActivityTest extends JobTestBase
{
	private static Message find(ListView list, String text)
	{
		// Compares exact text over every adapter item that is a Message and skips other items;
		// null means the message is no longer listed, which the burn checks rely on.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Message && text.equals(((Message) list.getAdapter().getItem(i)).getText()))
				return (Message) list.getAdapter().getItem(i);
		return null;
	}

	private static int storedRows(String me, String friend)
	{
		// The table is opened for this one query and closed in finally, so it is closed even if
		// findHistory throws.
		SecretChatHisrtoryTable t = SecretChatHisrtoryTable.getInstance(RuntimeEnvironment.getApplication());
		t.open();
		try { return t.findHistory(me, friend).size(); } finally { t.close(); }
	}

	private static String body(Store.User from, Store.User to, String text)
	{
		// Builds the friend's message with a new fingerprint and the current time; the last
		// argument is 0 in every secret test.
		return new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				from.uid, to.uid, text, Protocal.genFingerPrint(), System.currentTimeMillis(), 0));
	}

	/** Opens the secret chat with the friend from the friend list in secret mode. */
	private static SecretChattingActivity openFromFriendList(NavigationActivity main)
	{
		// The friend list is built directly and set up through resume; alice's only friend makes a
		// roster of one.
		SecretFindFriendsListActivity friends = Robolectric.buildActivity(SecretFindFriendsListActivity.class, new Intent(main, SecretFindFriendsListActivity.class)).setup().get();
		ListView roster = friends.findViewById(R.id.roster_list_listView);
		waitFor("the roster", () -> roster.getAdapter().getCount() == 1);
		// Clicking the chat area of the only row opens SecretChattingActivity with that friend.
		roster.getAdapter().getView(0, null, roster).findViewById(R.id.roster_list_gotochatFL).performClick();
		return next(SecretChattingActivity.class);
	}

	private static void send(SecretChattingActivity chat, String text)
	{
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText(text);
		// The send button sends what is in the edit box, so the text is set first.
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
	}

	@Test
	public void secretTextGoesToTheFriendAndBurnsOnceRead()
	{
		Store.User alice = newUser("alice", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(alice.uid, bob.uid);
		NavigationActivity main = logIn(alice, "pw1234");
		Peer peer = new Peer(bob);

		SecretChattingActivity chat = openFromFriendList(main);
		send(chat, "for your eyes only");
		// Bob's peer receives the text as type 58; its msgID is reused below as the fingerprint of
		// bob's read notice.
		MessageHelper.MsgBody5Friend got = new Gson().fromJson(peer.await(58), MessageHelper.MsgBody5Friend.class);
		assertEquals("for your eyes only", got.getM());
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		waitFor("the message in the chat", () -> find(list, "for your eyes only") != null);

		// the friend reads it: it burns here 2 s later (instead of 30 s)
		find(list, "for your eyes only").deleteMsgTotalTime = 2;
		// Bob's type 52 notice carries the msgID of the message he received, tying the notice to
		// that message.
		peer.send(alice.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.uid, alice.uid, "read", got.getMsgID(), System.currentTimeMillis(), 0)), 52);
		// The message leaves the list once the burn ends.
		waitFor("the burn countdown", () -> find(list, "for your eyes only") == null);
		peer.close();
	}

	@Test
	public void theFriendsSecretIsListedUnreadThenReadAndBurnt()
	{
		Store.User alice = newUser("alice", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(alice.uid, bob.uid);
		NavigationActivity main = logIn(alice, "pw1234");
		Peer peer = new Peer(bob);
		// The secret arrives while no chat screen is open, so the wait checks that it has been
		// stored as one row for alice and bob.
		peer.send(alice.uid, body(bob, alice, "burn me"), 58);
		waitFor("the secret stored", () -> storedRows(alice.uid, bob.uid) == 1);
		// burns 2 s after reading instead of the 30 s every message gets
		MyApplication.getInstance2().getIMClientManager().getMessagesProvider().getSecretMessages(main, bob.uid).get(0).deleteMsgTotalTime = 2;

		SecretReceiveListActivity inbox = Robolectric.buildActivity(SecretReceiveListActivity.class, new Intent(main, SecretReceiveListActivity.class)).setup().get();
		ListView rows = (ListView) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
		View row = rows.getAdapter().getView(0, null, rows);
		// Before it is opened, row 0 must show bob with an unread count of 1.
		assertEquals("bob", ((TextView) row.findViewById(R.id.main_alarms_list_item_titleView)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.main_alarms_list_item_flagNumView)).getText().toString());
		// Opening bob's row shows the secret and sends the friend two notices: type 61 with the
		// message fingerprint as its payload, then type 63, whose JSON holds the fingerprint as
		// fp_id.
		rows.performItemClick(row, 0, 0);
		SecretChattingActivity chat = next(SecretChattingActivity.class);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		Message secret = find(list, "burn me");
		assertEquals(secret.getFingerPrintOfProtocal(), peer.await(61));
		assertEquals(secret.getFingerPrintOfProtocal(), new Gson().fromJson(peer.await(63), MessageUserIDDto.class).getFp_id());

		// Reading starts the burn; once it ends, the message is gone from both the list and the
		// table.
		waitFor("the burn countdown", () -> find(list, "burn me") == null);
		assertEquals(0, storedRows(alice.uid, bob.uid));
		peer.close();
	}

	/**
	 * Long-press on the message, then "delete" (0) in the menu, or "multiple choice" (1) with its row
	 * checked and the delete button; then the given button of the sheet.
	 */
	private static void delete(SecretChattingActivity chat, ListView list, String text, int menuItem, int button)
	{
		// Finds the position of the item that is the same object find returns, compared by
		// reference.
		int position = 0;
		while (list.getAdapter().getItem(position) != find(list, text))
			position++;
		// The long-click listener is called directly, with a null view, to open the popup menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(menuItem).performClick();
		// Multiple choice puts the list into checking mode, so the row is checked and select_del
		// is pressed to reach the sheet.
		if (menuItem == 1)
		{
			list.setItemChecked(position, true);
			chat.findViewById(R.id.select_del).performClick();
		}
		ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
		// The sheet is taken as the last child added to the window's decor view. The button id
		// picks the action: tv_dialo_del_user deletes for both in the test below, and
		// tv_dialog_del deletes for me only.
		decor.getChildAt(decor.getChildCount() - 1).findViewById(button).performClick();
	}

	@Test
	public void deleteForMeAndForBoth()
	{
		Store.User alice = newUser("alice", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(alice.uid, bob.uid);
		NavigationActivity main = logIn(alice, "pw1234");
		Peer peer = new Peer(bob);
		SecretChattingActivity chat = openFromFriendList(main);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// Bob's message arrives while the chat is open, so it shows in the list.
		peer.send(alice.uid, body(bob, alice, "hi there"), 58);
		waitFor("the friend's message", () -> find(list, "hi there") != null);
		send(chat, "oops");
		// Keeps the fingerprint of "oops" as bob received it, to match it against the deletion
		// notice.
		String fp = new Gson().fromJson(peer.await(58), MessageHelper.MsgBody5Friend.class).getMsgID();
		waitFor("my message", () -> find(list, "oops") != null);

		// Deleting "oops" for both must send bob a type 53 message that names the same
		// fingerprint.
		delete(chat, list, "oops", 1, R.id.tv_dialo_del_user);
		assertEquals(fp, new Gson().fromJson(peer.await(53), MessageHelper.MsgBody5Friend.class).getMsgID());
		// "hi there" is deleted for me only, through the menu's single delete entry.
		delete(chat, list, "hi there", 0, R.id.tv_dialog_del);
		assertNull(find(list, "hi there"));
		assertNull(find(list, "oops"));
		// Both deletions must also have removed the pair's stored history.
		assertEquals(0, storedRows(alice.uid, bob.uid));
		peer.close();
	}
}
