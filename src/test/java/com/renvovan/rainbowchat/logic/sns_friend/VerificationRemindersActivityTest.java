/*
 * Has bob and carol, each connected as a Peer, send me friend requests, and checks what the client
 * does with them. The first request yields an alarm of type 1 and a system notification. The
 * second is merged into that same alarm, which then holds carol's uid and the count "2". The "new
 * friends" screen, reached from the contacts tab, lists both rows with their greetings. Accepting
 * bob's row makes us friends in the Store and in my roster; rejecting carol's leaves us strangers.
 * Afterwards no request for me remains in the Store.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** An incoming friend request (notice and merged alarm), then accepting and rejecting it from "new friends". */
public class VerificationRemindersActivityTest extends JobTestBase
{
	private static void ask(Peer from, Store.User to, String greeting)
	{
		// The request is Gson's JSON of a map with the sender uid, the receiver uid and the
		// greeting; Map.of has no fixed order, so the field order in the JSON may change between
		// runs and must be read by name.
		Map<String, String> body = Map.of("localUserUid", from.user.uid, "friendUserUid", to.uid, "desc", greeting);
		from.send("0", new Gson().toJson(body), 5);
	}

	private static List<AlarmDto> alarms()
	{
		// Reads the live list on every call, so the lambdas passed to waitFor see alarms that
		// arrive later.
		return MyApplication.getInstance2().getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
	}

	/** Opens "new friends" from the contacts tab's header. */
	private static VerificationRemindersActivity newFriends(NavigationActivity main)
	{
		((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_project);
		// Idling the main looper lets the tab change finish, so the header view holding
		// new_create_friend_fle exists before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.new_create_friend_fle).performClick();
		VerificationRemindersActivity v = next(VerificationRemindersActivity.class);
		ListView list = v.findViewById(R.id.verification_reminders_list);
		// Both requests must be listed before any row is looked up.
		waitFor("the requests", () -> list.getAdapter().getCount() == 2);
		// A ListView has no child views until it is measured and laid out; row() walks getChildAt,
		// so without this it would find nothing.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return v;
	}

	/**
	 * Finds a row by the uid contained in its nickname text. Only laid-out children are searched,
	 * so a row outside the 480x800 layout is reported as missing.
	 */
	private static View row(VerificationRemindersActivity v, String uid)
	{
		ListView list = v.findViewById(R.id.verification_reminders_list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.verification_item_nickname)).getText().toString().contains(uid))
				return list.getChildAt(i);
		throw new AssertionError("no request of " + uid);
	}

	@Test
	public void requestsArriveAndAreAcceptedOrRejected()
	{
		Store.User me = newUser("popular", "pw1234"), bob = newUser("bob", "pw1234"), carol = newUser("carol", "pw1234");
		NavigationActivity main = logIn(me, "pw1234");
		Peer b = new Peer(bob), c = new Peer(carol);

		ask(b, me, "hello from bob");
		waitFor("the request alarm", () -> alarms().stream().anyMatch(a -> a.getAlarmType() == 1));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		ask(c, me, "hello from carol");
		// Carol's request must not add a second alarm: the one type-1 alarm's data id now holds
		// her uid and its flag count is the string "2".
		waitFor("the merged alarm", () -> alarms().stream().anyMatch(a -> a.getAlarmType() == 1 && carol.uid.equals(a.getDataId())));
		assertEquals(1, alarms().stream().filter(a -> a.getAlarmType() == 1).count());
		assertEquals("2", alarms().stream().filter(a -> a.getAlarmType() == 1).findFirst().get().getFlagNum());

		VerificationRemindersActivity v = newFriends(main);
		View bobRow = row(v, bob.uid);
		assertEquals("hello from bob", ((TextView) bobRow.findViewById(R.id.verification_item_desc)).getText().toString());
		// Agreeing makes bob's peer receive an answer; awaiting it before reading the Store keeps
		// the friendship check from running too early.
		bobRow.findViewById(R.id.verification_item_agreeBtn).performClick();
		b.await(10);
		assertTrue(Store.get().areFriends(me.uid, bob.uid));
		waitFor("bob in my roster", () -> MyApplication.getInstance2().getIMClientManager().getFriendsListProvider().isUserInRoster(bob.uid));

		row(v, carol.uid).findViewById(R.id.verification_item_rejectBtn).performClick();
		// Same order for the reject: wait for carol's peer, then check that no friendship was made
		// and that both requests are gone from the Store.
		c.await(12);
		assertFalse(Store.get().areFriends(me.uid, carol.uid));
		assertTrue(Store.get().requests(me.uid).isEmpty());
		b.close();
		c.close();
	}
}
