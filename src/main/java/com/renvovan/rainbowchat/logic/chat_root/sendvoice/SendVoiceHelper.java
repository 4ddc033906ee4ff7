/*
 * Builds and parses voice file names of the form <duration ms>_<name>.amr, finds the local
 * directory for them, builds their download URL, and uploads a recorded file. processVoiceUpload
 * reports through Message.SendStatusSecondaryResult. It calls processing() first, then
 * processFaild() on an early rejection or an exception. Otherwise the VoiceUploadAsync subclass
 * calls processOk() or processFaild() once the background HTTP upload ends. The isMyVoice flag
 * picks both the local directory (this class's or UploadPVoiceHelper's) and which of two server
 * URLs receives the file.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.profile.voice.UploadPVoiceHelper;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;

/**
 * 语音留言聊天消息的发送功能辅助工具类。
 * 
 * <p>
 * 本工具类包含语音文件的命名、存放目录、下载地址的生成以及语音文件的上传等辅助方法。
 */
public class SendVoiceHelper
{
	public static final String TEMP_VOICE_FILE_NAME_PREFIX = "temp_";
	/** 私密语音消息的最大时长（单位：毫秒） */
	public static final long SECRET_MAX_DURATION_FOR_SEND = 3000;
	/** 客户端允许的最大的语音留言时长（单位：毫秒） */
	public static final long MAX_DURATION_FOR_SEND = 60000;
	/** 客户端允许的最小的语音留言时长（单位：秒） */
	public static final long MIN_DURATION_FOR_SEND = 1;
	/** 
	 * 语音留言临时残留文件的最大保留时长（单位：毫秒）。
	 * <p>
	 * 该数字：60 * 60 * 1000 = 1小时。 */
	public static final long MAX_TIME_FOR_OLD_VOICE_FILE = 60 * 60 * 1000;
	
	/**
	 * 根据录音时长（单位：毫秒）、文件名（必须不带扩展名）等构造出可用于识别语音文件的“标准”名字。
	 * 
	 * @param duration 录音时长（单位：毫秒）
	 * @param fileNameNoExt 已去除扩展名的文件名
	 * @return 格式是：<录音时长（单位：毫秒）>_<fileNameNoExt>.amr 的文件名，参数为null时返回null
	 * @see #constructVoiceFileName(String)  
	 */
	public static String constructVoiceFileName(long duration, String fileNameNoExt)
	{
		if(fileNameNoExt == null)
		{
			Log.w(SendVoiceHelper.class.getSimpleName(), "无效的参数：fileNameNoExt == null!");
			return null;
		}
		
		// Example: duration 1337 and name abc give 1337_abc.amr, and getDurationFromVoiceFileName
		// reads the leading 1337 back from it.
		return String.valueOf(duration) + "_" + fileNameNoExt + ".amr";
	}
	
	/**
	 * 从标准语音消息文件名中解析出录音时长（单位：秒）。
	 * <p>标准语音文件名格式是：<录音时长（单位：毫秒）>_<原始文件名> 如：1337_2a90f85f64c7a754c02.amr
	 * </p>&nbsp;&nbsp;&nbsp;<font color=red>如果传进来的是非标准语音文件名的字符串，方法的解析结果将
	 * 会是不可预知的。</font>
	 * 
	 * @param vfName 格式为<录音时长（单位：毫秒）>_<原始文件名><.后缀>字符串
	 * @return 以秒为单位的录音时长，无法解析时返回0
	 * @see #constructVoiceFileName(long, String)  
	 */
	public static int getDurationFromVoiceFileName(String vfName)
	{
		String duration = "0";
		if(vfName != null && vfName.contains("_"))
		{
			// Only the text before the first underscore is used, so 1337_abc_def.amr still yields
			// 1337.
			int endPoint = vfName.indexOf("_");
			duration = vfName.substring(0, endPoint);
			try
			{
				// Integer division truncates, so 1337 ms gives 1 second and 999 ms gives 0. A
				// non-numeric prefix throws NumberFormatException, which is swallowed, and the
				// method falls through to return 0.
				return (int)(Long.parseLong(duration)/1000);
			}
			catch(Exception e)
			{}
		}
		
		return 0;
	}
	
	/**
	 * 根据无后缀的文件名构造出带“.amr”后缀的语音文件名.
	 * 
	 * @param vfName 无后缀的文件名
	 * @return 文件名，参数为null时返回null
	 */
	public static String constructVoiceFileName(String vfName)
	{
		if(vfName == null)
		{
			Log.w(SendVoiceHelper.class.getSimpleName(), "无效的参数：fileNameNoExt == null!");
			return null;
		}
		
		return vfName + ".amr";
	}
	
	/** 语音留言文件的存放目录（带“/”），如：/sdcard/.helloApp/voice/ ，外部存储不可用时返回null。 */
	public static String getSendVoiceSavedDirHasSlash(Context context)
	{
		String temp = getSendVoiceSavedDir(context);
		// A null directory stays null here instead of becoming "null/", so callers can tell that
		// external storage is unavailable.
		return (temp == null?null:temp+"/");
	}
	
	/** 语音留言文件的存放目录（不带“/”），如：/sdcard/.helloApp/voice ，外部存储不可用时返回null。 */
	public static String getSendVoiceSavedDir(Context context)
	{
		// Only the storage root's existence is checked; the voice subdirectory is neither checked
		// nor created here.
		File sdCardFile = Environment.getExternalStorageDirectory();
		if (sdCardFile == null || !sdCardFile.exists())
		{
			return null;
		}
		return sdCardFile.getAbsolutePath() + "/" + ".helloApp/voice";
	}
	
	/**
	 * 通用的语音留言下载URL生成方法。
	 * 
	 * @param context 用以取系统当前UID
	 * @param vfName 语音留言文件名
	 * @param needDump 是否需要dump数据
	 * @return 新生成的下载地址URL，本地用户信息不存在时返回null
	 */
	public static String getVoiceDownloadURL(Context context, String vfName, boolean needDump)
	{
		RosterElementEntity myInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(myInfo != null)
		{
			StringBuilder sb = new StringBuilder();
			// Example: vfName 1337_ab.amr with needDump false appends
			// ?action=voice_d&user_uid=<uid>&file_name=1337_ab.amr&need_dump=0 to the download
			// root. vfName is appended as given, with no URL encoding.
			sb.append(MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT)
			.append("?action=voice_d")
			.append("&user_uid=").append(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid())
			.append("&file_name=").append(vfName)
			.append("&need_dump=").append(needDump?"1":"0");
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * 语音留言聊天消息的后台媒体上传处理。
	 *   
	 * @param context 上下文对象，用以进行Toast等操作（上传任务要求它是Activity）
	 * @param fileName 如：xxxx_redwings2y.amr
	 * @param result 执行结果回调函数
	 * @param isMyVoice 为true时表示“我的声音”中的录音上传，否则为对话界面中的录音上传，
	 * 				会影响录音文件所在的目录以及录音文件的上传URL。
	 */
	public static void processVoiceUpload(final Context context, final String fileName, final Message.SendStatusSecondaryResult result,final boolean isMyVoice)
	{
		// processing() fires before any check, so callers see it even when the upload is rejected
		// straight away.
		if(result != null) result.processing();
		
		if(fileName == null)
		{
			Log.d(SendVoiceHelper.class.getSimpleName(), 
					"【SendVoice】要上传的语音留言文件名居然是null!");
			if(result != null) result.processFaild();
			return;
		}
		
		try
		{
			//-------------------------------------【注意根据isMyVoice变量，控制上传文件时使用的本地目录也会随之变化】
			final File f = new File((isMyVoice?UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(context):SendVoiceHelper.getSendVoiceSavedDirHasSlash(context))+fileName);
			// 过大的语音文件提前拦截，不再进行上传
			try
			{
				// File.length() returns 0 for a missing file, so this check rejects only existing
				// files larger than 1048576 bytes.
				if(f.length() > 1048576L)
				{
					WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_is_so_big), WidgetUtils.ToastType.WARN);
					Log.e(SendVoiceHelper.class.getSimpleName(), "【SendVoice】要发送的语音留言大小大于"+1048576L+"字节，上传（到服务端）没有继续！");
					if(result != null) result.processFaild();
					return;
				}
			}
			catch(Exception e)
			{
				// A failure in the size check is only logged, and the method still goes on to
				// start the upload.
				Log.e(SendVoiceHelper.class.getSimpleName(), "【SendVoice】尝试将音留言临时文件数据读取出来时出错了，"+e.getMessage()+"，上传将不能继续！", e);
			}
			
			//-------------------------------------【注意根据isMyVoice变量，控制上传文件时使用的后台地址也会随之变化】
			RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			
			Log.d(SendVoiceHelper.class.getSimpleName(), "【SendVoice】========================filePath="+f.getAbsolutePath());
			
			if(localUserInfo != null)
			{
				// The cast needs an Activity. Any other Context throws ClassCastException, which
				// the outer catch turns into processFaild().
				new VoiceUploadAsync((Activity)context)
				{
					@Override
					protected void afterSucess()
					{
						if(result != null) result.processOk();
					}
		
					@Override
					protected void afterFaild()
					{
						if(result != null) result.processFaild();
					}
				}.execute(fileName, localUserInfo.getUser_uid(), f.getAbsolutePath(), isMyVoice?MyApplication.MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT:MyApplication.VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT);
			}
		}
		catch(Exception e)
		{
			if(result != null) result.processFaild();
			
			Log.e(SendVoiceHelper.class.getSimpleName(), "【SendVoice】出错了。", e);
		}
	}
	
	/**
	 * 语音留言上传任务executor.
	 * 
	 * <p>
	 * 本类的doInBackground()中有4个参数，依次是：语音留言文件名（不含路径）、本地用户UID、
	 * 语音留言文件的绝对路径、上传的服务端URL。
	 */
	private static abstract class VoiceUploadAsync extends DataLoadingAsyncTask<Object, Integer, Boolean>
	{
		public VoiceUploadAsync(Activity context)
		{
			super(context, false);
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			Boolean ret = false;
			// The four parameters must arrive in the order processVoiceUpload passes to execute():
			// file name, uid, absolute path, server URL. A different count or any null element
			// leaves ret false.
			if(params != null && params.length == 4)
			{
				String fileName = (String)params[0];
				final String localUserUid = (String)params[1];
				final String filePath = (String)params[2];
				final String serverURL = (String)params[3];
				if(fileName != null && localUserUid != null && filePath != null && serverURL != null)
				{
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					// The uid and file name go to HttpFileUploadHelper.uploadFile as extra
					// parameters alongside the file at filePath.
					paramsMap.put("user_uid",localUserUid);
					paramsMap.put("file_name",fileName);
					ret = HttpFileUploadHelper.uploadFile(filePath, fileName, serverURL, paramsMap);
				}
				else
				{
					Log.e(VoiceUploadAsync.class.getSimpleName(), "无效的参数：fileName="+fileName
							+", localUserUid="+localUserUid+", filePath="+filePath+", serverURL="+serverURL);
				}
			}
			else
				Log.e(VoiceUploadAsync.class.getSimpleName(), "无效的参数个数："+(params != null?params.length:0));
			return ret;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// A null result calls neither afterSucess nor afterFaild.
			if(result != null)
			{
				if((Boolean)result)
				{
					afterSucess();
				}
				else
				{
					afterFaild();
				}
			}
		}
		
		/**
		 * 上传成功后要进行的操作（如修改界面上的显示等），由子类来实现。
		 */
		abstract protected void afterSucess();
		
		/**
		 * 上传失败后要进的操作（如修改界面上的显示等），由子类来实现。
		 */
		abstract protected void afterFaild();
	}
}
