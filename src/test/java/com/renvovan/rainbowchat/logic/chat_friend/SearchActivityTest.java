/*
 * Exercises SearchActivity opened from the contacts tab in two modes: the layoutSearch entry
 * searches contacts and the title search button searches conversations. The open helper switches
 * to the tab and clicks the chosen entry. The search helper types a query and submits it with the
 * IME search action. The title helper reads a result row's title from a view built by the adapter.
 * Each test checks how many results come back, then clicks one and checks which screen it opens.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendChattingInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.Store;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.junit.Test;

/** Search my contacts (by name or remark) and my conversations from the contacts tab. */
public class SearchActivityTest extends JobTestBase
{
	/** Opens the search from the contacts tab: its search box (contacts) or title button (conversations). */
	private static SearchActivity open(NavigationActivity main, int entry)
	{
		((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_project);
		// Idling lets the tab's views, including the entry clicked next, be created.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		return next(SearchActivity.class);
	}

	private static ListView search(SearchActivity s, String text)
	{
		EditText input = s.findViewById(R.id.head_action_input);
		input.setText(text);
		// The query is submitted through the editor's search action; setting the text only fills
		// the box.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return s.findViewById(R.id.listview);
	}

	private static String title(ListView list, int i)
	{
		// The row view is built by the adapter for position i, so this works for rows that are not
		// on screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.main_alarms_list_item_titleView)).getText().toString();
	}

	@Test
	public void contactsAreFoundByNameOrRemarkAndOpenTheProfile()
	{
		Store.User me = newUser("seeker", "pw1234"), bob = newUser("bob", "pw1234"), carl = newUser("carl", "pw1234"), dan = newUser("dan", "pw1234");
		for (Store.User f : new Store.User[]{bob, carl, dan})
			Store.get().makeFriends(me.uid, f.uid);
		// carl gets the remark Boss, so he can match "o" only by his remark; bob matches by his
		// name, and dan matches neither, giving two results.
		me.remarks.put(carl.uid, "Boss");
		ListView list = search(open(logIn(me, "pw1234"), R.id.layoutSearch), "o");

		assertEquals(2, list.getAdapter().getCount());
		// No result order is asserted, so the titles are sorted before comparing; carl's row shows
		// his remark, not his nickname.
		assertEquals("[Boss, bob]", java.util.stream.IntStream.range(0, 2).mapToObj(i -> title(list, i)).sorted().toList().toString());
		// Finds bob's position among the two results for the click.
		int bobAt = title(list, 0).equals("bob") ? 0 : 1;
		list.performItemClick(null, bobAt, bobAt);
		TextView uid = next(FriendChattingInfo.class).findViewById(R.id.sns_friend_info_form_uidView);
		assertEquals("ID:" + bob.uid, uid.getText().toString());
	}

	@Test
	public void conversationsAreFoundByTheirTextAndOpenTheChat()
	{
		Store.User me = newUser("recaller", "pw1234"), bob = newUser("bob", "pw1234");
		Store.get().makeFriends(me.uid, bob.uid);
		NavigationActivity main = logIn(me, "pw1234");
		Peer peer = new Peer(bob);
		// The message text contains "noon", the term searched for below.
		peer.send(me.uid, new Gson().toJson(MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
				bob.uid, me.uid, "lunch at noon?", Protocal.genFingerPrint(), System.currentTimeMillis(), 0)), 3);
		// Waits until the app lists a conversation entry of kind 4 for bob.
		waitFor("bob's conversation", () -> MyApplication.getInstance2().getIMClientManager().getAlarmsProvider().getAlarmIndex(4, bob.uid) != -1);

		SearchActivity s = open(main, R.id.widget_title_right_searchBtn);
		ListView list = search(s, "noon");
		assertEquals(1, list.getAdapter().getCount());
		// The single result is an AlarmDto whose data id is bob's uid, so it is the conversation
		// with bob rather than a message.
		assertEquals(bob.uid, ((AlarmDto) list.getAdapter().getItem(0)).getDataId());
		list.performItemClick(null, 0, 0);
		assertEquals(bob.uid, IntentFactory.parseChatIntent(next(FriendChattingActivity.class).getIntent()).get(0));
		peer.close();
	}
}
