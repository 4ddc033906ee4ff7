/*
 * Drives the contacts tab of a logged-in NavigationActivity under Robolectric, with users and
 * friendships kept in Store and friends connected as Peer clients from JobTestBase. The friends
 * helper creates friendships in Store before logIn, so the roster the app loads at login already
 * holds them. The contacts helper then selects the tab, idles the main looper and waits until the
 * list is filled. The row helper returns a friend's row view for clicks and visibility checks. The
 * tests cover sort order, online flags, the side-bar jump, tap and avatar navigation, and deletion
 * by long press.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendChattingInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;
import com.renvovan.widget.sidebar.SideBar;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The contacts tab: friends A–Z with their online state, open a chat or a profile, delete a friend. */
public class FriendsListActivityTest extends JobTestBase
{
	/** Makes me friends with users of these nicknames. */
	private static Store.User[] friends(Store.User me, String... nicks)
	{
		// f keeps the new users in argument order so callers can index them by position; for
		// example, f[1] is the user for the second nickname.
		Store.User[] f = new Store.User[nicks.length];
		for (int i = 0; i < nicks.length; i++)
			Store.get().makeFriends(me.uid, (f[i] = newUser(nicks[i], "pw1234")).uid);
		return f;
	}

	/** Switches to the contacts tab and gives its list once it shows n friends. */
	private static ListView contacts(NavigationActivity main, int n)
	{
		BottomNavigationView tabs = main.findViewById(R.id.navigation);
		// The title check fails fast if the navigation_project item is not the contacts tab.
		assertEquals("Contacts", String.valueOf(tabs.getMenu().findItem(R.id.navigation_project).getTitle()));
		tabs.setSelectedItemId(R.id.navigation_project);
		// Idling the main looper runs the work the tab switch posted, so the roster list exists
		// for findViewById.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.roster_list_listView);
		// The list holds one more item than there are friends, at position 0, which the order
		// check and row both skip by starting at 1; for 14 friends the count awaited is 15.
		waitFor("the contacts", () -> list.getCount() == n + 1);
		return list;
	}

	/** The row of this friend on screen, else as the adapter makes it when scrolled to. */
	private static View row(ListView list, String nick)
	{
		// Matches on nickname from position 1. A visible row is the ListView child offset by the
		// first visible position (a friend at 5 with first visible 3 is child 2); otherwise the
		// adapter builds a fresh, unattached view for that position.
		for (int i = 1; i < list.getCount(); i++)
			if (nick.equals(((RosterElementEntity) list.getItemAtPosition(i)).getNickname()))
				return i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition()
						? list.getChildAt(i - list.getFirstVisiblePosition()) : list.getAdapter().getView(i, null, list);
		// Reaching here means no listed friend has the nickname.
		throw new AssertionError(nick + " not listed");
	}

	@Test
	public void friendsAreSortedWithTheirOnlineStateAndTheSideBarJumps()
	{
		Store.User me = newUser("lister", "pw1234");
		// The nicknames are given out of alphabetical order, with zed first, so that sorting shows
		// in the list.
		Store.User[] f = friends(me, "zed", "bea", "amy", "cal", "dan", "eve", "fay", "gus", "hal", "ian", "jo", "kim", "lou", "max");
		NavigationActivity main = logIn(me, "pw1234");
		// Only bea connects as a Peer, so she is the one friend expected online and every other
		// friend stays offline.
		Peer bea = new Peer(f[1]);
		ListView list = contacts(main, f.length);

		String[] order = new String[f.length];
		for (int i = 0; i < f.length; i++)
			order[i] = ((RosterElementEntity) list.getItemAtPosition(i + 1)).getNickname();
		// Positions 1 to 14 must read in alphabetical order, with zed moved from first to last.
		assertEquals(Arrays.asList("amy", "bea", "cal", "dan", "eve", "fay", "gus", "hal", "ian", "jo", "kim", "lou", "max", "zed"), Arrays.asList(order));
		// bea's online flag may appear only after her connection reaches the app, hence the wait;
		// amy never connects, so her offline flag is checked at once.
		waitFor("bea online", () -> row(list, "bea").findViewById(R.id.roster_list_statusOnlineFlagView).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, row(list, "amy").findViewById(R.id.roster_list_statusOfflineFlagView).getVisibility());

		SideBar bar = main.findViewById(R.id.sidrbar);
		// Aims at the vertical middle of letter C's cell: with C at index i of LETTERS, L letters
		// and bar height H, y = (i + 0.5) * H / L; for example, index 2 of 27 letters on a
		// 540-pixel bar gives y = 50.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf("C") + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		// A single ACTION_DOWN at x = 5 and that y is the only event sent to the side bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the jump, cal, the first nickname starting with C, must be the first visible item.
		assertEquals("cal", ((RosterElementEntity) list.getItemAtPosition(list.getFirstVisiblePosition())).getNickname());
		bea.close();
	}

	@Test
	public void tapOpensTheChatAndTheAvatarOpensTheProfile()
	{
		Store.User me = newUser("tapper", "pw1234");
		Store.User bob = friends(me, "bob")[0];
		ListView list = contacts(logIn(me, "pw1234"), 1);

		// The chat area and the avatar are separate click targets on the same row; the chat intent
		// must carry bob's uid as its first parsed value.
		row(list, "bob").findViewById(R.id.roster_list_gotochatFL).performClick();
		assertEquals(bob.uid, IntentFactory.parseChatIntent(next(FriendChattingActivity.class).getIntent()).get(0));
		// The avatar click leads to FriendChattingInfo, which shows the uid as "ID:" followed by
		// the uid.
		row(list, "bob").findViewById(R.id.roster_list_avatarView).performClick();
		TextView uid = next(FriendChattingInfo.class).findViewById(R.id.sns_friend_info_form_uidView);
		assertEquals("ID:" + bob.uid, uid.getText().toString());
	}

	@Test
	public void longPressDeletesTheFriendWithItsConversation()
	{
		Store.User me = newUser("deleter", "pw1234");
		Store.User bob = friends(me, "bob")[0];
		NavigationActivity main = logIn(me, "pw1234");
		// Bob sends one chat message so the app creates a conversation entry for him, which the
		// deletion is later expected to remove.
		Peer peer = new Peer(bob);
		peer.send(me.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.uid, me.uid, "hi", Protocal.genFingerPrint(), System.currentTimeMillis(), 0)), 3);
		// getAlarmIndex gives -1 when there is no entry of kind 4 for bob's uid, so this waits for
		// the entry to appear.
		waitFor("bob's conversation", () -> MyApplication.getInstance2().getIMClientManager().getAlarmsProvider().getAlarmIndex(4, bob.uid) != -1);
		ListView list = contacts(main, 1);

		// The long press opens a confirm dialog, and its positive button starts the deletion.
		row(list, "bob").findViewById(R.id.roster_list_gotochatFL).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Blocks until bob's peer receives a type 70 message from the deletion before the
		// friendship in Store is checked.
		peer.await(70);
		assertFalse(Store.get().areFriends(me.uid, bob.uid));
		// The list falls back to its single extra item, and neither the roster provider nor the
		// alarms provider keeps bob afterwards.
		waitFor("bob gone from the list", () -> list.getCount() == 1);
		assertFalse(MyApplication.getInstance2().getIMClientManager().getFriendsListProvider().isUserInRoster(bob.uid));
		assertEquals(-1, MyApplication.getInstance2().getIMClientManager().getAlarmsProvider().getAlarmIndex(4, bob.uid));
		peer.close();
	}
}
