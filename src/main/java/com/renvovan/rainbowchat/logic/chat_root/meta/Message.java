/*
 * A serializable chat message holding its sender, time, text and type, together with send,
 * download, read and secret-mode state and the nested constant sets for those states.
 * getTextObject parses the text into a metadata object chosen by msgType, and isOutgoing decides
 * direction by comparing the sender id with the SDK's logged-in user id and the locally stored
 * user uid. DownloadStatus is a mutable object owned by each message, which callers update in
 * place through getDownloadStatus. showTopTime is transient, so it is not serialized, and after
 * deserialization it holds false rather than its initializer value.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;

import java.io.Serializable;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;

/**
 * Chat business message object. （<b>聊天消息实体对象</b>）<br>
 *
 * @see ClientCoreSDK
 */
public class Message implements Serializable {
	private int msgType = 0;//消息类型
	private String fingerPrintOfProtocal = null;
	private String msgID = null;//消息唯一标识
	private String relayID;
	private String sendDate;
	/** 机密消息的保存总时间 */
	public long deleteMsgTotalTime = 30;
	/**
	 * Holds -1 until setReadTime is called.
	 */
	long readTime = -1;

	/** 标识对方是否已读该消息，默认未读 */
	public boolean isFriendRead=false;

	public boolean isReceive=false;

	/** 标识该消息是否为私密消息，默认不是 */
	private String isSecret = "0";

	/** 消息的过期时间戳 */
	public long expirationTime = System.currentTimeMillis()+30*1000;
	/** 设置论坛推送的消息中用户的头像文件名 */
	private String userAvatarFileNameForBBSCome = null;

	/** 消息发送的"主要"状态（失败、发送中或已送达），本字段用于“我自己发出”的消息的状态描述 */
	private int sendStatus = SendStatus.sending;
	/** 消息发送的"次要"状态（从"发送中"到"成功或失败"的状态描述用） */
	private int sendStatusSecondary = SendStatusSecondary.none;
	/** 次要状态的描述（已达到的进度百分比） */
	private int sendStatusSecondaryProgress = 0;
	/** 消息的下载状态 */
	private DownloadStatus downloadStatus = new DownloadStatus();
	/**
	 * Deserializing a Serializable object does not run this class's field initializers, so this
	 * field comes back false.
	 */
	private transient boolean showTopTime=true;//是否显示顶部时间
	private String senderId;
	private String senderDisplayName;
	private long date;
	private String text;
	public Message() {
	}
	/**
	 * sendStatus is not set here and keeps its default of SendStatus.sending.
	 */
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType, int sendStatusSecondary) {
		super();
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public long getReadTime() {
		return readTime;
	}

	public long getDeleteMsgTotalTime() {
		return deleteMsgTotalTime;
	}

	public void setDeleteMsgTotalTime(long deleteMsgTotalTime) {
		this.deleteMsgTotalTime = deleteMsgTotalTime;
	}

	public boolean isReceive() {
		return isReceive;
	}

	public void setReceive(boolean receive) {
		isReceive = receive;
	}

	public boolean isFriendRead() {
		return isFriendRead;
	}

	public void setFriendRead(boolean friendRead) {
		isFriendRead = friendRead;
	}

	public String getIsSecret() {
		return isSecret;
	}

	public void setIsSecret(String isSecret) {
		this.isSecret = isSecret;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	/**
	 * A secondary status of 0 equals SendStatusSecondary.none.
	 */
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType) {
		this(senderId, senderDisplayName, date, text, msgType, 0);
	}

	public String getRelayID() {
		return relayID;
	}

	public void setRelayID(String relayID) {
		this.relayID = relayID;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public String getSenderId() {
		return senderId;
	}
	public String getSenderDisplayName() {
		return senderDisplayName;
	}
	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}
	
	public long getDate() {
		return date;
	}
	/**
	 * The raw date value is converted by TimeToolKit and then formatted as a short human-readable
	 * string.
	 */
	public String getDateHuman(){
		return TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(date), true, true);
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getText() {
		return text;
	}
	/** 按消息类型将文本内容解析为对应的元数据对象，其它类型直接返回文本 */
	public Object getTextObject() {
		// Types 5 and 6 are both parsed as FileMeta, 7 as ContactMeta and 8 as LocationMeta. Any
		// other type returns the raw text string.
		if(msgType == 5) {
			return FileMeta.fromJSON(getText());
		}else if(msgType == 6) {
			return FileMeta.fromJSON(getText());
		}else if(msgType == 7) {
			return ContactMeta.fromJSON(getText());
		}else if(msgType == 8) {
			return LocationMeta.fromJSON(getText());
		}
		return getText();
	}
	public void setText(String text) {
		this.text = text;
	}
	public  int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFingerPrintOfProtocal() {
		return fingerPrintOfProtocal;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public Message setFingerPrintOfProtocal(String fingerPrintOfProtocal) {
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
		return this;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getSendStatusSecondary() {
		return sendStatusSecondary;
	}

	public void setSendStatusSecondary(int sendStatusSecondary) {
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public int getSendStatusSecondaryProgress() {
		return sendStatusSecondaryProgress;
	}

	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress) {
		this.sendStatusSecondaryProgress = sendStatusSecondaryProgress;
	}


	public String getUserAvatarFileNameForBBSCome() {
		return userAvatarFileNameForBBSCome;
	}

	public void setUserAvatarFileNameForBBSCome(String userAvatarFileNameForBBSCome) {
		this.userAvatarFileNameForBBSCome = userAvatarFileNameForBBSCome;
	}

	public boolean isShowTopTime() {
		return showTopTime;
	}

	public void setShowTopTime(boolean showTopTime) {
		this.showTopTime = showTopTime;
	}

	/** 消息发送的主要状态常量定义 */
	public interface SendStatus
	{
		/**
		 * The values of sendStatus: a new message starts as sending (0) and moves to beReceived or
		 * sendFaild.
		 */
		int sending = 0;
		int beReceived = 1;
		int sendFaild = 2;
	}

	/**
	 * 本消息是否为自己发出（否则为收到的）
	 */
	public boolean isOutgoing() {
		// 取当前保存的用户信息对象中的uid
		String user_uid = MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid();
		// A null senderId gives false. Otherwise the SDK's login id is checked first, and the
		// stored uid is compared only when that check fails.
		return senderId!=null&&(senderId.equals(ClientCoreSDK.getInstance().getCurrentLoginUserId())||user_uid.equals(senderId));
	}

	/** 消息发送的次要状态常量定义 */
	public interface SendStatusSecondary
	{
		/**
		 * The values of sendStatusSecondary, which track an extra step from pending to done or
		 * failed. 0 is the default taken by the five-argument constructor.
		 */
		int none = 0;
		int pending = 1;
		int processing = 2;
		int processOk = 3;
		int processFaild = 4;
	}

	/** 消息发送的次要状态的处理结果 */
	public interface SendStatusSecondaryResult
	{
		/**
		 * Callbacks for reporting the outcome of that secondary step.
		 */
		void processOk();
		void processFaild();
		void processing();
	}

	/** 消息的下载状态辅助定义 */
	public static class DownloadStatus implements Serializable
	{
		/** 正常情况状态（即未下载时） */
		public static final int NONE = 0;
		/** 处理中状态（即正在下载时） */
		public static final int PROCESSING = 1;
		/** 成功状态（即下载成功时） */
		public static final int PROCESS_OK = 2;
		/** 失败状态（即下载失败时） */
		public static final int PROCESS_FAILD = 3;
		/** 下载状态：什么也没干、正在下载、下载成功、下载失败 */
		private int status = NONE;
		/** 下载进度 */
		private int progress = 0;

		public int getStatus() {
			return status;
		}

		/**
		 * VoicePlayerWrapper sets PROCESSING when a download starts, then PROCESS_OK or
		 * PROCESS_FAILD when it ends.
		 */
		public void setStatus(int status) {
			this.status = status;
		}

		public int getProgress() {
			return progress;
		}

		/**
		 * Receives the first value of each download progress update.
		 */
		public void setProgress(int progress) {
			this.progress = progress;
		}
	}


}
