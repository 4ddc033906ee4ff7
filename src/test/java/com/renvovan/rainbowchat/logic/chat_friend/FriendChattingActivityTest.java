/*
 * Drives the one-to-one chat screen under Robolectric, with bob's side played by a Peer
 * connection. Each test first calls friends() to create both users, make them friends, log alice
 * in and connect bob, then usually calls open() to launch the chat; closePeer shuts the connection
 * after each test. bob's messages go out through peer.send with a Gson body built by body(). What
 * alice's app sends is read back with peer.await by message type. Rows are looked up by their text
 * in the list adapter, and the message sheet is worked by press() followed by tap().
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chenzhou.qx.library.PreferencesUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Chat one to one with a friend (bob, the peer): sending, receipts and what the message sheet does. */
public class FriendChattingActivityTest extends JobTestBase
{
	private Store.User alice, bob;
	private NavigationActivity main;
	private Peer peer;
	private FriendChattingActivity chat;
	/**
	 * Stays null until open() runs, and fromBob uses that to choose where it looks for an arrived
	 * text.
	 */
	private ListView list;

	/** alice and bob are friends, alice is logged in and bob is online. */
	private void friends()
	{
		alice = newUser("alice", "pw1234");
		bob = newUser("bob", "pw1234");
		Store.get().makeFriends(alice.uid, bob.uid);
		main = logIn(alice, "pw1234");
		// The Peer is built after alice logs in, and closePeer closes it once each test ends.
		peer = new Peer(bob);
	}

	/**
	 * JUnit makes a new instance for each test, so peer is null in any test that never called
	 * friends().
	 */
	@After
	public void closePeer()
	{
		if (peer != null)
			peer.close();
	}

	private void open()
	{
		// setup() runs the activity through its start-up calls so its views exist; the intent
		// carries bob's uid as the partner.
		chat = Robolectric.buildActivity(FriendChattingActivity.class, IntentFactory.createChatIntent(main, bob.uid)).setup().get();
		list = chat.findViewById(R.id.chatting_list_view_listView);
	}

	private static String body(Store.User from, Store.User to, String text, String msgID, int ty)
	{
		// The tests pass ty 0 for ordinary texts and ty 9 for the screenshot notice, and the
		// current time is stamped in.
		return new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(from.uid, to.uid, text, msgID, System.currentTimeMillis(), ty));
	}

	private static MessageHelper.MsgBody5Friend parse(String data)
	{
		return new Gson().fromJson(data, MessageHelper.MsgBody5Friend.class);
	}

	/** bob's text arrives in alice's app (shown, when the chat is open). */
	private void fromBob(String text)
	{
		// Every incoming text gets a fresh fingerprint as its msgID and goes out as type 3, the
		// same type send() awaits for alice's outgoing texts.
		peer.send(alice.uid, body(bob, alice, text, Protocal.genFingerPrint(), 0), 3);
		// Before open(), list is null, so the wait checks the messages provider's stored list for
		// bob instead of the adapter.
		waitFor("\"" + text + "\" from bob", () -> list != null ? position(text) >= 0
				: MyApplication.getInstance(main).getIMClientManager().getMessagesProvider().getMessages(main, bob.uid).getDataList()
						.stream().anyMatch(m -> text.equals(m.getText())));
	}

	private int position(String text)
	{
		// Linear scan that returns the first matching row, so a repeated text resolves to its
		// earliest row; returns -1 when the text is absent.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(((Message) list.getAdapter().getItem(i)).getText()))
				return i;
		return -1;
	}

	private Message shown(String text)
	{
		// Returns null for a missing text, which the delete tests use to prove a row is gone.
		return position(text) < 0 ? null : (Message) list.getAdapter().getItem(position(text));
	}

	/** Types and sends text; gives what bob got. */
	private MessageHelper.MsgBody5Friend send(String text)
	{
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText(text);
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		// The body comes from what bob actually received, and the wait below then makes sure the
		// local row also appeared.
		MessageHelper.MsgBody5Friend got = parse(peer.await(3));
		waitFor("\"" + text + "\" in the chat", () -> position(text) >= 0);
		return got;
	}

	/** Long-press on the row: opens the message sheet. */
	private void press(String text)
	{
		// The listener is called directly with a null view, and the row index is passed as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(text), position(text));
	}

	/** Lets sheets finish showing or closing, then clicks the view. */
	private void tap(int id)
	{
		// Idling a second before and after the click lets sheets finish opening or closing and
		// lets posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		chat.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String clipboard()
	{
		// Takes the first item of the primary clip, so a copy must already have put one there.
		return chat.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void textTravelsBothWays()
	{
		friends();
		open();
		assertEquals("hello bob", send("hello bob").getM());
		fromBob("hi alice");
	}

	/** A chat with someone who is no longer a friend says so and closes. */
	@Test
	public void chatWithAFormerFriendSaysSoAndCloses()
	{
		friends();
		// bob deletes alice: the server drops the friendship and tells her (as its HTTP job does)
		Store.get().unfriend(alice.uid, bob.uid);
		// A type-70 push naming bob; the roster wait below ensures the removal has landed before
		// the chat opens.
		ImServer.push(alice.uid, bob.uid, 70, "{\"friendUid\":\"" + bob.uid + "\"}");
		waitFor("bob to leave the roster", () -> !MyApplication.getInstance(main).getIMClientManager().getFriendsListProvider().isUserInRoster(bob.uid));
		open();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bob.uid + " is no longer your friend.", shadowOf(hint).getMessage().toString());
		// Confirming the hint and then draining the looper is what lets the activity reach
		// finishing.
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chat.isFinishing());
	}

	/** Opening the chat tells bob his text was delivered and read; bob's read receipt shows on mine. */
	@Test
	public void receiptsGoOutOnOpenAndReadShows()
	{
		friends();
		// bob's text arrives before the chat is open, so it is opening the chat that sends the
		// receipts.
		fromBob("are you there");
		open();
		String fp = shown("are you there").getFingerPrintOfProtocal();
		// The type-61 body must equal the fingerprint exactly, while the type-63 body only has to
		// contain it.
		assertEquals(fp, peer.await(61));
		assertTrue(peer.await(63).contains(fp));

		String mine = send("yes").getMsgID();
		assertFalse(shown("yes").isFriendRead());
		// bob answers with type 52, carrying alice's msgID, which flips the read flag on her row.
		peer.send(alice.uid, body(bob, alice, "read", mine, 0), 52);
		waitFor("my text marked read", () -> shown("yes").isFriendRead());
		// A fresh row view is built so the icon reflects the current flag, and its drawable must
		// come from R.drawable.read.
		ImageView icon = list.getAdapter().getView(position("yes"), null, list).findViewById(R.id.mv_isread_tv);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.read, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** With "chat_read" set, delivery is still confirmed but no read receipt goes out. */
	@Test
	public void chatReadPreferenceKeepsReadReceiptsBack()
	{
		friends();
		// Set before bob's text arrives and before the chat opens, so it is already in force when
		// the receipts would go out.
		PreferencesUtils.putBoolean(main, "chat_read", true);
		fromBob("psst");
		open();
		// Type 61 must still arrive, and send() afterwards gives any later message time to reach
		// bob before the check.
		peer.await(61);
		send("hm");
		// Each entry holds the type as its first element, and none of them may be 63.
		for (Object[] r : peer.received)
			assertFalse((Integer) r[0] == 63);
	}

	@Test
	public void replyQuotesTheMessage()
	{
		friends();
		open();
		fromBob("lunch?");
		press("lunch?");
		tap(R.id.reply);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_reply).getVisibility());
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("at noon");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		MessageHelper.MsgBody5Friend got = parse(peer.await(3));
		// A quoting reply goes out as type 10, and relayID holds the quoted message's fingerprint.
		assertEquals(10, got.getTy());
		assertEquals("at noon", got.getM());
		assertEquals(shown("lunch?").getFingerPrintOfProtocal(), got.getRelayID());

		// a row recycled for another reply shows that reply's quote
		fromBob("where?");
		press("where?");
		tap(R.id.reply);
		send("the cafe");
		// Rendering the first reply with a new view, then reusing that view for the second, checks
		// that the quote is replaced rather than kept from the recycled row.
		View row = list.getAdapter().getView(position("at noon"), null, list);
		assertEquals("lunch?", ((TextView) row.findViewById(R.id.relay_content)).getText().toString());
		row = list.getAdapter().getView(position("the cafe"), row, list);
		assertEquals("where?", ((TextView) row.findViewById(R.id.relay_content)).getText().toString());
	}

	@Test
	public void deleteForMeRemovesItHereOnly()
	{
		friends();
		open();
		fromBob("delete me");
		String fp = shown("delete me").getFingerPrintOfProtocal();
		press("delete me");
		// The same id is tapped twice, once on the sheet and once on the confirmation that
		// follows, as in the multi-select delete below.
		tap(R.id.tv_dialog_del);
		tap(R.id.tv_dialog_del);
		assertNull(shown("delete me"));
		// The stored history is checked too, not just the adapter.
		ChatHistoryTable table = ChatHistoryTable.getInstance(chat);
		table.open();
		for (Message m : table.findHistory(alice.uid, bob.uid))
			assertFalse(fp.equals(m.getFingerPrintOfProtocal()));
		table.close();
		// Unlike delete for both, no type-53 message may reach bob.
		assertTrue(peer.received.stream().noneMatch(r -> (Integer) r[0] == 53));
	}

	/** Delete for both tells bob which message; bob deleting his message takes it off alice's chat. */
	@Test
	public void deleteForBothRemovesItOnBothSides()
	{
		friends();
		open();
		String mine = send("oops").getMsgID();
		press("oops");
		tap(R.id.tv_dialo_del_user);
		assertNull(shown("oops"));
		// Bob gets a type-53 message whose msgID is alice's own message id.
		assertEquals(mine, parse(peer.await(53)).getMsgID());

		fromBob("unsay this");
		// bob's delete is also type 53, with msgID set to the fingerprint alice stored for his
		// message.
		peer.send(alice.uid, body(bob, alice, "delete", shown("unsay this").getFingerPrintOfProtocal(), 0), 53);
		waitFor("bob's message gone", () -> shown("unsay this") == null);
	}

	@Test
	public void copyAndMultiSelectCopyAndDelete()
	{
		friends();
		open();
		fromBob("first");
		fromBob("second");
		press("first");
		tap(R.id.copy);
		assertEquals("first", clipboard());

		press("first");
		tap(R.id.chat_dialog_more);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.show_select).getVisibility());
		// In select mode each item click toggles that row, and copy joins the selected texts, each
		// followed by ';', giving "first;second;".
		list.performItemClick(null, position("first"), 0);
		list.performItemClick(null, position("second"), 0);
		tap(R.id.select_copy);
		assertEquals("first;second;", clipboard());

		press("first");
		tap(R.id.chat_dialog_more);
		// Deleting the selection asks for confirmation, which tv_dialog_del gives.
		tap(R.id.select_del);
		tap(R.id.tv_dialog_del);
		assertNull(shown("first"));
		assertNull(shown("second"));
	}

	/** The chat shows the latest 20 stored messages; pulling down brings the older ones above them, each once. */
	@Test
	public void pullShowsOlderHistory() throws Exception
	{
		friends();
		ChatHistoryTable table = ChatHistoryTable.getInstance(main);
		table.open();
		// 25 incoming texts spaced 1 s apart from 100 s ago, so "old 0" is the oldest and "old 24"
		// the newest.
		for (int i = 0; i < 25; i++)
		{
			Message m = MessageExt.createChatMsgEntity_INCOME_TEXT(bob.uid, "bob", "old " + i, System.currentTimeMillis() - 100000 + i * 1000);
			m.setFingerPrintOfProtocal(Protocal.genFingerPrint());
			table.insertHistory(alice.uid, bob.uid, m);
		}
		table.close();
		open();
		// Only the newest 20 load, "old 5" to "old 24", which leaves "old 0" to "old 4" for the
		// pull.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("old 5", shown("old 5").getText());
		// Three new texts raise the count to 23, so adding the 5 older ones, each once, gives 28.
		for (int i = 0; i < 3; i++)
			fromBob("new " + i);

		SwipeRefreshLayout swipe = chat.findViewById(R.id.swipeLayout);
		// The refresh listener is a private field, so it is read by reflection and called
		// directly, as a pull would trigger it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor("older messages", () -> position("old 0") >= 0);
		assertEquals(28, list.getAdapter().getCount());
		// "old 0" to "old 4" fill rows 0 to 4, and "old 5" follows straight after them at row 5.
		assertEquals(0, position("old 0"));
		assertEquals(4, position("old 4"));
		assertEquals(5, position("old 5"));
	}

	/** A screenshot of the chat tells bob; bob's screenshot notice shows in alice's chat. */
	@Test
	public void screenshotNoticeGoesToThePeer()
	{
		friends();
		open();
		// A PNG row under Pictures/Screenshots/ is inserted and the images URI notified, after
		// which bob receives a type-3 message whose body type is 9.
		ContentValues shot = new ContentValues();
		shot.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "Screenshot_1.png");
		shot.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/Screenshots/");
		shot.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
		chat.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		MessageHelper.MsgBody5Friend got = parse(peer.await(3));
		assertEquals(9, got.getTy());

		// bob's notice uses the same type 3 with body type 9, and the shown row keeps msgType 9.
		peer.send(alice.uid, body(bob, alice, "The other party took a screenshot", Protocal.genFingerPrint(), 9), 3);
		waitFor("bob's screenshot notice", () -> shown("The other party took a screenshot") != null);
		assertEquals(9, shown("The other party took a screenshot").getMsgType());
		// with the notice drawn last, a tap on a row still goes through
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The click must go through without error even though the notice row was drawn last.
		list.performItemClick(null, position("The other party took a screenshot"), 0);
	}
}
