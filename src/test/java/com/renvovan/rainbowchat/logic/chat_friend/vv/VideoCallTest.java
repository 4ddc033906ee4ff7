/*
 * Drives video calls between the logged-in user and a friend's Peer, reusing VoiceCallTest's
 * helpers for setup, dialing and record checks. The outgoing test dials three times in one chat.
 * First the peer answers with type 20, then the user ends the call, then the main looper runs 31
 * seconds with no answer. Each round ends in a type 77 record coded "1", "2" or "3". The incoming
 * test has the peer send type 17 to the user three times: a type 18 closes the ringing screen,
 * reject answers with type 20, and accept ends in the connection-failed toast.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Video calls from a friend chat: out (refused, hung up, unanswered) and in (rejected, accepted). */
public class VideoCallTest extends JobTestBase
{
	@Test
	public void callOutRefusedHungUpAndUnanswered()
	{
		// One-element array so chat() can hand back the Peer it creates as well as the activity it
		// returns.
		Peer[] peer = new Peer[1];
		FriendChattingActivity chat = VoiceCallTest.chat(peer);

		VoiceCallTest.call(chat, 1);
		VideoCallOutActivity out = next(VideoCallOutActivity.class);
		// The content of the type 17 message the peer gets on dialing is kept, because the refusal
		// must be sent back to it.
		String from = peer[0].await(17);
		peer[0].send(from, peer[0].user.uid, 20);
		VoiceCallTest.record(chat, peer[0], 77, "1", R.string.refuse);
		waitFor("the calling screen to close", out::isFinishing);

		VoiceCallTest.call(chat, 1);
		out = next(VideoCallOutActivity.class);
		peer[0].await(17);
		out.findViewById(R.id.video_call_out_endBtn).performClick();
		peer[0].await(18);
		VoiceCallTest.record(chat, peer[0], 77, "2", R.string.cancelled);

		VoiceCallTest.call(chat, 1);
		out = next(VideoCallOutActivity.class);
		peer[0].await(17);
		// Idling the main looper 31 seconds lets the unanswered call run out without real waiting.
		// The peer then gets type 18 and the record coded "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		peer[0].await(18);
		VoiceCallTest.record(chat, peer[0], 77, "3", R.string.vedio_call_hint);
		waitFor("the calling screen to close", out::isFinishing);
		peer[0].close();
	}

	@Test
	public void callInRejectedAndAccepted()
	{
		Peer[] peer = new Peer[1];
		FriendChattingActivity chat = VoiceCallTest.chat(peer);

		peer[0].send(VoiceCallTest.me(), peer[0].user.uid, 17);
		VideoCallComeActivity come = next(VideoCallComeActivity.class);
		peer[0].send(VoiceCallTest.me(), peer[0].user.uid, 18);
		waitFor("the call to end when the caller gives up", come::isFinishing);

		peer[0].send(VoiceCallTest.me(), peer[0].user.uid, 17);
		come = next(VideoCallComeActivity.class);
		// Rejecting sends type 20 to the peer, the same type the peer used above to refuse an
		// outgoing call.
		come.findViewById(R.id.video_call_come_rejectBtn).performClick();
		peer[0].await(20);

		peer[0].send(VoiceCallTest.me(), peer[0].user.uid, 17);
		come = next(VideoCallComeActivity.class);
		come.findViewById(R.id.video_call_come_acceptBtn).performClick();
		String failed = chat.getString(R.string.connection_failed);
		// The test follows an accepted call only as far as this toast.
		waitFor("the failed connection to show", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		peer[0].close();
	}
}
