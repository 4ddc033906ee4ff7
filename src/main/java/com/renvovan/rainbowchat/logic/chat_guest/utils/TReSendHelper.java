/*
 * Re-sends a failed outgoing temporary-chat message according to its stored type. reSend checks
 * that the entity is present and outgoing, then dispatches on getMsgType. Text, contact and
 * location messages go back through TMessageHelper with no extra Observer, while image, voice,
 * file and short-video messages go to their send processors along with the guest chat-type
 * constant. An unknown type, or a missing or incoming entity, only shows a prompt dialog.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

/**
 * 消息重发过程中的帮助方法类。
 */
public class TReSendHelper {
	/**
	 * 对发送失败的消息进行重发动作.
	 * 
	 * @param activity 执行重发的Activity实例
	 * @param messageEntity 要重发的原消息对象实例
	 * @param tempChatFriendUID 临时聊天对方的uid
	 * @param tempChatFriendName 临时聊天对方的昵称
	 */
	public static void reSend(Activity activity, Message messageEntity, String tempChatFriendUID, String tempChatFriendName)
	{
		// An incoming message cannot be re-sent, so it takes the same branch as a null entity and
		// gets the incomplete-data dialog.
		if(messageEntity != null && messageEntity.isOutgoing())
		{
			// The codes match those TMessageHelper sends: 0 text, 1 image, 2 voice, 5 file, 6
			// short video, 7 contact, 8 location. Any other value falls to default.
			switch (messageEntity.getMsgType())
			{
				// 文本
				case 0:
					// sendPlainTextMessageAsync generates a fresh fingerprint, so the re-send
					// carries a new one, not the failed message's.
					reSendTextMessage(activity, tempChatFriendUID, tempChatFriendName, messageEntity.getText());
					break;
				// 图片
				case 1:
					// For image and voice, getText() is handed to the processor as the content,
					// and no nickname is passed.
					reSendImageMessage(activity, tempChatFriendUID, messageEntity.getText());
					break;
				// 语音
				case 2:
					reSendVoiceMessage(activity, tempChatFriendUID, messageEntity.getText());
					break;
				// 位置
				case 8:
					// getTextObject must hold the meta class matching the type (LocationMeta for
					// 8, FileMeta for 5 and 6, ContactMeta for 7), or the cast throws
					// ClassCastException.
					reSendLocationMessage(activity, tempChatFriendUID, tempChatFriendName, (LocationMeta)messageEntity.getTextObject());
					break;
				// 文件
				case 5:
					// The stored file path is passed as the processor's fileName argument,
					// together with its md5.
					FileMeta fileMeta1 = (FileMeta)messageEntity.getTextObject();
					reSendFileMessage(activity, tempChatFriendUID, tempChatFriendName
							, fileMeta1.getFilePath(), fileMeta1.getFileMd5());
					break;
				// 短视频
				case 6:
					FileMeta fileMeta2 = (FileMeta)messageEntity.getTextObject();
					reSendShortVideoMessage(activity, tempChatFriendUID, tempChatFriendName
							, fileMeta2.getFilePath(), fileMeta2.getFileMd5());
					break;
				// 名片
				case 7:
					reSendContactMessage(activity, tempChatFriendUID, tempChatFriendName, (ContactMeta)messageEntity.getTextObject());
					break;
				default:
					// Any unlisted type gets only an informational dialog and nothing is sent.
					WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt)
							, activity.getResources().getString(R.string.chat_hit));
					break;
			}
		}
		else
			WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt)
					, activity.getResources().getString(R.string.incomplete_data)); 
	}

	/**
	 * 重发一条文本消息.
	 * 
	 * @param activity
	 * @param tempChatFriendUID
	 * @param tempChatFriendName
	 * @param message
	 */
	private static void reSendTextMessage(Activity activity, String tempChatFriendUID, String tempChatFriendName
            , String message)
	{
		// With a null Observer the caller gets no success notice; TMessageHelper's own Observer
		// still stores the entity.
		TMessageHelper.sendPlainTextMessageAsync(activity, tempChatFriendUID
                , tempChatFriendName, message, null);
	}
	
	/**
	 * 重发一条图片消息.
	 * 
	 * @param context
	 * @param tempChatFriendUID
	 * @param message
	 */
	private static void reSendImageMessage(Context context, String tempChatFriendUID, String message)
	{
		// Delegates entirely to PreviewAndSendActivity.doSendLogic with the guest chat type;
		// nothing is sent through TMessageHelper here.
		PreviewAndSendActivity.doSendLogic(context, tempChatFriendUID, Const.CHAT_TYPE_GUEST$CHAT, message);
	}
	
	/**
	 * 重发一条语音消息.
	 * 
	 * @param context
	 * @param tempChatFriendUID
	 * @param message
	 */
	private static void reSendVoiceMessage(Context context, String tempChatFriendUID, String message)
	{
		SendVoiceProcessor.doSendLogic(context, tempChatFriendUID, Const.CHAT_TYPE_GUEST$CHAT, message);
	}
	
	/**
	 * 重发一条文件消息.
	 * 
	 * @param context
	 * @param tempChatFriendUID
	 * @param tempChatFriendName
	 * @param fileName
	 * @param fileMd5
	 */
	private static void reSendFileMessage(Context context, String tempChatFriendUID, String tempChatFriendName
            , String fileName, String fileMd5)
	{
		SendFileProcessor.doSendLogic(context, tempChatFriendUID, tempChatFriendName, Const.CHAT_TYPE_GUEST$CHAT, fileName, fileMd5);
	}
	
	/**
	 * 重发一条短视频消息.
	 * 
	 * @param context
	 * @param tempChatFriendUID
	 * @param tempChatFriendName
	 * @param fileName
	 * @param fileMd5
	 */
	private static void reSendShortVideoMessage(Context context, String tempChatFriendUID, String tempChatFriendName
            , String fileName, String fileMd5)
	{
		SendShortVideoProcessor.doSendLogic(context, tempChatFriendUID, tempChatFriendName, Const.CHAT_TYPE_GUEST$CHAT, fileName, fileMd5);

	}
	
	/**
	 * 重发一条名片消息.
	 * 
	 * @param activity
	 * @param tempChatFriendUID
	 * @param tempChatFriendName
	 * @param content
	 */
	private static void reSendContactMessage(Activity activity, String tempChatFriendUID, String tempChatFriendName, ContactMeta content)
	{
		// Goes through the full contact path again, including the roster check, so re-sending to
		// someone who has since become a friend only shows the warning toast.
		TMessageHelper.sendContactMessageAsync(activity, tempChatFriendUID, tempChatFriendName, content, null);
	}
	
	/**
	 * 重发一条地理位置消息.
	 * 
	 * @param activity
	 * @param tempChatFriendUID
	 * @param tempChatFriendName
	 * @param content
	 */
	private static void reSendLocationMessage(Activity activity, String tempChatFriendUID, String tempChatFriendName, LocationMeta content)
	{
		// As with contacts, a new fingerprint and msgID pair is generated, and no caller Observer
		// is attached.
		TMessageHelper.sendLocationMessageAsync(activity, tempChatFriendUID, tempChatFriendName, content, null);
	}
}
