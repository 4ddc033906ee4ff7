/*
 * Builds the intents that start each screen and reads their extras back. A small set of shared
 * keys is reused across screens with different meanings and value types: UID holds a friend uid in
 * one intent and a group id in another, and FLAG holds a boolean in some intents and a String in
 * others. Each parse method therefore uses the getter matching the type its create method stored.
 * It returns a list whose positions the caller reads in a fixed order.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.Intent;

import com.chenzhou.qx.library.PreferencesUtils;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoActivityNew;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallComeActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallOutActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ShortVideoRecordActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.register.WebViewActivity;
import com.renvovan.rainbowchat.logic.register.WelcomeActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendResultActivity2;
import com.renvovan.rainbowchat.logic.sns_friend.FriendChattingInfo;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns_friend.InviteFriendActivity;
import com.renvovan.rainbowchat.logic.sns_friend.VerificationRemindersActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 本应用各界面的Intent：每个界面用与create方法成对的parse方法读回它的参数.
 */
public class IntentFactory
{
	/**
	 * The keys are private, so extras written by these create methods can be read only through the
	 * matching parse methods. A typed getter applied to a value of another type returns its
	 * default.
	 */
	private static final String UID = "__uid__", NAME = "__name__", FLAG = "__flag__", TIME = "__time__", DATA = "__data__"
			, DIR = "__dir__", MD5 = "__md5__", LEN = "__len__", TYPE = "__type__";

	/** 登陆界面 */
	public static Intent createLoginIntent(Context context)
	{
		return new Intent(context, LoginActivity.class);
	}

	/** 注册成功后回到登陆界面并填好帐号和密码（见parseLoginFormIntent） */
	public static Intent createLoginIntent(Context context, String uid, String psw)
	{
		// DATA holds the password here.
		return createLoginIntent(context).putExtra(UID, uid).putExtra(DATA, psw);
	}

	/**
	 * @return [登陆名, 密码]
	 */
	public static ArrayList<String> parseLoginFormIntent(Intent intent)
	{
		ArrayList<String> ret = new ArrayList<String>();
		// Index 0 is the login name and index 1 the password. Both are null when the intent came
		// from the one-argument createLoginIntent.
		ret.add(intent.getStringExtra(UID));
		ret.add(intent.getStringExtra(DATA));
		return ret;
	}

	/** 被踢下线等情况下回到登陆界面，并显示原因（LoginActivity读"Offline"） */
	public static Intent createOfflineLoginIntent(Context context, String reason)
	{
		// The reason goes under the literal key Offline rather than a shared key, and no parse
		// method here reads it.
		return createLoginIntent(context).putExtra("Offline", reason);
	}

	/**
	 * @return 注册成功的用户（RegisterSuccessActivity）
	 */
	public static UserRegisterDTO parseRegisterSuccessIntent(Intent intent)
	{
		// Casts whatever Serializable sits under DATA. A value of another type there causes
		// ClassCastException, and a missing one gives null.
		return (UserRegisterDTO) intent.getSerializableExtra(DATA);
	}

	/** 首次运行的欢迎页 */
	public static Intent createWelcom(Context context)
	{
		return new Intent(context, WelcomeActivity.class);
	}

	/** 应用主界面 */
	public static Intent createPortalIntent(Context context)
	{
		return new Intent(context, NavigationActivity.class);
	}

	/**
	 * 网页界面.
	 *
	 * @param appendDeviceInfo true时在url后加上设备id和语言
	 */
	public static Intent createCommonWebActivity2Intent(Context context, String url, String title, boolean appendDeviceInfo)
	{
		if(appendDeviceInfo)
			url += (url.contains("?") ? "&" : "?") + "device_id=" + PreferencesUtils.getString(context, "device_id")
					+ "&lang=" + Locale.getDefault().getLanguage();
		// The plain keys key_url and key_title are used here instead of the shared constants, and
		// parseCommonWebActivity2Intent reads the same two.
		return new Intent(context, WebViewActivity.class).putExtra("key_url", url).putExtra("key_title", title);
	}

	/**
	 * @return [url, 标题（可能为null）]
	 */
	public static ArrayList<String> parseCommonWebActivity2Intent(Intent intent)
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(intent.getStringExtra("key_url"));
		ret.add(intent.getStringExtra("key_title"));
		return ret;
	}

	/** 查找好友 */
	public static Intent createFindFriendIntent(Context context)
	{
		return new Intent(context, FindFriendFormActivity.class);
	}

	/** 陌生人的资料页 */
	public static Intent createFriendInfoIntent(Context context, RosterElementEntity friendInfo)
	{
		// Both friend screens put the entity under DATA, so parseFriendInfoIntent serves either of
		// them.
		return new Intent(context, FriendInfoActivity.class).putExtra(DATA, friendInfo);
	}

	/** 好友的资料页 */
	public static Intent createChattingFriendInfoIntent(Context context, RosterElementEntity friendInfo)
	{
		return new Intent(context, FriendChattingInfo.class).putExtra(DATA, friendInfo);
	}

	/**
	 * @return [RosterElementEntity]
	 */
	public static ArrayList<Object> parseFriendInfoIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		// Index 0 is the Serializable entity, or null when it is absent.
		ret.add(intent.getSerializableExtra(DATA));
		return ret;
	}

	/**
	 * 按条件随机查找的结果页.
	 *
	 * @param onlineStatus "-1"全部，"1"在线，"0"离线
	 * @param male "-1"全部，"1"男，"0"女
	 */
	public static Intent createFriendInfoListIntent(Context context, String onlineStatus, String male)
	{
		// FLAG and TYPE hold Strings here, not the boolean or int they hold in other intents.
		return new Intent(context, FindFriendResultActivity2.class).putExtra(FLAG, onlineStatus).putExtra(TYPE, male);
	}

	/**
	 * @return [在线条件, 性别条件]
	 */
	public static ArrayList<String> parseFriendInfoListIntent(Intent intent)
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(intent.getStringExtra(FLAG));
		ret.add(intent.getStringExtra(TYPE));
		return ret;
	}

	/** 邀请对方（邮件地址）加入 */
	public static Intent createInviteFriendIntent(Context context, String mail)
	{
		return new Intent(context, InviteFriendActivity.class).putExtra(DATA, mail);
	}

	/**
	 * @return 要邀请的邮件地址
	 */
	public static String parseInviteFriendIntent(Intent intent)
	{
		return intent.getStringExtra(DATA);
	}

	/** 待处理的加好友请求 */
	public static Intent createVerificationRemindersActivityIntent(Context context)
	{
		return new Intent(context, VerificationRemindersActivity.class);
	}

	/**
	 * 某用户的相册.
	 *
	 * @param canMgr true表示是自已的，可上传和删除
	 */
	public static Intent createPhotosViewActivityIntent(Context context, String uid, boolean canMgr)
	{
		// The photo and voice screens share the UID-plus-boolean-FLAG layout, so both parse
		// through parseUidAndFlag.
		return new Intent(context, PhotosViewActivity.class).putExtra(UID, uid).putExtra(FLAG, canMgr);
	}

	/**
	 * @return [uid, 是否可管理(Boolean)]
	 */
	public static ArrayList<Object> parsePhotosViewActivityIntent(Intent intent)
	{
		return parseUidAndFlag(intent);
	}

	/**
	 * 某用户的语音介绍.
	 *
	 * @param canMgr true表示是自已的，可上传和删除
	 */
	public static Intent createPVoiceViewActivityIntent(Context context, String uid, boolean canMgr)
	{
		return new Intent(context, PVoiceViewActivity.class).putExtra(UID, uid).putExtra(FLAG, canMgr);
	}

	/**
	 * @return [uid, 是否可管理(Boolean)]
	 */
	public static ArrayList<Object> parsePVoiceViewActivityIntent(Intent intent)
	{
		return parseUidAndFlag(intent);
	}

	private static ArrayList<Object> parseUidAndFlag(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		ret.add(intent.getStringExtra(UID));
		// A missing flag reads as false, meaning the viewer cannot manage.
		ret.add(intent.getBooleanExtra(FLAG, false));
		return ret;
	}

	/** 与好友聊天 */
	public static Intent createChatIntent(Context context, String friendUid)
	{
		// Defaults to not being opened by a call, with time 0.
		return createChatIntent(context, friendUid, false, 0);
	}

	/**
	 * 与好友聊天.
	 *
	 * @param beCalling true表示因收到实时语音呼叫而打开
	 * @param beCallingTime 收到呼叫的时间
	 */
	public static Intent createChatIntent(Context context, String friendUid, boolean beCalling, long beCallingTime)
	{
		return new Intent(context, FriendChattingActivity.class).putExtra(UID, friendUid)
				.putExtra(FLAG, beCalling).putExtra(TIME, beCallingTime);
	}

	/** 打开与好友的聊天，并把messages逐条转发给他 */
	public static Intent createForwardChatIntent(Context context, String friendUid, ArrayList<Message> messages)
	{
		// ArrayList is Serializable, so the list goes through the Serializable putExtra overload.
		// It comes back from getSerializableExtra at index 3 of parseChatIntent.
		return createChatIntent(context, friendUid).putExtra(DATA, messages);
	}

	/** 与好友的密聊 */
	public static Intent createSecretChatIntent(Context context, String friendUid)
	{
		// Only UID is set. If read with parseChatIntent, the other slots come back as false, 0 and
		// null.
		return new Intent(context, SecretChattingActivity.class).putExtra(UID, friendUid);
	}

	/**
	 * @return [好友uid, 是否因实时语音呼叫而打开(Boolean), 呼叫时间(Long), 要转发的消息(ArrayList&lt;Message&gt;或null)]
	 */
	public static ArrayList<Object> parseChatIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		ret.add(intent.getStringExtra(UID));
		ret.add(intent.getBooleanExtra(FLAG, false));
		ret.add(intent.getLongExtra(TIME, 0));
		// Index 3 is null for an ordinary chat and holds the list of messages to forward
		// otherwise.
		ret.add(intent.getSerializableExtra(DATA));
		return ret;
	}

	/** 与陌生人的临时聊天 */
	public static Intent createTempChatIntent(Context context, String uid, String nickname)
	{
		return new Intent(context, TempChattingActivity.class).putExtra(UID, uid).putExtra(NAME, nickname);
	}

	/**
	 * @return [uid, 昵称]
	 */
	public static ArrayList<String> parseTempChatIntent(Intent intent)
	{
		return parseUidAndName(intent);
	}

	/** 群聊 */
	public static Intent createGroupChatIntent(Context context, String gid, String gname)
	{
		// The group id goes under UID and the name under NAME, the same layout as the temporary
		// chat, so both parse through parseUidAndName.
		return new Intent(context, GroupChattingActivity.class).putExtra(UID, gid).putExtra(NAME, gname);
	}

	/**
	 * @return [gid, 群名]
	 */
	public static ArrayList<String> parseGroupChatIntent(Intent intent)
	{
		return parseUidAndName(intent);
	}

	private static ArrayList<String> parseUidAndName(Intent intent)
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(intent.getStringExtra(UID));
		ret.add(intent.getStringExtra(NAME));
		return ret;
	}

	/** 向对方发出视频呼叫 */
	public static Intent createVideoCallOutIntent(Context context, String friendUid)
	{
		return new Intent(context, VideoCallOutActivity.class).putExtra(UID, friendUid);
	}

	public static String parseVideoCallOutIntent(Intent intent)
	{
		// Both call screens store only the friend uid, so their parse methods are the same read of
		// UID.
		return intent.getStringExtra(UID);
	}

	/** 收到对方的视频呼叫 */
	public static Intent createVideoCallComeIntent(Context context, String friendUid)
	{
		return new Intent(context, VideoCallComeActivity.class).putExtra(UID, friendUid);
	}

	public static String parseVideoCallComeIntent(Intent intent)
	{
		return intent.getStringExtra(UID);
	}

	/**
	 * 进行中的音视频通话.
	 *
	 * @param friendAccount 对方的P2P帐号
	 */
	public static Intent createVideoActivityNewIntent(Context context, String friendUid, long friendAccount, String friendNickname)
	{
		// DATA holds a long here and is read back with getLongExtra, so a missing account reads as
		// 0.
		return new Intent(context, VideoActivityNew.class).putExtra(UID, friendUid).putExtra(DATA, friendAccount).putExtra(NAME, friendNickname);
	}

	/**
	 * @return [好友uid, P2P帐号(Long), 昵称]
	 */
	public static ArrayList<Object> parseVideoActivityNewIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		ret.add(intent.getStringExtra(UID));
		ret.add(intent.getLongExtra(DATA, 0));
		ret.add(intent.getStringExtra(NAME));
		return ret;
	}

	/**
	 * 大文件的查看和下载.
	 *
	 * @param canDownload 是否可从服务端下载（收到的文件）
	 */
	public static Intent createBigFileViewerIntent(Context context, String fileName, String fileDir, String fileMd5, long fileLength, boolean canDownload)
	{
		// The length under LEN is a long and FLAG is a boolean. Missing values parse as null for
		// the strings, 0 for the length and false for the flag.
		return new Intent(context, BigFileViewerActivity.class).putExtra(NAME, fileName).putExtra(DIR, fileDir)
				.putExtra(MD5, fileMd5).putExtra(LEN, fileLength).putExtra(FLAG, canDownload);
	}

	/**
	 * @return [文件名, 所在目录, md5, 长度(Long), 是否可下载(Boolean)]
	 */
	public static ArrayList<Object> parseBigFileViewerIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		ret.add(intent.getStringExtra(NAME));
		ret.add(intent.getStringExtra(DIR));
		ret.add(intent.getStringExtra(MD5));
		ret.add(intent.getLongExtra(LEN, 0));
		ret.add(intent.getBooleanExtra(FLAG, false));
		return ret;
	}

	/** 选择要发送的位置 */
	public static Intent createGetLocationActivityIntent(Context context)
	{
		return new Intent(context, GetLocationActivity.class);
	}

	/** 查看一条位置消息 */
	public static Intent createViewLocationActivityIntent(Context context, LocationMeta location)
	{
		// Read back with getSerializableExtra and a cast to LocationMeta.
		return new Intent(context, ViewLocationActivity.class).putExtra(DATA, location);
	}

	public static LocationMeta parseViewLocationActivityIntent(Intent intent)
	{
		return (LocationMeta) intent.getSerializableExtra(DATA);
	}

	/** 录制要发送的短视频 */
	public static Intent createShortVideoRecordActivityIntent(Context context)
	{
		return new Intent(context, ShortVideoRecordActivity.class);
	}

	/**
	 * 选择一个好友（作为名片发送）.
	 *
	 * @param usedFor 用途
	 * @param chatType 会话类型（Const中的CHAT_TYPE_*）
	 * @param toId 会话对方的uid
	 */
	public static Intent createUserChooseActivityIntent(Context context, int usedFor, String chatType, String toId)
	{
		// TYPE holds an int and FLAG a String here. The parse returns usedFor, chatType and toId
		// in that order, with usedFor 0 when absent.
		return new Intent(context, UserChooseActivity.class).putExtra(TYPE, usedFor).putExtra(FLAG, chatType).putExtra(UID, toId);
	}

	/**
	 * @return [用途(Integer), 会话类型, 会话对方uid]
	 */
	public static ArrayList<Object> parseUserChooseActivityIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		ret.add(intent.getIntExtra(TYPE, 0));
		ret.add(intent.getStringExtra(FLAG));
		ret.add(intent.getStringExtra(UID));
		return ret;
	}
}
