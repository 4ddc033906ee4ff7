/*
 * Makes me and bob friends in the Store, logs me in, opens a chat with bob, then bob's friend-info
 * screen built from the entry the app's friends list provider holds for him. Entering " Bobby " in
 * the remark dialog and confirming must leave "Bobby", trimmed, in my Store record under bob's
 * uid. The same value must also appear on the info screen, in that same roster entry and in the
 * chat's title. One edit is expected to reach all three.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Set a remark for a friend: the server keeps it, the roster and the open chat show it. */
public class FriendChattingInfoTest extends JobTestBase
{
	@Test
	public void remarkIsSavedAndShownInRosterAndChat()
	{
		Store.User me = newUser("remarker", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(me.uid, bob.uid);
		NavigationActivity main = logIn(me, "pw1234");
		// The chat is opened before the remark changes, so the last assertion checks that an
		// already open chat updates its title.
		FriendChattingActivity chat = Robolectric.buildActivity(FriendChattingActivity.class, IntentFactory.createChatIntent(main, bob.uid)).setup().get();
		// The assertion on friend.getRemarks() expects the remark edit to update this very object,
		// so it is fetched from the provider rather than built anew.
		RosterElementEntity friend = MyApplication.getInstance2().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(bob.uid);
		FriendChattingInfo info = Robolectric.buildActivity(FriendChattingInfo.class, IntentFactory.createChattingFriendInfoIntent(main, friend)).setup().get();

		info.findViewById(R.id.sns_friend_friend_remarks_btn).performClick();
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) editor.findViewById(R.id.user_info_update_whatsupView)).setText(" Bobby ");
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending tasks lets the work posted by the confirm tap go on
		// before the two waits.
		shadowOf(Looper.getMainLooper()).idle();

		// The remark is stored per friend in my Store record, keyed by bob's uid.
		waitFor("the remark on the server", () -> "Bobby".equals(Store.get().user(me.uid).remarks.get(bob.uid)));
		waitFor("the remark on screen", () -> "Bobby".equals(((TextView) info.findViewById(R.id.sns_friend_info_form_Remarks)).getText().toString()));
		assertEquals("Bobby", friend.getRemarks());
		assertEquals("Bobby", ((TextView) chat.findViewById(R.id.chatting_list_view_nickNameView)).getText().toString());
	}
}
