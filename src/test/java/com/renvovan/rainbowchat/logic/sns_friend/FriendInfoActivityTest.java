/*
 * Checks sending a friend request from a user's profile. profile() builds FriendInfoActivity from
 * an entry holding only a uid and nickname. request() taps add, types the greeting into the latest
 * dialog, confirms and drains the main looper. In one test bob listens through a Peer: the JSON he
 * receives must name me as sender and carry the greeting, and the success toast must show. In the
 * other, a request to myself only raises a tip toast and stores nothing, and a friend's profile
 * hides the add button.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Send a friend request with a greeting from a user's profile; not to myself, not to a friend. */
public class FriendInfoActivityTest extends JobTestBase
{
	private static FriendInfoActivity profile(NavigationActivity main, Store.User of)
	{
		// Only uid and nickname are set on the entry, so these tests show the profile works from
		// those two fields alone.
		RosterElementEntity e = new RosterElementEntity();
		e.setUser_uid(of.uid);
		e.setNickname(of.nickname);
		return Robolectric.buildActivity(FriendInfoActivity.class, IntentFactory.createFriendInfoIntent(main, e)).setup().get();
	}

	/** Taps "add friend", says hello in the request form and sends it. */
	private static void request(FriendInfoActivity info, String greeting)
	{
		info.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) form.findViewById(R.id.sns_friend_request_send_form_editSaySomthing)).setText(greeting);
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the confirm posted, so callers can check toasts and the
		// Store right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestWithGreetingReachesTheUser()
	{
		Store.User me = newUser("asker", "pw1234"), bob = newUser("bob", "pw1234");
		NavigationActivity main = logIn(me, "pw1234");
		Peer peer = new Peer(bob);
		request(profile(main, bob), "hi, it's me");

		// peer.await(7) returns the text bob's connection received; it is parsed as JSON whose
		// user_uid is the sender and whose ex11 holds the greeting.
		JsonObject got = JsonParser.parseString(peer.await(7)).getAsJsonObject();
		assertEquals(me.uid, got.get("user_uid").getAsString());
		assertEquals("hi, it's me", got.get("ex11").getAsString());
		String ok = RuntimeEnvironment.getApplication().getString(R.string.sns_friend_info_form_request_success);
		waitFor("the sent toast", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
		peer.close();
	}

	@Test
	public void noRequestToMyselfAndNoAddButtonForAFriend()
	{
		Store.User me = newUser("self", "pw1234"), pal = newUser("pal", "pw1234");
		Store.get().makeFriends(me.uid, pal.uid);
		NavigationActivity main = logIn(me, "pw1234");

		request(profile(main, me), "me?");
		// Checked at once, without waitFor: the tip is expected by the time request() has idled
		// the looper, and the Store must hold no request for me.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sns_friend_info_form_add_self_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().requests(me.uid).isEmpty());

		// The friendship exists only in the Store, so the client's roster fills in after login;
		// the visibility check below relies on pal being in it first.
		waitFor("the roster", () -> MyApplication.getInstance2().getIMClientManager().getFriendsListProvider().isUserInRoster(pal.uid));
		assertEquals(View.GONE, profile(main, pal).findViewById(R.id.sns_friend_info_form_addFriendBtn).getVisibility());
	}
}
