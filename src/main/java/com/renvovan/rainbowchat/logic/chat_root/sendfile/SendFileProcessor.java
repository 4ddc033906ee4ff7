/*
 * Sends a local file as a chat message: it checks the file's existence, type and size, computes
 * its MD5 on a background task, then records a local outgoing message and starts a big-file
 * upload. doSend runs beforeSend on the calling thread. Only when that passes does the async task
 * compute the MD5 and hand it to the static doSendLogic. doSendLogic reads the static isSecret
 * that the constructor last wrote, so the secret flag is shared by every instance. When the upload
 * helper notifies its observer, the file metadata is sent to the recipient without a local path,
 * through the helper matching the chat type.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

public class SendFileProcessor
{
	private final static String TAG = SendFileProcessor.class.getSimpleName();

	/** 允许发送的文件最大字节数（1G） */
	private final static long MAXLIMIT_FILE_SIZE = 1073741824L;

	private Context context = null;
	private String filePath = null;
	private String toId = null;
	private String toName = null;

	private String usedFor = "";
	/**
	 * Static, so each constructor call overwrites it for every instance and for the static
	 * doSendLogic, which passes it into the outgoing file message entity.
	 */
	private static String isSecret = "0";
	
/**
 * 文件发送到过程中的处理对象实例化.
 *
 * @param context 上下文对象
 * @param usedFor 本次文件发送功能用于什么会话，取值见{@link Const.CHAT_TYPE}
 * @param toId 会话id
 * @param toName 会话名称（仅“陌生人聊天”有值，其它聊天类型传null即可）
 * @param filePath 要发送的文件存在路径
 * @param isSecret 是否是隐聊
 */
	public SendFileProcessor(Context context, String usedFor, String toId, String toName, String filePath,String isSecret)
	{
		this.context = context;

		this.usedFor = usedFor;
		this.toId = toId;
		this.toName = toName;
		this.filePath = filePath;
		SendFileProcessor.isSecret = isSecret;
	}

	public void doSend()
	{
		// 发送前的准备工作
		if(beforeSend())
		{
			// 要发送的文件存在，则先为其计算MD5码，然后再执行实际的发送逻辑
			File xfile = new File(filePath);

			// Hashing a file of up to 1 GiB can take a while, so it runs in doInBackground while
			// the task shows its waiting text; the result comes back to onPostExecuteImpl.
			DataLoadingAsyncTask task = new DataLoadingAsyncTask<String, Integer, String>(context, "文件准备中，请稍候..")
			{
				@Override
				protected String doInBackground(String... param)
				{
					try
					{
						// 计算MD5码
						return ToolKits.getFileMD5(filePath);
					}
					catch (Exception e)
					{
						// Any read or hash failure is only logged; returning null makes
						// onPostExecuteImpl show the file error toast instead of sending.
						Log.w(TAG, e);
					}
					return null;
				}
				@Override
				protected void onPostExecuteImpl(Object result)
				{
					// The MD5 is the key for duplicate-upload detection in doSendLogic, so sending
					// does not start without it.
					if(result!=null && result instanceof String)
					{
						String fileMD5 = (String)result;

						// 实际的发送逻辑
						doSendLogic(context, toId, toName, usedFor, filePath, fileMD5);
					}
					else
					{
						WidgetUtils.showToast(context, getParentActivity().getResources().getString(R.string.file_error), WidgetUtils.ToastType.WARN);
					}
				}
			};
			// The parameters are not used, because doInBackground reads filePath from the
			// enclosing instance.
			task.execute(new String[0]);
		}
	}
	
	/** 发送前的检查工作 */
	public boolean beforeSend()
	{
		// Stays false unless every check passes; each failing branch logs and informs the user
		// instead.
		boolean canContinue = false;

		try
		{
			File xfile = new File(filePath);
			if(filePath == null || !xfile.exists())
			{
				Log.w(TAG, "【SendFile】要发送的文件"+filePath+"不存在，本地发送没有继续！");
				WidgetUtils.showToast(context, context.getResources().getString(R.string.file_error), WidgetUtils.ToastType.WARN);
			}
			// 要发送的文件格式非法
			else if (xfile.isDirectory())
			{
				Log.w(TAG, "【SendFile】要发送的"+filePath+"不是文件，本地发送没有继续！");
				WidgetUtils.showToast(context, context.getResources().getString(R.string.file_error), WidgetUtils.ToastType.WARN);
			}
			// 要发送的文件大小非法
			else if (xfile.length() > MAXLIMIT_FILE_SIZE || xfile.length() <= 0)
			{
				Log.w(TAG, "【SendFile】要发送的文件"+filePath+"大小非法，(MAX="+MAXLIMIT_FILE_SIZE+"字节)，本地发送没有继续！");
				// Unlike the other failures, this one uses a dialog, with the limit formatted by
				// getConvenientFileSize.
				WidgetUtils.showWithDialog(context, "File Overrun", "Maximum sending allowed"+CommonUtils.getConvenientFileSize(MAXLIMIT_FILE_SIZE, 0) + "，Sending Has been Cancelled！");
			}
			else
			{
				canContinue = true;
			}
		}
		catch (Exception e)
		{
			// Any unexpected error while inspecting the file also blocks the send, because
			// canContinue is still false.
			Log.e(TAG, "【SendFile】文件发送前的检查过程中出错了！", e);
			WidgetUtils.showToast(context, context.getResources().getString(R.string.file_error), WidgetUtils.ToastType.INFO);
		}

		return canContinue;
	}

	/**
	 * 要发送的文件（MD5码已计算完成后）的实际发送逻辑.
	 *
	 * @param context 上下文对象
	 * @param usedFor 本次文件发送功能用于什么会话，取值见{@link Const.CHAT_TYPE}
	 * @param toId 会话id
	 * @param toName 会话名称（仅“陌生人聊天”有值，其它聊天类型传null即可）
	 * @param realFilePath 要发送的文件存在路径
	 * @param realFileMD5 要发送的文件MD5码
	 */
	public static void doSendLogic(final Context context, final String toId, final String toName, final String usedFor, final String realFilePath, final String realFileMD5)
	{
		File file = new File(realFilePath);
		final String fileName = file.getName();
		final long fileLength = file.length();
		
		// 进行上传检查（已存在相同文件的上传任务时本次不再继续）
		BigFileUploadManager bm = MyApplication.getInstance(context).getBigFileUploadManager();
		// Uploads are keyed by MD5, so the same content picked twice, even from two different
		// paths, is refused while the first upload is running.
		if(bm != null && bm.isUploading(realFileMD5))
		{
			Log.d(TAG, "【大文件上传】要上传的大文件："+realFilePath+"， 已存在相同的上传任务，本次任务没有继续！");
			WidgetUtils.showToast(context, "File"+fileName+"Sending，No need to repeat sending！", WidgetUtils.ToastType.INFO);
			
			return;
		}

		// 创建本地的聊天消息记录
		String fp = Protocal.genFingerPrint();
		FileMeta fm = new FileMeta(fileName, realFileMD5, fileLength, realFilePath);

		final Message entity;
		// For a chat type other than friend, guest or group, no local record is created and entity
		// is null, yet the upload is still started.
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
			entity = ChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(fm, fp, fp, isSecret));
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
			entity = TChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(fm, fp, fp, isSecret));
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
			entity = GChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(fm, fp, fp, isSecret));
		else
			entity = null;



		// The observer runs after the upload finishes and casts context to Activity, so callers
		// must pass an Activity context.
		SendFileHelper.processBigFileUpload(context, fileName, realFilePath, realFileMD5, entity, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 文件上传完成后，再把本次文件信息以消息的方式发送给对方
				if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
					MessageHelper.sendFileMessageAsync((Activity)context, toId, new FileMeta(fileName, realFileMD5, fileLength, null), fp, null);//注意：向最终接收人发出消息时就不需要filePath了
				else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
					TMessageHelper.sendFileMessageAsync((Activity)context, toId, toName, new FileMeta(fileName, realFileMD5, fileLength, null), fp, null);//注意：向最终接收人发出消息时就不需要filePath了
				else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
					GMessageHelper.sendFileMessageAsync((Activity)context, toId, new FileMeta(fileName, realFileMD5, fileLength, null), fp, null);//注意：向最终接收人发出消息时就不需要filePath了
			}
		});
	}
}
