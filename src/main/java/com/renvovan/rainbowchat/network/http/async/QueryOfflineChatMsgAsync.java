/*
 * Downloads the logged-in user's offline messages and hands each one to the store or event that
 * matches its kind. doInBackground sends the local uid and an optional first parameter to the
 * server. onPostExecute parses the returned list and sorts every message: group chat, friend chat
 * (split further by message type), or stranger chat. Friend messages are saved through
 * ChatMessageEventListener or SecretDataHelper. Read-status and delete messages are turned into
 * EventBus events, and delete messages also remove a row from ChatHistoryTable.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.AppManager;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_friend.dto.AlarmsRefreshDto;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReadingStatus;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReceiveMessage;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.im.ChatMessageEventListener;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class QueryOfflineChatMsgAsync extends AsyncTask<String, Integer, DataFromServer>{
	private Context context = null;
	private static final String TAG = QueryOfflineChatMsgAsync.class.getSimpleName();

	public QueryOfflineChatMsgAsync(Context context)
	{
		this.context = context;
	}


	@Override
	protected DataFromServer doInBackground(String... params)
	{
		// The first parameter is optional; when no parameters are given it is null and is sent to
		// the server as null.
		String h_uid = params != null && params.length > 0 ? params[0] : null;

		// With no logged-in user, the task shows the fatal-error alert and returns the default
		// failed result, so onPostExecute treats the run as a failure and only logs it.
		if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null)
		{
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}

		String localUserId = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid();

		return HttpRestHelper.submitGetOfflineChatMessagesToServer(localUserId, h_uid != null ? h_uid : null);
	}

	@Override
	protected void onPostExecute(DataFromServer dataFromServer)
	{
		// 从服务端获取数据包成功时
		if (dataFromServer != null && dataFromServer.isSuccess())
		{
			ArrayList<OfflineMsgDTO> allData = HttpRestHelper.parseGetOfflineChatMessagesFromServer(
					(String)dataFromServer.getReturnValue());
			
			if(allData != null && allData.size() > 0)
			{
				Log.d(TAG, "离线消息读取成功，共有消息条数：" + allData.size());
				
				for(OfflineMsgDTO dto : allData)
				{
					Log.i(TAG, "正在处理离线消息数据DTO->"+dto);


					// chat_type is read with a fallback of -1, so a missing or non-numeric value
					// is never treated as group chat. Group messages are stored under their group
					// id and name and then skip the friend and stranger handling through continue.
					if (CommonUtils.getIntValue(dto.getChat_type(),-1) == 2){
						MsgBody4Group mb = MsgBody4Group.constructGroupChatMsgBody(dto.getMsg_type()
								,dto.getUser_uid(),dto.getNickName(),dto.getGroup_id(),dto.getMsg_content());

						GChatDataHelper.addChatMessageData_incoming(context, dto.getGroup_id(), dto.getGroup_name(),mb,CommonUtils.getLongValue(dto.getHistory_time2()),false,false);
						continue;
					}


					// 本地数据库中是否有对方的好友信息（即：此条离线数据是发自好友还是陌生人？）
					FriendsListProvider friendsListProvider = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider();
					// Whether the sender is in the roster decides friend versus stranger handling;
					// if there is no friends provider, every non-group message takes the stranger
					// path.
					if(friendsListProvider != null && friendsListProvider.isUserInRoster(dto.getUser_uid()))
					{
						//其他元数据
						String[] m = String.valueOf(dto.getMsg_type()).split("010");
						// 这是好友聊天消息 
						if(dto.getMsg_type() < 50){
							// Types below 50 are saved as ordinary friend chat with the server's
							// history time and with both flags false.
							Log.d(TAG, "加入聊天信息: " + dto.getMsg_content());
							// 保存离线消息
							ChatMessageEventListener.addChatMessageData_incoming(context, friendsListProvider.getFriendInfoByUid(dto.getUser_uid()),
									dto.getMsg_content(), CommonUtils.getLongValue(dto.getHistory_time2()), false, false,dto.getMsg_type(),dto.getMsg_content2(),"");
						}
						else if(m!=null && m.length > 1 &&   Integer.parseInt(m[0]) == 58){
							//阅后即焚消息
							SharePreferenceUtils.setIsClick(true);
							// This branch is reached by types of 50 or more whose decimal text,
							// split on "010", has at least two parts and starts with 58. For
							// example, 580103 splits into ["58","3"] and 3 becomes the stored
							// type. A type such as 58010 splits into just ["58"] and falls
							// through.
							EventBus.getDefault().post(new ReceiveMessage(dto.getMsg_content2(),false));
							// Burn-after-reading messages are stored with time 0 and with the
							// notification flag on unless the app is muted.
							SecretDataHelper.addChatMessageData_incoming(context, friendsListProvider.getFriendInfoByUid(dto.getUser_uid()),
									dto.getMsg_content(), 0, !MyApplication.isMuted(), true,Integer.parseInt(m[1]),dto.getMsg_content2(),null);
						}
						else if(dto.getMsg_type() == 52){
							//阅读状态
							Log.d(TAG, "onRecieveMessage: 消息读取状态");
							// Type 52 is not stored. It only posts a read-status event for the id
							// in msg_content, marked "1".
							ReadingStatus readingStatus = new ReadingStatus(dto.getMsg_content(),"1");
							EventBus.getDefault().post(readingStatus);
						}else {
							// Any other type of 50 or more deletes the history row whose content
							// matches msg_content in the conversation with the other party.
							RosterElementEntity friendInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
							ChatHistoryTable db = ChatHistoryTable.getInstance(context);
							// The table is opened just for the delete and closed right after it.
							db.open();
							// The other party is the sender when friend_user_uid equals the local
							// uid, and friend_user_uid otherwise. For example, with local uid A,
							// sender B and friend_user_uid A, the row is deleted from the
							// conversation with B.
							db.deleteHistory(friendInfo.getUser_uid(), friendInfo.getUser_uid().equals(dto.getFriend_user_uid()) ? dto.getUser_uid() : dto.getFriend_user_uid(), dto.getMsg_content());
							db.close();
							// After the delete, listeners are told to refresh the chat view and
							// the alarm entry for the same party.
							EventBus.getDefault().post(new ReceiveMessage("",true));
							EventBus.getDefault().post(new AlarmsRefreshDto(friendInfo.getUser_uid().equals(dto.getFriend_user_uid()) ? dto.getUser_uid() : dto.getFriend_user_uid(),true));
							for(int i=0;i<AppManager.getAppManager().getActivityStack().size();i++){
								Activity activity = AppManager.getAppManager().getActivityStack().get(i);
							}
						}
					}
					else// 这是陌生人聊天消息
					{				
						// 保存离线消息
						TChatDataHelper.addChatMessageData_incoming(context, TMessageHelper.constructTempChatMsgDTO(dto.getMsg_type()
								,dto.getUser_uid(),dto.getNickName(),dto.getFriend_user_uid(),dto.getMsg_content())
								, CommonUtils.getLongValue(dto.getHistory_time2()), false, false);
					}				
				}
			}
		}
		else if (dataFromServer != null)
		{
			// A failed result is only logged; a null result is not logged at all.
			Log.e(TAG, "离线消息从服务端获取失败.");
		}
	}
}
