/*
 * Tests voice calls, which show in dialogs, and holds the static helpers the video test shares.
 * chat() sets up two friends and opens their chat, call() clicks the call menu, and record() waits
 * for the type 3 call record at the friend and its text in the list. Outgoing voice uses types 31,
 * 32 and 34 and records of type 66. In the incoming test a second call while the first still rings
 * is turned away with a toast; accept then ends in the connection-failed toast with the voice
 * controls hidden.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Voice calls from a friend chat: out (refused, hung up, unanswered) and in (rejected, accepted). */
public class VoiceCallTest extends JobTestBase
{
	/** Logs in as a new user with a new friend online as a Peer and opens the chat with that friend. */
	public static FriendChattingActivity chat(Peer[] peer)
	{
		// Both users share one password so logIn can be given it directly. makeFriends is what
		// lets a friend chat open between them.
		Store.User alice = newUser("alice", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(alice.uid, bob.uid);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
		// the ring tones (R.raw) play as on a phone
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		NavigationActivity main = logIn(alice, "pw1234");
		// Written into the caller's array, because the return value is already taken by the
		// activity.
		peer[0] = new Peer(bob);
		// setup() takes the activity through create, start and resume, so its views are ready for
		// clicks.
		return Robolectric.buildActivity(FriendChattingActivity.class, IntentFactory.createChatIntent(main, bob.uid)).setup().get();
	}

	/** the uid of the logged-in user */
	public static String me()
	{
		// Only valid after logIn: LoginActivityTest shows the local user info is null until then.
		return MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUser_uid();
	}

	/** Picks an item (0 voice, 1 video) of the chat's call menu. */
	static void call(FriendChattingActivity chat, int item)
	{
		// The call button opens a popup window whose content view holds the menu rows. The child
		// index picks the row, so the layout order decides what 0 and 1 mean.
		chat.findViewById(R.id.chatting_list_view_call).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
	}

	/** The call record of this type and code reaches the friend and shows in the chat as the text. */
	static void record(FriendChattingActivity chat, Peer peer, int ty, String m, int shownRes)
	{
		String shown = chat.getString(shownRes);
		// The friend's copy of the record arrives as a type 3 message whose content is
		// MsgBody5Friend JSON. Type and code are compared as one string, e.g. "66 1", so a
		// mismatch shows both.
		MessageHelper.MsgBody5Friend got = new Gson().fromJson(peer.await(3), MessageHelper.MsgBody5Friend.class);
		assertEquals(ty + " " + m, got.getTy() + " " + got.getM());
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// The list fills asynchronously, so the scan repeats until a Message row matches both
		// msgType and the shown text. The instanceof check skips rows of other kinds.
		waitFor("record " + m + " in the chat", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof Message && ((Message) list.getAdapter().getItem(i)).getMsgType() == ty
						&& shown.equals(((Message) list.getAdapter().getItem(i)).getText()))
					return true;
			return false;
		});
	}

	@Test
	public void callOutRefusedHungUpAndUnanswered()
	{
		Peer[] peer = new Peer[1];
		FriendChattingActivity chat = chat(peer);

		call(chat, 0);
		// Dialing sends type 31 to the peer. Its content is kept as the target of the refusal and
		// is compared later with the hang-up message.
		String from = peer[0].await(31);
		// A type 34 answer is the refusal and must produce the record coded "1".
		peer[0].send(from, peer[0].user.uid, 34);
		record(chat, peer[0], 66, "1", R.string.real_time_chat_request_be_refused);
		waitFor("the calling dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());

		call(chat, 0);
		peer[0].await(31);
		Dialog calling = ShadowDialog.getLatestDialog();
		calling.findViewById(R.id.chatting_real_time_voice_request_out_dialog_end_btn).performClick();
		// Hanging up sends type 32 with the same content as the dial message.
		assertEquals(from, peer[0].await(32));
		record(chat, peer[0], 66, "2", R.string.voice_cancelled);

		call(chat, 0);
		peer[0].await(31);
		// After 31 idle seconds with no answer the record "3" arrives before type 32, so the
		// awaits come in that order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		record(chat, peer[0], 66, "3", R.string.voice_call_time_out);
		peer[0].await(32);
		// The dialog is checked right after type 32, without waiting.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		peer[0].close();
	}

	@Test
	public void callInRejectedAndAccepted()
	{
		Peer[] peer = new Peer[1];
		FriendChattingActivity chat = chat(peer);

		// The peer rings the user with type 31.
		peer[0].send(me(), peer[0].user.uid, 31);
		waitFor("the incoming call", () -> ShadowDialog.getLatestDialog() instanceof VoiceCallComeDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog ringing = ShadowDialog.getLatestDialog();
		// A second type 31 while the first dialog still shows opens no new call; a toast reports
		// the duplicate instead.
		peer[0].send(me(), peer[0].user.uid, 31);
		String busy = chat.getString(R.string.real_time_chat_be_request_from_notification_duplicate_be_calling);
		waitFor("a second caller to be told", () -> busy.equals(ShadowToast.getTextOfLatestToast()));
		ringing.findViewById(R.id.chatting_real_time_voice_request_come_dialog_rejectBtn).performClick();
		// Rejecting sends type 34 whose content is the user's own uid.
		assertEquals(me(), peer[0].await(34));

		peer[0].send(me(), peer[0].user.uid, 31);
		waitFor("the second call", () -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.chatting_real_time_voice_request_come_dialog_acceptBtn).performClick();
		String failed = chat.getString(R.string.connection_failed);
		waitFor("the failed connection to show", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// After the failed connect, the chat's realtime voice controls are not visible.
		assertTrue(chat.findViewById(R.id.chatting_list_view_realtime_voice_opr_sublayout).getVisibility() != android.view.View.VISIBLE);
		peer[0].close();
	}
}
