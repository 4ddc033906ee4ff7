/*
 * Prepares a recorded video file for sending as a short video and drives it through confirmation,
 * checks, renaming, thumbnail creation and upload. doSend shows a confirmation dialog that cannot
 * be dismissed; OK leads to doSendImpl, and Cancel deletes the recording. doSendImpl re-validates
 * with beforeSend, computes the file MD5 in a background task, renames the file via renameUseMD5,
 * stops if an upload with that MD5 is already running, saves a first-frame preview and then calls
 * doSendLogic. doSendLogic adds a local outgoing message entry and passes the file to
 * SendShortVideoHelper with an Observer that sends the real chat message once the upload notifies
 * it.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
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
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

/**
 * 本类用于拍摄的视频文件作为短视频文件发送的前期处理和发送控制
 * <p>
 * 1.对目标短视频文件的有效性进行必要的前期检查;
 * 2.用户确定要发送(用户可能取消发送)后，将该短视频文件以MD5重命名为特定的格式;
 * 3.生成首帧预览图并保存到本地;
 * 4.交由SendShortVideoHelper处理上传，上传完成后再正式发送消息.
 *
 */
public class SendShortVideoProcessor
{
	private final static String TAG = SendShortVideoProcessor.class.getSimpleName();

	/** 上下文对象 * */
	private Context context = null;
	/** 对方的UID，当前为聊天时传对方的UID，当为群聊时，则为群id */
	private String toId = null;
	/** 临时聊天对方的昵称 * */
	private String toName = null;
	/** 本对象用于哪种聊天类型，本字段为 Const.CHAT_TYPE_*** 类型值之一 * */
	private String usedFor = "";
	/** 原始short video的路径 */
	private String originalPath = null;
	/** 原始short video的时长统计（单位：毫秒） */
	private long originalDuration = 0;
	/** 是否已到达短视频录制的最大时长（作为是否属于截断状态的依据） */
	private boolean reachedMaxRecordTime = false;

	// 以下变量存在“是否自毁”消息设置信息
	private static String isSecret = "0";

	/**
	 * Only stores the arguments; no file access happens until doSend is called, so the path may
	 * still be checked as missing later.
	 */
	public SendShortVideoProcessor(Context context, String usedFor, String toId, String toName
			, String originalPath, long originalDuration, boolean reachedMaxRecordTime, String isSecret)
	{
		this.context = context;
		this.usedFor = usedFor;
		this.toId = toId;
		this.toName = toName;
		this.originalPath = originalPath;
		this.originalDuration =originalDuration;
		this.reachedMaxRecordTime =reachedMaxRecordTime;
		// isSecret is static, so each new processor overwrites it, and the static doSendLogic
		// reads whatever value the most recently constructed instance stored.
		SendShortVideoProcessor.isSecret = isSecret;
	}

	/**
	 * 发送短视频文件给对象.
	 *
	 * 先弹出确认框（显示视频文件大小），用户确认后再进入真正的发送逻辑。
	 */
	public void doSend()
	{
		// 视频文件路径有效时
		if(this.originalPath != null)
		{
			// 对原始短视频文件做整体检验
			File oFile = new File(this.originalPath);
			// 原始短视频文件存在且不是目录
			if(oFile.exists() && !oFile.isDirectory())
			{
				// 发送前的友好提示（告诉用户视频文件的大小）
				String videoSize = CommonUtils.getConvenientFileSize(oFile.length(), 2);
				// The two strings differ only in their arguments: the max-time variant receives
				// the literal 10 plus the size text, the other receives only the size text.
				String showMessage = reachedMaxRecordTime
						?String.format(context.getResources().getString(R.string.alert_short_video), 10,videoSize)
						:String.format(context.getResources().getString(R.string.alert_short_video_length), videoSize);

				// 弹出确认窗口（并根据用户的决策执行后继逻辑）
				new AlertDialog.Builder(this.context)
						.setTitle(this.context.getResources().getString(R.string.short_video_recording_complete_alert_title))// 设置对话框的标题
						.setMessage(showMessage)// 设置对话框的显示内容
						.setPositiveButton(this.context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The OK path does not trust the checks above; doSendImpl runs
								// beforeSend again, since the file may have changed while the
								// dialog was open.
								doSendImpl();
							}
						} )
						.setNeutralButton(this.context.getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Cancelling discards the recording from disk, so the same
								// processor cannot resend it afterwards.
								FileHelper.deleteFile(originalPath);
							}
						} )
						.setCancelable(false)// 不可通过按后退键和点击空白部分消除本对话框
						.show();
			}
			// 原始短视频文件不存在或不是文件
			else
			{
				// 给出必要的提示（后继的逻辑被会取消）
				WidgetUtils.showWithDialog(this.context, this.context.getString(R.string.general_tip), this.context.getString(R.string.short_video_send_hint));
			}
		}
		// 视频文件路径非法
		else
		{
			WidgetUtils.showWithDialog(this.context, this.context.getString(R.string.general_tip), this.context.getString(R.string.short_video_send_invalid_hint));
		}
	}

	/**
	 * Runs only from the dialog's OK button. All later steps depend on the MD5, which is why
	 * hashing comes first and everything else waits for its result.
	 */
	private void doSendImpl()
	{
		// -1、预检查（发送前的最后一次检查，因为从文件拍摄到最终用户决定发送，
		//		中间的过程会有一定的间隔，所以再次检查是必要的）
		if(beforeSend())
		{
			new DataLoadingAsyncTask<String, Integer, String>(this.context, this.context.getString(R.string.short_video_loading))
			{
				@Override
				protected String doInBackground(String... arg0)
				{
					// Any exception during hashing is logged and turned into a null result, which
					// onPostExecuteImpl treats as an MD5 failure and reports with a warning toast.
					try
					{
						// （1、计算目标短视频文件的FileMD5值）
						return ToolKits.getFileMD5(originalPath);
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
					return null;
				}

				@Override
				protected void onPostExecuteImpl(Object result)
				{
					// （2、提取MD5计算结果后继续重命名出最终目标短视频文件）
					if(result != null && (result instanceof String))
					{
						// From here on the MD5 is the file's identity: it names the file on disk,
						// keys the duplicate-upload check and goes into the FileMeta.
						String md5Str =(String)result;
						File targetFileWillBeRename = new File(originalPath);

						// （3、将原始文件重命名成规范的短视频的文件名）
						File shortVideoFileRenamed = renameUseMD5(targetFileWillBeRename, md5Str, originalDuration);
						// Without a renamed file there is nothing to upload, so the flow ends here
						// with an info toast and no message is created.
						if(shortVideoFileRenamed == null)
						{
							Log.e(TAG, "【SendShortVideo】要发送的短视频重命名失败！");
							WidgetUtils.showToast(context, context.getString(R.string.sending_cancelled), WidgetUtils.ToastType.INFO);
							return;
						}
						else
						{
							Log.d(TAG, "【SendShortVideo】要发送的短视频文件重命名完成.");
						}

						// Name and path are read from the returned File object, so they reflect
						// the MD5-based name even though renameTo's result is not inspected.
						String shortVideoFileName = shortVideoFileRenamed.getName();
						String shortVideoFileAbsolutePath = shortVideoFileRenamed.getAbsolutePath();

						// （4、是否应该上传本短视频文件）
						// 如果此时内存中的上传列表已存在相同MD5的上传任务，说明可能是用户快速连击，则本次不再继续
						BigFileUploadManager bfum = MyApplication.getInstance(context).getBigFileUploadManager();
						// The duplicate check runs after the rename, so a repeated tap on an
						// identical recording still renames it but stops before a second upload or
						// message entry is created.
						if(bfum != null && bfum.isUploading(md5Str))
						{
							Log.d(TAG, "【短视频上传】要上传的短视频："+shortVideoFileAbsolutePath+"，"
									+" 已存在相同的上传任务，本次任务没有继续！");
							WidgetUtils.showToast(context, context.getString(R.string.short_video_sending), WidgetUtils.ToastType.INFO);
							return;
						}

						// （5、生成短视频文件的首帧预览图并保存到本地，本段在UI线程中执行）
						try
						{
							// Thumbnail creation is best effort: a null frame, a failed resize, an
							// OutOfMemoryError or any exception is only logged, and doSendLogic is
							// still called afterwards.
							Bitmap videoThumb = com.selsatec.android.ToolKits.getFirstFrameForVideo(shortVideoFileAbsolutePath);
							if(videoThumb != null)
							{
								// 缩略图的尺寸压缩处理
								videoThumb = BitmapHelper.decreaseBitmapSize(videoThumb, 0.6f, true);
								if(videoThumb != null)
								{
									// The preview is saved under the name and directory that
									// ReceivedShortVideoHelper builds from the video file name, so
									// the sender's own message can find its preview in the same
									// place as received ones.
									String videoFirstPreviewImg = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(shortVideoFileName);
									File previewImgFileSaved = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash()
											+videoFirstPreviewImg);
									// Creates the preview directory on first use; without it
									// saveBitmapToFile would have no parent folder to write into.
									if(!previewImgFileSaved.getParentFile().exists())
										previewImgFileSaved.getParentFile().mkdirs();
									// 保存生成的缩略图到本地文件
									if(BitmapHelper.saveBitmapToFile(videoThumb, 75, previewImgFileSaved))
										Log.i(TAG, "【短视频上传-首帧预览图生成】首帧保存文件成功【OK】（位置："+previewImgFileSaved.getAbsolutePath()+"）");
								}
								else
									Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+shortVideoFileAbsolutePath+"的首帧图片尺寸压缩失败了，结果为null，本次首帧处理提前结束！");
							}
							else
								Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+shortVideoFileAbsolutePath+"的首帧预览图保存失败！");
						}
						catch (OutOfMemoryError e)
						{
							Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+shortVideoFileAbsolutePath+"的首帧图片尺寸压缩时OOM了", e);
						}
						catch (Exception e)
						{
							Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+shortVideoFileAbsolutePath+"的首帧生成过程中出错了，原因："+e.getMessage(), e);
						}

						// 开始真正的发送短视频的逻辑
						doSendLogic(context, toId, toName, usedFor, shortVideoFileAbsolutePath, md5Str);
					}
					// 当MD5计算无结果时
					else
					{
						WidgetUtils.showToast(context, context.getString(R.string.sending_md5_cancelled), WidgetUtils.ToastType.WARN);
                    }
				}
			}.execute();
		}
	}
	
	/**
	 * 组织短视频文件发送给对方（文件已保存到本地指定目录中）.
	 *
	 * 先将消息加入本地聊天数据，再交由上传处理，上传完成后在观察者中正式发送消息。
	 */
	public static void doSendLogic(Context context, String toId, String toName, String usedFor, String shortVideoFileAbsolutePath, String shortVideoFileMD5)
	{
		// The length is read once here and reused both in the local entry and in the FileMeta sent
		// after upload, so both carry the same size.
		File shortVideoFile = new File(shortVideoFileAbsolutePath);
		String fileName = shortVideoFile.getName();
		long fileLength = shortVideoFile.length();

		// 消息指纹码
		String fingerPring = Protocal.genFingerPrint();

		// 用于构造消息实体的第二个指纹码
		String lmFingerPring = Protocal.genFingerPrint();

		// This FileMeta keeps the local absolute path because the local message entry points at
		// the file on this device.
		FileMeta fileMeta = new FileMeta(fileName, shortVideoFileMD5, fileLength, shortVideoFileAbsolutePath);

		// The chat type selects which data helper stores the outgoing entry (friend, guest or
		// group); if usedFor matches none of the three, null is passed as the entry. fingerPring
		// is shared with the later send, while lmFingerPring is used only in the local entity.
		SendShortVideoHelper.processShortVideoUpload(context, fileName, shortVideoFileAbsolutePath, shortVideoFileMD5
				// 构造消息实体对象并加入到本地聊天数据中
				, Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor) ? ChatDataHelper.addChatMessageData_outgoing(context, toId/*toUid*/, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fileMeta, fingerPring, lmFingerPring, isSecret)) :
						Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor) ? TChatDataHelper.addChatMessageData_outgoing(context, toId/*toUid*/, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fileMeta, fingerPring, lmFingerPring, isSecret)) :
								Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor) ? GChatDataHelper.addChatMessageData_outgoing(context, toId/*toGid*/, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fileMeta, fingerPring, lmFingerPring, isSecret)) :
										null
				, new Observer() {
					// Called when the upload side notifies the observer. The casts require context
					// to be an Activity, otherwise a ClassCastException is thrown here.
					@Override
					public void update(Observable arg0, Object arg1) {
						// 短视频文件上传完成后正式发送消息
						FileMeta fileMeta2 = new FileMeta(fileName, shortVideoFileMD5, fileLength, null /* 这里不再需要文件物理路径了 */);
						// Reuses the same fingerPring as the local entry, so the sent message
						// matches the entry already shown in the chat.
						if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
							MessageHelper.sendShortVideoMessageAsync((Activity)context, toId/* toUid*/,
									fileMeta2, fingerPring, null);
						else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
							TMessageHelper.sendShortVideoMessageAsync((Activity)context
									, toId/* toUid*/, toName, fileMeta2, fingerPring, null);
						else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
							GMessageHelper.sendShortVideoMessageAsync((Activity)context
									, toId/*toGid*/, fileMeta2, fingerPring, null);
					}
				});
	}

	/**
	 * 重命名指定的原始短视频文件，以标准格式来命名.
	 *
	 * @param originalPath 原始短视频文件
	 * @param shortVideoFileMD5 短视频文件的MD5
	 * @param shortVideoFileDuration 短视频的时长（单位：毫秒）
	 * @return 重命名后的文件，MD5为null或新文件对象构造失败时返回null
	 */
	public static File renameUseMD5(File originalPath, String shortVideoFileMD5, long shortVideoFileDuration)
	{
		// Stays null unless a target name was built and the File object was created, so a null MD5
		// returns null without touching the disk.
		File originalFileNameForSendFile = null;
		// 短视频的MD5字串获取成功后才会继续重命名逻辑
		if(shortVideoFileMD5 != null)
		{
			try
			{
				// Example: a duration of 5000 ms and an MD5 string give a name derived from both,
				// placed in the same directory as the original file.
				String originalFileNameForSend = ReceivedShortVideoHelper.constructShortVideoFileName(shortVideoFileDuration, shortVideoFileMD5);
				try
				{
					// The target is returned right after renameTo without checking its boolean
					// result, so callers get the intended name whether or not the move took place.
					originalFileNameForSendFile = new File(originalPath.getParent()+"/"+originalFileNameForSend);
					// 重命名文件
					originalPath.renameTo(originalFileNameForSendFile);

					// 重命名成功后
					return originalFileNameForSendFile;
				}
				catch (Exception e)
				{
					Log.e(TAG, "【SendShortVideo】将临时文件"+originalPath+"重命名失败了，上传将不能继续！", e);
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "【SendShortVideo】重命名短视频文临时文件的逻辑中出错了，"+e.getMessage()+"，上传将不能继续！", e);
				// Reached when building the name throws; the variable is still null here, so the
				// caller sees null.
				return originalFileNameForSendFile;
			}

			// 重命名失败时删除相关文件
			try	{
				// Reached only when the inner try threw. If the File constructor itself failed the
				// variable is null, the first delete throws, the empty catch swallows it and the
				// original file is left in place.
				originalFileNameForSendFile.delete();
				originalPath.delete();
			} catch (Exception e2)	{}
		}

		return originalFileNameForSendFile;
	}

	/**
	 * 本方法对短视频文件发送前的再次检查.
	 *
	 * @return true表示检查无误，否则本方法外应该停止发送
	 */
	public boolean beforeSend()
	{
		// Each branch below sets this to false and notifies the user; only a file that passes
		// every check keeps it true.
		boolean legal = true;

		// A null originalPath makes the File constructor throw before the null test runs, so that
		// case ends in the catch block and returns false.
		try
		{
			// 原始发送的目标文件检查(是否是文件、是否存在、文件大小是否合法)
			File fileCheck = new File(originalPath);
			// 目标文件不存在
			if(originalPath == null || !fileCheck.exists())
			{
				legal = false;

				Log.w(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath+"不存在，本地发送没有继续！");
				WidgetUtils.showToast(this.context,  this.context.getString(R.string.short_video_file_does_not_exist), WidgetUtils.ToastType.WARN);
			}
			// 目标文件是文件夹，判断是否是文件
			else if(fileCheck.isDirectory())
			{
				legal = false;

				Log.w(TAG, "【SendShortVideo】要发送的"+originalPath+"不是文件，本地发送没有继续！");
				WidgetUtils.showToast(this.context, this.context.getString(R.string.short_video_file_exist), WidgetUtils.ToastType.WARN);
			}
			// 目标文件大小不合法（最大50M）
			else if(fileCheck.length() > 52428800L || fileCheck.length() <= 0)
			{
				// 52428800 bytes is 50 × 1024 × 1024, so the accepted size range is 1 byte up to
				// exactly 50 MB, and empty files are rejected too.
				legal = false;

				Log.w(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath+"大小非法，(MAX=52428800字节)，本地发送没有继续！");
				String showMessage = String.format(this.context.getResources().getString(R.string.short_video_file_is_too_large), CommonUtils.getConvenientFileSize(52428800d, 0));
				WidgetUtils.showWithDialog(this.context, this.context.getString(R.string.general_tip), showMessage);
			}
			// 目标文件时长不合法
			else if((originalDuration/1000) <1)
			{
				// Integer division: 999 ms gives 0 and is rejected, while 1000 ms gives 1 and
				// passes, so the minimum is one full second.
				legal = false;

				Log.w(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath+"时长太短"
				+"duration="+originalDuration+"毫秒"+"(MIN=1秒)，本地发送没有继续！");
				WidgetUtils.showToast(this.context, this.context.getString(R.string.video_time_is_too_short), WidgetUtils.ToastType.INFO);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "【SendShortVideo】短视频文件发送前的检查过程中出错了！", e);
			WidgetUtils.showToast(this.context, this.context.getString(R.string.video_failed_to_send), WidgetUtils.ToastType.INFO);
			// Any unexpected error counts as a failed check, so doSendImpl does not start the MD5
			// task.
			return false;
		}

		return legal;
	}
}
