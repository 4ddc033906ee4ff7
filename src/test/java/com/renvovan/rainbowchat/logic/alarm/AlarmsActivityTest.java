/*
 * Drives the Chats tab end to end. Each test logs alice in and brings bob online as a Peer, who
 * sends chat, delete, rejection or stranger messages. The test then reads bob's row straight from
 * the list adapter and checks the title, preview, unread badge, long-press menu, add button and
 * offline bar. Rows are found by bob's uid as the entry's data id, and each check builds a new row
 * view so it shows the adapter's current data.
 */
package com.renvovan.rainbowchat.logic.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;
import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;

/** The Chats tab of the main screen: conversations, opening them, the long-press menu, "+" and the offline bar. */
public class AlarmsActivityTest extends JobTestBase
{
	private Store.User alice, bob;
	private NavigationActivity main;
	private ListView list;
	private Peer peer;

	/** alice is logged in; bob (her friend, if asked) is online and sends her a text. */
	private void bobWrites(boolean friends, String... texts)
	{
		alice = newUser("alice", "pw1234");
		bob = newUser("bob", "pw1234");
		// Tests pass false for the stranger, rejection, add-friend and offline cases, where bob is
		// not alice's friend.
		if (friends)
			Store.get().makeFriends(alice.uid, bob.uid);
		// The list is looked up only after login, once the main screen exists.
		main = logIn(alice, "pw1234");
		list = main.findViewById(R.id.main_alarms_list_listView);
		peer = new Peer(bob);
		// Each text goes as a friend chat body with typeu 3, bob as sender and alice as receiver,
		// a new fingerprint and the current time.
		for (String text : texts)
			peer.send(alice.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
					bob.uid, alice.uid, text, Protocal.genFingerPrint(), System.currentTimeMillis(), 0)), 3);
	}

	@After
	public void closePeer()
	{
		// peer stays null when a test fails before bobWrites() creates it.
		if (peer != null)
			peer.close();
	}

	private int row()
	{
		// Scans the adapter, not the visible rows, so a conversation counts as soon as it is in
		// the data; -1 when bob has none.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (bob.uid.equals(((AlarmDto) list.getAdapter().getItem(i)).getDataId()))
				return i;
		return -1;
	}

	private <T extends View> T view(int id)
	{
		// getView() with no old view builds a fresh row whose texts and icons match the adapter's
		// current data; row() must not be -1 here.
		return list.getAdapter().getView(row(), null, list).findViewById(id);
	}

	private String unread()
	{
		TextView flag = view(R.id.main_alarms_list_item_flagNumView);
		// A hidden badge reads as "", so "no unread" and a badge count compare as one string.
		return flag.getVisibility() == View.VISIBLE ? flag.getText().toString() : "";
	}

	/** Long-presses bob's row and picks the menu item with this text. */
	private void menu(int item)
	{
		// The listener is called directly with row() as position and id; no view is passed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(), row());
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Items are matched by their shown text, so the right one is found whatever its place in
		// the popup.
		for (int i = 0; i < items.getChildCount(); i++)
			if (main.getString(item).equals(((TextView) items.getChildAt(i)).getText().toString()))
				items.getChildAt(i).performClick();
		// Idling runs the work the click posted, so the row reflects it when the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void friendMessageShowsAndOpensTheChat()
	{
		bobWrites(true, "one", "two");
		// Waiting on the count "2" makes sure both texts have arrived before the row is read.
		waitFor("two unread from bob", () -> row() >= 0 && unread().equals("2"));
		assertEquals("bob", this.<TextView>view(R.id.main_alarms_list_item_titleView).getText().toString());
		// The preview shows the latest text, "two".
		assertEquals("two", this.<TextView>view(R.id.main_alarms_list_item_msgView).getText().toString());

		list.performItemClick(null, row(), row());
		next(FriendChattingActivity.class);
		// Opening the chat clears the unread count, so the badge hides.
		assertEquals("", unread());
	}

	/** bob deletes his last message for both while alice is on this tab: the preview steps back. */
	@Test
	public void peerDeletingAMessageUpdatesTheConversation()
	{
		bobWrites(true, "hi", "oops");
		waitFor("two unread from bob", () -> row() >= 0 && unread().equals("2"));
		// get(1) is bob's second message, "oops", since the messages were sent in that order.
		Message oops = MyApplication.getInstance(main).getIMClientManager().getMessagesProvider().getMessages(main, bob.uid).get(1);
		// Sent as typeu 53 with "delete" as text and oops's fingerprint in place of a new one,
		// naming the message to remove.
		peer.send(alice.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.uid, alice.uid, "delete", oops.getFingerPrintOfProtocal(), System.currentTimeMillis(), 0)), 53);
		// The preview falls back to "hi", the message before it.
		waitFor("the preview to step back", () -> this.<TextView>view(R.id.main_alarms_list_item_msgView).getText().toString().equals("hi"));
	}

	@Test
	public void aRejectedRequestOpensThatProfile()
	{
		bobWrites(false);
		RosterElementEntity bobInfo = new RosterElementEntity();
		bobInfo.setUser_uid(bob.uid);
		bobInfo.setNickname("bob");
		// ImServer.push() delivers bob's profile to alice as typeu 12 from bob's uid, without
		// going through the peer connection.
		ImServer.push(alice.uid, bob.uid, 12, new Gson().toJson(bobInfo));
		waitFor("the rejection", () -> row() >= 0);
		list.performItemClick(null, row(), row());
		next(FriendInfoActivity.class);
	}

	@Test
	public void strangerMessageOpensTheTempChat()
	{
		bobWrites(false);
		// Sent to user "0" with typeu 42 as a guest body that names alice as receiver, not
		// straight to alice.
		peer.send("0", new Gson().toJson(MsgBody4Guest.constructGuestChatMsgBody(0, bob.uid, "bob", alice.uid, "hello stranger")), 42);
		waitFor("the stranger's conversation", () -> row() >= 0);
		assertEquals("hello stranger", this.<TextView>view(R.id.main_alarms_list_item_msgView).getText().toString());
		list.performItemClick(null, row(), row());
		next(TempChattingActivity.class);
	}

	@Test
	public void longPressPinsMarksAndDeletes()
	{
		bobWrites(true, "hey");
		waitFor("bob's conversation", () -> row() >= 0 && unread().equals("1"));
		// Once pinned, the menu offers R.string.unpink, so each step picks the text that the row's
		// current state shows.
		menu(R.string.top);
		assertEquals(View.VISIBLE, view(R.id.main_alarms_list_item_alwayTopIconView).getVisibility());
		menu(R.string.unpink);
		assertEquals(View.GONE, view(R.id.main_alarms_list_item_alwayTopIconView).getVisibility());
		menu(R.string.read);
		assertEquals("", unread());
		// Marking unread again brings the badge back to "1".
		menu(R.string.unread);
		assertEquals("1", unread());
		menu(R.string.general_delete);
		// Deleting asks for confirmation; the positive button confirms, and idle() runs the
		// removal before row() is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, row());
	}

	@Test
	public void plusOpensAddFriend()
	{
		bobWrites(false);
		// The Chats tab is the first fragment of the main screen.
		AlarmsActivity chats = (AlarmsActivity) main.getSupportFragmentManager().getFragments().get(0);
		// Here customeTitleBarResId is the fragment's title bar object; its add button opens a
		// popup whose first item leads to FindFriendFormActivity.
		chats.customeTitleBarResId.getwidget_title_right_addBtn().performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		next(FindFriendFormActivity.class);
	}

	/** When the IM link drops, the bar shows at the 30 s recheck; tapping it opens the settings. */
	@Test
	public void offlineBarShowsWhenTheLinkIsDown() throws Exception
	{
		bobWrites(false);
		View bar = main.findViewById(R.id.main_alarms_list_netFaildRL);
		assertEquals(View.GONE, bar.getVisibility());
		// the network goes: the SDK's socket closes under it
		Field socket = ClientCoreSDK.class.getDeclaredField("socket");
		// Reflection reaches the SDK's private socket field; closing it ends the link without a
		// call to release().
		socket.setAccessible(true);
		((Socket) socket.get(ClientCoreSDK.getInstance())).close();
		// Waits until the SDK itself notices the closed socket.
		waitFor("the link to close", () -> !ClientCoreSDK.getInstance().isConnectedToServer());
		// 31 s of looper time passes the 30 s recheck, so the tab re-reads the link state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(View.VISIBLE, bar.getVisibility());

		bar.performClick();
		boolean settings = false;
		// Drains every started intent, since the settings intent need not be the first; any
		// ACTION_SETTINGS among them passes.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			settings |= Settings.ACTION_SETTINGS.equals(started.getAction());
		assertTrue(settings);
	}
}
