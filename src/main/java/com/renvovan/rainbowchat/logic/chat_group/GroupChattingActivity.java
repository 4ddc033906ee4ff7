/*
 * Group chat screen built on the shared simple chatting base. It reads the group id and name from
 * the launch intent, shows that group's messages from the groups message provider and sends text
 * through GMessageHelper. While resumed it records its group id with the IM client manager as the
 * front group, and GChatDataHelper checks that id to skip unread counts and notifications for this
 * group. It clears the id again on pause, so messages that arrive while the screen is hidden count
 * as unread.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractSimpleChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 群聊界面（IntentFactory.createGroupChatIntent打开）：消息来自GroupsMessagesProvider，经GMessageHelper发出.
 */
public class GroupChattingActivity extends AbstractSimpleChattingActivity
{
	private String gid;
	private String gname;

	@Override
	protected void initDataFromIntent()
	{
		// The intent list holds the group id at index 0 and the group name at index 1.
		ArrayList<String> data = IntentFactory.parseGroupChatIntent(getIntent());
		gid = data.get(0);
		gname = data.get(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontGroupChattingGroupID(gid);
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(9, gid, 0, true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontGroupChattingGroupID(null);
	}

	protected String getConversationId() { return gid; }
	protected String getConversationTitle() { return gname; }

	protected ArrayListObservable<Message> loadChattingDatas()
	{
		return MyApplication.getInstance(this).getIMClientManager().getGroupsMessagesProvider().getMessages(this, gid);
	}

	protected void sendText(String text, Observer o)
	{
		GMessageHelper.sendPlainTextMessageAsync(this, gid, text, o);
	}
}
