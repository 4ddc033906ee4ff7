/*
 * Checks a freshly recorded voice file, renames it to <duration ms>_<MD5 of content>.amr, and adds
 * an outgoing voice message for one of four chat types. An instance holds the send arguments.
 * doSend runs beforeSend, which on success hands the new file name through an Observer into
 * processedFileName; only then does doSend call doSendLogic with that name. The secret flag is a
 * static field that each constructor sets and doSendLogic reads, so the most recently built
 * processor decides it for later sends.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

/**
 * 语音留言聊天消息的消息发送总处理入口类。  
 *  
 * <br>
 * 发送前先校验录音文件并按MD5码重命名（{@link #beforeSend}），然后按聊天类型
 * 生成并加入发出的语音消息（{@link #doSendLogic}）。
 */
public class SendVoiceProcessor
{
	private static final String TAG = SendVoiceProcessor.class.getSimpleName();
	
	private Context context = null;
	private String tempVoicePath = null;
	private String friendUid = null;
	private String usedFor = "";
	private long duration = 0;
	private String processedFileName = null;
	
	/**
	 * Because this field is static, every instance shares it. Each constructor overwrites it, and
	 * the static doSendLogic reads whichever value was stored last.
	 */
	private static String isSecret = "0";
	
	public SendVoiceProcessor(Context context, String usedFor, String friendUid, String tempVoicePath, long duration, String isSecret)
	{
		this.context = context;
		this.usedFor = usedFor;
		this.friendUid = friendUid;
		this.tempVoicePath = tempVoicePath;
		this.duration = duration;
		SendVoiceProcessor.isSecret = isSecret;
	}
	
	public void doSend()
	{
		// The observer runs synchronously inside renameUseMD5, so processedFileName is already set
		// when beforeSend returns true and doSendLogic reads it.
		if(beforeSend(context, tempVoicePath, duration, SendVoiceHelper.MIN_DURATION_FOR_SEND, new Observer(){
			@Override
			public void update(Observable observable, Object data){
				processedFileName = (String)data;
			}
		}))
		{
			doSendLogic(context, friendUid , usedFor, processedFileName);
		}
	}

	/**
	 * 执行实际的发送语音消息动作.
	 * 
	 * @param context 上下文对象
	 * @param toUid 好友UID（或群id）
	 * @param usedFor 聊天类型
	 * @param processedFileName 已重命名后的语音文件名
	 */
	public static void doSendLogic(Context context, String toUid , String usedFor, String processedFileName)
	{
		//------------------------------------------------------------------------ 界面表现部份的逻辑代码
		PromtHelper.voiceSendPromt(context);
		
		//------------------------------------------------------------------------ 消息实体对像建立部份的逻辑代码
		final String fp = Protocal.genFingerPrint();
		// Two independent fingerprints are generated, and both are passed to
		// createChatMsgEntity_OUTGO_VOICE.
		final String voiceTemp_fp = Protocal.genFingerPrint();

		//--------------------------------------------------------------------------------------------------------- 给朋友
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
		{
			// Each branch builds the same voice entity and differs only in which data helper
			// stores it. An usedFor matching none of the four constants adds no message, although
			// the send prompt above has already run.
			ChatDataHelper.addChatMessageData_outgoing(context, toUid,
					MessageExt.createChatMsgEntity_OUTGO_VOICE(processedFileName, fp, voiceTemp_fp, isSecret));
		}
		//--------------------------------------------------------------------------------------------------------- 给临时用户（或叫游客）
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
		{
			TChatDataHelper.addChatMessageData_outgoing(context, toUid,
					MessageExt.createChatMsgEntity_OUTGO_VOICE(processedFileName, fp, voiceTemp_fp, isSecret));
		}
		//--------------------------------------------------------------------------------------------------------- 给群聊
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
		{
			GChatDataHelper.addChatMessageData_outgoing(context, toUid,
					MessageExt.createChatMsgEntity_OUTGO_VOICE(processedFileName, fp, voiceTemp_fp, isSecret));
		}
		//--------------------------------------------------------------------------------------------------------- 私信
		else if(Const.CHAT_TYPE_SECRET$CHAT.equals(usedFor))
		{
			SecretDataHelper.addChatMessageData_outgoing(context, toUid,
					MessageExt.createChatMsgEntity_OUTGO_VOICE(processedFileName, fp, voiceTemp_fp, isSecret));
		}
	}
	
	/**
	 * 语音留言消息发送前的处理入口，这里主要用于作发送录音的前置校验和处理。
	 * 
	 * <li>校验：文件是否存在、文件时长是否过小； <li>处理：根据文件内容的MD5码重命名。
	 * 
	 * @param context
	 *            上下文对象，用以进行Toast等操作
	 * @param tempVoicePath
	 *            要发送的语音留言文件的绝对路径
	 * @param duration
	 *            语音留言文件时长（单位：毫秒）
	 * @param minDurationForSend
	 *            允许发送的最小时长（单位：秒）
	 * @param processedFileNameObserver
	 *            重命名成功后用于接收新文件名的观察者
	 * @return true表示校验和重命名都已成功
	 */
	public static boolean beforeSend(Context context, String tempVoicePath, long duration, final long minDurationForSend, final Observer processedFileNameObserver)
	{
		boolean isOk = false;
		try
		{
			// A null path becomes a null File, so it takes the same not-found branch as a missing
			// file.
			File f = tempVoicePath == null ? null : new File(tempVoicePath);
			if(f == null || !f.exists())
			{
				Log.w(TAG, "【SendVoice】要发送的声音文件"+tempVoicePath+"不存在，本地发送没有继续！");
				WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_file_not_exists), WidgetUtils.ToastType.INFO);
			}
			else
			{
				// The comparison is in whole seconds after truncation. With a minimum of 1, 999 ms
				// gives 0 and is rejected, while 1000 ms gives 1 and passes.
				if((duration/1000) < minDurationForSend)
				{
					Log.w(TAG, "【SendVoice】要发送的声音文件"+tempVoicePath+"时长太短duration="+duration+"毫秒(MIN=1秒)，本地发送没有继续！");
					WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_is_small), WidgetUtils.ToastType.INFO);
				}
				else
				{
					/**------------------------------------------------------------ 重命名音留言文件以准予发送*/
					if(renameUseMD5(f, duration, processedFileNameObserver))
					{
						Log.d(TAG, "【SendVoice】要发送的声音文件重命名完成.");
						isOk = true;
					}
					else
					{
						Log.e(TAG, "【SendVoice】要发送的声音文件重命名失败！");
						WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_rename_faild), WidgetUtils.ToastType.INFO);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any unexpected exception ends in a failure toast, and the method returns false.
			Log.e(TAG, "【SendVoice】声音文件发送前处理的过程中出错了！", e);
			WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_send_faild), WidgetUtils.ToastType.INFO);
		}
		return isOk;
	}
	
	/**
	 * <b>对目标文件内容计算MD5码，并将原文件重命名为 <时长>_<MD5码>.amr 。</b>
	 * 此方法专用于语音文件发送时的文件处理。
	 * 
	 * @param voiceTempFile
	 *            要重命名的语音文件
	 * @param duration
	 *            录音时长（单位：毫秒）
	 * @param processedFileNameObserver
	 *            重命名后用于接收新文件名的观察者，可为null
	 * @return true表示执行成功，否则表示失败
	 */
	public static boolean renameUseMD5(File voiceTempFile, long duration, Observer processedFileNameObserver)
	{
		try
		{
			// The whole file is read into memory to hash it, which is why an OutOfMemoryError is
			// caught below.
			byte[] totalData = FileHelper.readFileWithBytes(voiceTempFile);
			if(totalData == null)
			{
				return false;
			}

			String md5 = getTempFileMD5(totalData);
			if(md5 == null)
			{
				return false;
			}

			// Example: duration 4200 gives 4200_<md5>.amr, and getDurationFromVoiceFileName later
			// reads 4 seconds from that name.
			String nameWithMd5 = SendVoiceHelper.constructVoiceFileName(duration, md5);
			File renamedFile = null;
			try
			{
				// The renamed file stays in the same directory as the original recording.
				renamedFile = new File(voiceTempFile.getParent() + "/" + nameWithMd5);
				// renameTo reports failure by returning false rather than throwing, so the false
				// result is checked here.
				if(!voiceTempFile.renameTo(renamedFile))
				{
					Log.e(TAG, "【SendVoice】将临时文件" + voiceTempFile + "重命名失败了，上传将不能继续！");
					return false;
				}

				if (processedFileNameObserver != null) 
				{
					// The Observable argument is null. Only the new bare file name, without its
					// directory, is passed on.
					processedFileNameObserver.update(null, renamedFile.getName());
				}
				return true;
			}
			catch(Exception e)
			{
				Log.e(TAG, "【SendVoice】将临时文件" + voiceTempFile + "重命名失败了，上传将不能继续！", e);
			}

			// 处理失败时清理掉重命名后的目标文件
			try
			{
				// This is reached only when the rename block threw. Any exception from the delete
				// itself is ignored.
				renamedFile.delete();
			}
			catch(Exception e2)
			{}
			return false;
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to end as
			// false.
			Log.e(TAG, "【SendVoice】将声音文件数据读取到内存时内存溢出了，上传没有继续！", e);
			return false;
		}
		catch(Exception e)
		{
			Log.e(TAG, "【SendVoice】尝试将声音临时文件数据读取出来时出错了，" + e.getMessage() + "，上传将不能继续！", e);
			return false;
		}
	}
	
	private static String getTempFileMD5(byte[] totalData)
	{
		String md5 = null;
		try
		{
			// A hashing failure is logged and returned as null, which renameUseMD5 treats as
			// failure.
			md5 = FileHelper.getFileMD5(totalData);
		}
		catch(Exception e)
		{
			Log.w(TAG, "【SendVoice】计算MD5码时出错了，" + e.getMessage(), e);
		}

		return md5;
	}
}
