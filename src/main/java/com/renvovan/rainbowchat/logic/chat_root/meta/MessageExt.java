/*
 * Builds chat Message objects for sending and receiving, and turns stored message content back
 * into preview text. Outgoing builders take the sender uid from the local user info held by the
 * application's IM client manager, pass the fixed name "我", stamp the current time, and then call
 * intMsg or intRelaMsg to attach the fingerprint, message id and secret flag. Incoming builders
 * take both uids from the caller and keep the given timestamp unless it is zero or negative.
 * prepareChatMessageData_incoming picks one of them by numeric type, parsing JSON content first
 * for files, short videos, contacts and locations. Structured payloads are stored as Gson JSON in
 * the content field, which parseMessageContentPreview reads back.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.content.Context;
import android.util.Log;

import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;

/**
 * 对聊天信息内容格式的一系列操作类。
 * <p>
 * 消息类型，其中：10=引用类型(可通过Message.relayID字段查到被引用消息实体对象)
 * 消息_type = 90 专用于系统消息功能
 */
public class MessageExt {

	// 通用的Message消息对象填充逻辑：填充指纹，messageID，阅后即焚参数
	private static void intMsg(Message msg, String _fingerPrint, String messageID,
							   String _isSecret) {
		// Fills only fields the Message constructor does not take. Every outgoing builder except
		// the quoted-text one calls this right after construction, so a new outgoing builder must
		// do the same or its message lacks a fingerprint and id.
		msg.setFingerPrintOfProtocal(_fingerPrint);

		msg.setMsgID(messageID);
		msg.setIsSecret(_isSecret);
	}

	// 通用的Message消息对象填充逻辑：填充指纹，messageID，阅后即焚参数，被引用消息id
	private static void intRelaMsg(Message msg, String _fingerPrint, String messageID,
							   String _isSecret, String _relayID) {
		// Does the same steps as intMsg plus the relay id. Only createChatMsgEntity_Relay_TEXT
		// uses it, pairing it with type 10 so the quoted message can be found through relayID.
		msg.setFingerPrintOfProtocal(_fingerPrint);

		msg.setMsgID(messageID);
		msg.setIsSecret(_isSecret);
		msg.setRelayID(_relayID);
	}

	public static Message createChatMsgEntity_OUTGO_TEXT(String text, String _fingerPrint
			, String messageID, String _isSecret) {
		// Type 0 is plain text: the content is the text exactly as given, with no JSON wrapping,
		// and the preview shows it unchanged.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				text,
				0);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createChatMsgEntity_Relay_TEXT(String text, String _fingerPrint
			, String messageID, String _isSecret, String _relayID) {
		// Type 10 marks a message that quotes another one. This is the only outgoing builder that
		// goes through intRelaMsg, so it is the only one that sets relayID.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				text,
				10);

		intRelaMsg(entity, _fingerPrint, messageID, _isSecret, _relayID);

		return entity;
	}

	public static Message createChatMsgEntity_OUTGO(String s, String _fingerPrint, String messageID
			, int type, String _isSecret) {
		// The caller supplies the type, so the content must already be in the form that type
		// expects. For example, type 5 needs Gson JSON of a FileMeta, or
		// parseMessageContentPreview cannot show the file name.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				s,
				type);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createChatMsgEntity_OUTGO_IMAGE(String url, String _fingerPrint
			, String messageID, String _isSecret) {
		// Image and voice builders use the six-argument constructor. Its last argument is 1 here
		// and 3 in the createForward builders, which otherwise build the same message.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				url,
				1,
				1);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createForwardChatMsgEntity_OUTGO_IMAGE(String url, String _fingerPrint
			, String messageID, String _isSecret) {
		// Differs from createChatMsgEntity_OUTGO_IMAGE only in the last constructor argument, 3
		// instead of 1. The url is stored as the content either way.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				url,
				1,
				3);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createForwardChatMsgEntity_OUTGO_VOICE(String url, String _fingerPrint
			, String messageID, String _isSecret) {
		// Voice counterpart of the forwarded image builder: type 2 with a last argument of 3,
		// where createChatMsgEntity_OUTGO_VOICE passes 1.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				url,
				2,
				3);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createChatMsgEntity_OUTGO_VOICE(String url, String _fingerPrint
			, String messageID, String _isSecret) {
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				url,
				2,
				1);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$SEND(String content, String _fingerPrint
			, String messageID, String _isSecret) {
		// Types 3 and 4 carry the gift content string unchanged. The preview replaces it with a
		// fixed bracketed label.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				content,
				3);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}


	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$GET(String content, String _fingerPrint
			, String messageID, String _isSecret) {
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				content,
				4);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createChatMsgEntity_OUTGO_FILE(FileMeta fileMeta, String _fingerPrint
			, String messageID, String _isSecret) {
		// The FileMeta is serialized into the content field. parseMessageContentPreview later
		// reads it back with FileMeta.fromJSON to show the file name after the label.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				new Gson().toJson(fileMeta),
				5,
				1);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createChatMsgEntity_OUTGO_SHORTVIDEO(FileMeta fileMeta, String _fingerPrint
			, String messageID, String _isSecret) {
		// Short videos are type 6 and also store FileMeta JSON, but the preview shows only the
		// label, not the file name.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				new Gson().toJson(fileMeta),
				6,
				1);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createForwardChatMsgEntity_OUTGO_SHORTVIDEO(FileMeta fileMeta, String _fingerPrint
			, String messageID, String _isSecret) {
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				new Gson().toJson(fileMeta),
				6,
				3);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}


	public static Message createChatMsgEntity_OUTGO_CONTACT(ContactMeta contactMeta, String _fingerPrint
			, String messageID, String _isSecret) {
		// Contacts are type 7 with ContactMeta JSON as content. The incoming side parses it with
		// ContactMeta.fromJSON and serializes it again.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				new Gson().toJson(contactMeta),
				7);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}


	public static Message createChatMsgEntity_OUTGO_LOCATION(LocationMeta locationMeta, String _fingerPrint
			, String messageID, String _isSecret) {
		// Locations are type 8 with LocationMeta JSON. The preview appends the location title when
		// one is present.
		Message entity = new Message(
				MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(),
				"我" ,
				ToolKits.getTimeStamp(),
				new Gson().toJson(locationMeta),
				8);

		intMsg(entity, _fingerPrint, messageID, _isSecret);

		return entity;
	}

	public static Message createChatMsgEntity_INCOME_TEXT(String fromUserUid, String toUserUid, String message
			, long ts) {
		// A ts of zero or below counts as missing and is replaced by the current time. For
		// example, ts = -1 becomes ToolKits.getTimeStamp(), while any positive ts is kept. The
		// second argument is the receiver uid here, where outgoing builders pass the fixed name.
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, message, 0);
		return entity;
	}

	public static Message createChatMsgEntity_INCOME(String fromUserUid, String toUserUid, String message
			, int type, long ts) {
		// Generic incoming builder used by the default branch of prepareChatMessageData_incoming.
		// The content and type are kept exactly as received.
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, message, type);
		return entity;
	}

	public static Message createChatMsgEntity_INCOME_IMAGE(String fromUserUid, String toUserUid, String imgUrl
			, long ts) {
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, imgUrl, 1);
		return entity;
	}

	public static Message createChatMsgEntity_INCOME_VOICE(String fromUserUid, String toUserUid, String voiceUrl
			, long ts) {
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, voiceUrl, 2);
		return entity;
	}

	public static Message createChatMsgEntity_INCOME_GIFT$FOR$SEND(String fromUserUid, String toUserUid,
															String content, long ts) {
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, content, 3);
		return entity;
	}


	public static Message createChatMsgEntity_INCOME_GIFT$FOR$GET(String fromUserUid, String toUserUid,
																  String content, long ts) {
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, content, 4);
		return entity;
	}

	public static Message createChatMsgEntity_INCOME_FILE(String fromUserUid, String toUserUid,
														  FileMeta fileMeta, long ts) {
		// A null fileMeta, as FileMeta.fromJSON yields for unparsable content, gets no path.
		// The local save path is set before toJson, so the stored content
		// carries it.
		if (fileMeta != null)
			fileMeta.setFilePath(ReceivedFileHelper.getReceivedFileSavedDirHasSlash()+lastPathSegment(fileMeta.getFileName()));
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, new Gson().toJson(fileMeta), 5);
		return entity;
	}

	// 只取文件名的最后一段，使保存路径始终位于接收目录之下
	private static String lastPathSegment(String fileName) {
		// Example: a received name of ../../x.apk becomes x.apk, so the file lands directly in the
		// receive directory. A null name passes through, and the caller's string concatenation
		// then appends the text null to the directory.
		if (fileName == null)
			return null;
		String name = new File(fileName).getName();
		// File.getName keeps a bare . or .. as the whole name. Appending either to the directory
		// would point at the directory itself or its parent, so both are replaced with _.
		if (".".equals(name) || "..".equals(name))
			return "_";
		return name;
	}

	public static Message createScreenshotMsgEntity_TEXT(String fromUid, String content, long ts) {
		// Types 9 and 90 are built with an empty second constructor argument instead of a receiver
		// uid. The timestamp rule matches the other incoming builders.
		Message entity = new Message(fromUid, ""
				, ts<=0?ToolKits.getTimeStamp():ts, content, 9);
		return entity;
	}

	public static Message createSystemMsgEntity_TEXT(String fromUid, String content, long ts) {
		Message entity = new Message(fromUid, ""
				, ts<=0?ToolKits.getTimeStamp():ts, content, 90);
		return entity;
	}

	public static Message createChatMsgEntity_INCOME_SHORTVIDEO(String fromUserUid, String toUserUid,
																FileMeta fileMeta, long ts) {
		// Same rule as for files: a null fileMeta gets no path, otherwise the path is set before
		// serializing so the saved JSON holds the local short-video location.
		if (fileMeta != null)
			fileMeta.setFilePath(ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash()+lastPathSegment(fileMeta.getFileName()));
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, new Gson().toJson(fileMeta), 6);
		return entity;
	}


	public static Message createChatMsgEntity_INCOME_CONTACT(String fromUserUid, String toUserUid,
															 ContactMeta contactMeta, long ts) {
		// The parsed ContactMeta is serialized again, so the stored content is Gson's output
		// rather than the original text received.
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, new Gson().toJson(contactMeta)
				, 7);
		return entity;
	}

	public static Message createChatMsgEntity_INCOME_LOCATION(String fromUserUid, String toUserUid,
															  LocationMeta locationMeta, long ts) {
		Message entity = new Message(fromUserUid, toUserUid
				, ts<=0?ToolKits.getTimeStamp():ts, new Gson().toJson(locationMeta)
				, 8);
		return entity;
	}


	/**
	 * 根据聊天消息的type，生成在聊天界面和聊天消息列表之上的预览文本内容。
	 *
	 * @param c 上下文对象
	 * @param content 原始消息内容.
	 * @param type 聊天消息类型
	 * @return 返回转换好的预览内容
	 */
	public static String parseMessageContentPreview(Context c, String content, int type) {
		// Null content gives an empty preview rather than an exception. Any type without a case
		// below, such as 9, 10 or 90, returns the content unchanged.
		if (content == null)
			return "";
		String result = content;
		switch(type) {
			case 0:{
				// keep orginal msg
			}break;

			case 1:
				result = "["+c.getString(R.string.general_image_desc)+"]";
				break;

			case 2:
				result = "["+c.getString(R.string.general_voice_desc)+"]";
				break;

			case 3:
				result = "["+c.getString(R.string.general_gift_send_desc)+"]";
				break;
			case 4:
				result = "["+c.getString(R.string.general_gift_get_desc)+"]";
				break;

			case 5:
				// If fromJSON gives null, only the bracketed label is shown. Otherwise a space and
				// the file name follow, for example the label then " report.pdf".
				FileMeta fm = FileMeta.fromJSON(content);
				result = "["+c.getString(R.string.general_bigfile_desc)+"]"+(fm != null?(" "+fm.getFileName()):"");
				break;

			case 6:
				result = "["+c.getString(R.string.general_shortvideo_desc)+"]";
				break;
			case 7:
				result = "["+c.getString(R.string.general_contact_desc)+"]";
				break;

			case 8:
				LocationMeta lm = LocationMeta.fromJSON(content);
				// The title is appended only when the location parsed and CommonUtils reports the
				// title as not empty. Otherwise just the bracketed label remains.
				if(lm != null && !CommonUtils.isStringEmpty(lm.getLocationTitle(), true))
					result = "["+c.getString(R.string.general_location_desc)+"]"+lm.getLocationTitle();
				else
					result = "["+c.getString(R.string.general_location_desc)+"]";

				break;
		}

		return result;
	}

	/**
	 * 根据接收到的聊天消息的type不同，而将content
	 * 中的服务器端转发过来的文本转换为应用层直接可以使用的java类型消息数据对象。
	 *
	 * @param content 消息中携带的原始数据
	 * @param type 消息类型
	 */
	public static Message prepareChatMessageData_incoming(String from_user_uid, String user_uid,
														   String content, Context c, long ts, int type) {
		// Only builds the Message; nothing is stored or sent here. Types 5 to 8 parse the content
		// into meta objects before building, and 5 and 6 also rewrite the file path, so their
		// stored content can differ from what was received.
		Message result = null;

		// 收到的消息服务器端转发过来的消息的类型来分别作特殊处理
		switch (type) {
			case 0:
				result = createChatMsgEntity_INCOME_TEXT(from_user_uid, user_uid, content, ts);
				break;

			case 3:
				result = createChatMsgEntity_INCOME_GIFT$FOR$SEND(from_user_uid, user_uid, content, ts);
				break;
			case 4:
				result = createChatMsgEntity_INCOME_GIFT$FOR$GET(from_user_uid, user_uid, content, ts);
				break;

			case 2:
				result = createChatMsgEntity_INCOME_VOICE(from_user_uid, user_uid, content, ts);
				break;
			case 1:
				result = createChatMsgEntity_INCOME_IMAGE(from_user_uid, user_uid, content, ts);
				break;
			case 5:
				// The fromJSON result is passed on unchecked, and the file builder skips the path
				// when it is null.
				result = createChatMsgEntity_INCOME_FILE(from_user_uid, user_uid,
						FileMeta.fromJSON(content), ts);
				break;
			case 6:
				// Same handling as case 5, except the path is built under the short-video receive
				// directory.
				result = createChatMsgEntity_INCOME_SHORTVIDEO(from_user_uid, user_uid,
						FileMeta.fromJSON(content), ts);
				break;
			case 7:
				result = createChatMsgEntity_INCOME_CONTACT(from_user_uid, user_uid,
						ContactMeta.fromJSON(content), ts);
				break;

			case 8:
				result = createChatMsgEntity_INCOME_LOCATION(from_user_uid, user_uid,
						LocationMeta.fromJSON(content), ts);
				break;

			case 9:
				// Screenshot notices are logged with their full content at error level before the
				// message is built.
				Log.e("TAG", "prepareChatMessageData_incoming: "+content);
				result = createScreenshotMsgEntity_TEXT(from_user_uid, content, ts);
				break;

			case 90:
				// System messages, type 90, drop user_uid entirely; only the sender uid, content
				// and timestamp are kept.
				result = createSystemMsgEntity_TEXT(from_user_uid, content, ts);
				break;

			default:
				// Types without a case, including 10 for quoted messages, keep the raw content and
				// the given type. This path sets no relay id.
				result = createChatMsgEntity_INCOME(from_user_uid, user_uid, content, type, ts);
				break;
		}

		return result;
	}
}
