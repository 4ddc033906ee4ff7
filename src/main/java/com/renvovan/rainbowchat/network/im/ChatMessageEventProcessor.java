/*
 * Turns server group pushes into entries in a group's chat history. Each handler parses its
 * payload. Where the event changes membership or the group's name, it then updates the local group
 * list held by the groups provider. Finally it hands a message body to
 * GChatDataHelper.addChatMessageData_incoming. Plain group chat messages pass through as parsed,
 * while every system notice goes through addSystemMessage, which wraps its localized text in a
 * type-90 body. Group names come from groupName, so a name in the local list wins over any name
 * carried in the payload.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;

/**
 * 服务端发来的群聊消息和群系统通知（typeu 45~51）的处理，由ChatMessageEventListener转来.
 * <p>
 * 群系统通知以系统消息（类型90）的形式加入该群的聊天记录，并更新“消息”列表中该群的提醒。
 */
public class ChatMessageEventProcessor
{
	private static final String TAG = ChatMessageEventProcessor.class.getSimpleName();

	/** 45：群聊消息 */
	public static void processMT45_OF_GROUP$CHAT$MSG_SERVER$TO$B(Context context, String data)
	{
		MsgBody4Group mb = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(data);
		// The group id is the parsed body's getT(), and its name is looked up locally with no
		// payload fallback, so a group missing from the local list is labeled by its gid.
		GChatDataHelper.addChatMessageData_incoming(context, mb.getT(), groupName(context, mb.getT(), null), mb, 0, true, true);
	}

	/** 46：自己被邀请加入了群 */
	public static void processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(Context context, String data)
	{
		CMDBody4MyselfBeInvitedGroupResponse cmd = GMessageHelper.parseResponse4GroupSysCMD4MyselfBeInvited(data);
		GroupEntity ge = cmd.getGroupInfo();
		// The invited group is added to the groups provider, where groupName looks names up. The
		// notice itself uses the name from the payload's group info and is credited to the
		// inviter's uid.
		MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().putGroup(ge);
		addSystemMessage(context, cmd.getInviteUid(), ge.getG_id(), ge.getG_name()
				, context.getString(R.string.group_invited_you, cmd.getInviteNickName()));
	}

	/** 47：群的通用通知（如群公告、新成员加入），内容为{gid, m} */
	public static void processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(Context context, String userid, String data)
	{
		// The payload is JSON carrying gid and the ready-made notice text m. The notice is
		// credited to the userid passed in by the caller.
		JSONObject o = JSONObject.parseObject(data);
		String gid = o.getString("gid");
		addSystemMessage(context, userid, gid, groupName(context, gid, null), o.getString("m"));
	}

	/** 48：群被群主解散了 */
	public static void processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(Context context, String userid, String data)
	{
		JSONObject o = JSONObject.parseObject(data);
		String gid = o.getString("gid");
		// The name is resolved before the group is removed below, so the local name is still
		// found. After removal only the payload's g_name or the gid would be left.
		String gname = groupName(context, gid, o.getString("g_name"));
		MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(gid);
		addSystemMessage(context, userid, gid, gname, context.getString(R.string.group_dismissed, o.getString("owner_nickname")));
	}

	/** 49：自己被移出了群 */
	public static void processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(Context context, String userid, String data)
	{
		JSONObject o = JSONObject.parseObject(data);
		String gid = o.getString("gid");
		String gname = groupName(context, gid, o.getString("g_name"));
		// As with dismissal, the name was read before removal. The text names the operator from
		// del_opr_nickname.
		MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(gid);
		addSystemMessage(context, userid, gid, gname, context.getString(R.string.group_you_be_kickout, o.getString("del_opr_nickname")));
	}

	/** 50：有成员退出或被移出了群 */
	public static void processMT50_OF_GROUP$SYSCMD_SOMEONEB$REMOVED_FROM$SERVER(Context context, String userid, String data)
	{
		JSONObject o = JSONObject.parseObject(data);
		String gid = o.getString("gid");
		// A member who removed themselves has equal user_uid and del_opr_uid and gets the quit
		// text. For example, user_uid u1 removed by del_opr_uid u2 gets the removed text. The
		// local group entry is left as it is.
		boolean quit = o.getString("user_uid").equals(o.getString("del_opr_uid"));
		addSystemMessage(context, userid, gid, groupName(context, gid, null)
				, context.getString(quit ? R.string.group_someone_quit : R.string.group_someone_be_removed, o.getString("nickname")));
	}

	/** 51：群名称被修改了 */
	public static void processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(Context context, String data)
	{
		CMDBody4GroupNameChangedNotification cmd = GMessageHelper.parseResponse4GroupSysCMD4GroupNameChanged(data);
		GroupEntity ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(cmd.getGid());
		// Only a group already in the local list gets its stored name changed. In either case the
		// notice uses the new name directly, so it is labeled correctly even for a gid that is not
		// known locally.
		if(ge != null)
			ge.setG_name(cmd.getNnewGroupName());
		addSystemMessage(context, cmd.getChangedByUid(), cmd.getGid(), cmd.getNnewGroupName()
				, context.getString(R.string.group_name_changed, cmd.getChangedByNickName(), cmd.getNnewGroupName()));
	}

	/** 群通知作为系统消息放入群聊记录，并更新该群的提醒 */
	private static void addSystemMessage(Context context, String fromUid, String gid, String gname, String text)
	{
		Log.d(TAG, "群" + gid + "的通知：" + text);
		// Each notice becomes a type-90 body from fromUid to gid with text as its content. It is
		// passed with trailing flags false, false, unlike the true, true used for plain chat
		// messages in processMT45.
		GChatDataHelper.addChatMessageData_incoming(context, gid, gname
				, MsgBody4Group.constructGroupChatMsgBody(90, fromUid, null, gid, text), 0, false, false);
	}

	/** 群名称：先取本地群列表中的，没有时用defaultName，再没有时用gid */
	private static String groupName(Context context, String gid, String defaultName)
	{
		// The world chat id short-circuits to the default world-chat entity's name without
		// consulting the local list.
		if(GroupEntity.isWorldChat(gid))
			return GroupsProvider.getDefaultWordChatEntity().getG_name();
		GroupEntity ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		// For example, gid g9 missing locally with defaultName null returns g9, and with
		// defaultName Team it returns Team.
		return ge != null ? ge.getG_name() : (defaultName != null ? defaultName : gid);
	}
}
