/*
 * Checks a group chat with one stored two-member group. The user's text reaches the other member
 * as a type 45 MsgBody4Group, and that member's type 44 text shows in the list. Server pushes then
 * rename the group and report a member leaving, both as list lines. They also add a second group
 * to the user's group list and remove it again. shows() is the list check the guest chat test
 * reuses.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.JobTestBase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.standin.ImServer;
import com.renvovan.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Group chat: text goes to the members, a member's text and the server's group events show. */
public class GroupChattingActivityTest extends JobTestBase
{
	/**
	 * True when some adapter row is a Message whose text equals text exactly; other row kinds are
	 * skipped. It reads the adapter on every call, so it works inside waitFor while rows arrive.
	 * An empty list gives false.
	 */
	public static boolean shows(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Message && text.equals(((Message) list.getAdapter().getItem(i)).getText()))
				return true;
		return false;
	}

	@Test
	public void textEventsAndRename()
	{
		Store.User alice = newUser("alice", "pw1234"), carol = newUser("carol", "pw1234");
		// Built directly in Store before login: gid from newId, alice as owner, members keyed by
		// uid with their nicknames.
		Store.Group g = new Store.Group();
		g.gid = Store.get().newId();
		g.name = "team";
		g.owner = alice.uid;
		g.members.put(alice.uid, "alice");
		g.members.put(carol.uid, "carol");
		Store.get().groups.put(g.gid, g);
		NavigationActivity main = logIn(alice, "pw1234");
		Peer carolPeer = new Peer(carol);

		GroupChattingActivity chat = Robolectric.buildActivity(GroupChattingActivity.class, IntentFactory.createGroupChatIntent(main, g.gid, g.name)).setup().get();
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("hello team");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		// carol's copy arrives as type 45. t holds the gid and m the text, compared as one string,
		// e.g. "<gid> hello team".
		MsgBody4Group got = new Gson().fromJson(carolPeer.await(45), MsgBody4Group.class);
		assertEquals(g.gid + " hello team", got.getT() + " " + got.getM());
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		waitFor("my text in the chat", () -> shows(list, "hello team"));

		// carol sends the group text as type 44 to "0", in a MsgBody4Group with carol as sender
		// and the group's gid.
		carolPeer.send("0", new Gson().toJson(MsgBody4Group.constructGroupChatMsgBody(0, carol.uid, "carol", g.gid, "hi alice")), 44);
		waitFor("carol's text in the chat", () -> shows(list, "hi alice"));

		// the server tells of a rename (51) and of a member who left (50)
		ImServer.push(alice.uid, "0", 51, "{\"changedByUid\":\"" + carol.uid + "\",\"changedByNickName\":\"carol\",\"nnewGroupName\":\"crew\",\"gid\":\"" + g.gid + "\"}");
		// The expected line is formatted from the app's own resource with "carol" and "crew", so
		// the test follows the resource wording.
		String renamed = chat.getString(R.string.group_name_changed, "carol", "crew");
		waitFor("the rename in the chat", () -> shows(list, renamed));
		// The rename must also reach the client's cached group info, not only the list.
		assertEquals("crew", MyApplication.getInstance2().getIMClientManager().getGroupsProvider().getGroupInfoByGid(g.gid).getG_name());
		ImServer.push(alice.uid, "0", 50, "{\"gid\":\"" + g.gid + "\",\"user_uid\":\"" + carol.uid + "\",\"del_opr_uid\":\"" + carol.uid + "\",\"nickname\":\"carol\"}");
		String quit = chat.getString(R.string.group_someone_quit, "carol");
		waitFor("carol leaving in the chat", () -> shows(list, quit));

		// invited to another group (46), twice: it joins my groups once; dismissed (48): it leaves them
		Store.Group h = new Store.Group();
		// h only supplies a fresh gid and is never put into Store, so the group reaches the client
		// only through the pushes.
		h.gid = Store.get().newId();
		for (int i = 0; i < 2; i++)
			ImServer.push(alice.uid, "0", 46, "{\"inviteUid\":\"" + carol.uid + "\",\"inviteNickName\":\"carol\",\"groupInfo\":{\"g_id\":\"" + h.gid + "\",\"g_name\":\"club\"}}");
		waitFor("the new group", () -> MyApplication.getInstance2().getIMClientManager().getGroupsProvider().getGroupInfoByGid(h.gid) != null);
		ImServer.push(alice.uid, "0", 48, "{\"gid\":\"" + h.gid + "\",\"g_name\":\"club\",\"owner_nickname\":\"carol\"}");
		// The dismissal push must make the provider return null for h's gid.
		waitFor("the group gone", () -> MyApplication.getInstance2().getIMClientManager().getGroupsProvider().getGroupInfoByGid(h.gid) == null);
		carolPeer.close();
	}
}
