/*
 * Path, naming and transfer helpers for chat images. Images are named by their MD5 with a .jpg
 * suffix and kept under a .helloApp subfolder of external storage. Download URLs are built from
 * the download controller root and the local user's uid. processImageUpload posts one file in the
 * background and reports processing, success or failure through the caller's result object.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.profile.photo.UploadPhotoHelper;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;

/**
 * 图片聊天消息的发送功能辅助工具类：图片的命名、存放目录、下载地址以及图片文件的上传.
 */
public class SendImageHelper
{
	private static final String TAG = SendImageHelper.class.getSimpleName();

	/**
	 * 根据图片文件的MD5构造出“标准”的图片文件名.
	 *
	 * @return 格式是：<MD5>.jpg 的文件名，参数为null时返回null
	 */
	public static String constructImageFileName(String fileMd5)
	{
		return fileMd5 == null ? null : fileMd5 + ".jpg";
	}

	/** 聊天图片的存放目录（带“/”），如：/sdcard/.helloApp/img/ ，外部存储不可用时返回null。 */
	public static String getSendPicSavedDirHasSlash(Context context)
	{
		String temp = getSendPicSavedDir(context);
		return (temp == null ? null : temp + "/");
	}

	/** 聊天图片的存放目录（不带“/”），如：/sdcard/.helloApp/img ，外部存储不可用时返回null。 */
	public static String getSendPicSavedDir(Context context)
	{
		return getAppSubDir("img");
	}

	/** 应用在外部存储上的子目录（不带“/”），如：/sdcard/.helloApp/img ，外部存储不可用时返回null。 */
	public static String getAppSubDir(String name)
	{
		File sdCardFile = Environment.getExternalStorageDirectory();
		// A missing storage root gives null, and every directory helper above passes that null on.
		if (sdCardFile == null || !sdCardFile.exists())
			return null;
		// For name img and root /sdcard this gives /sdcard/.helloApp/img.
		return sdCardFile.getAbsolutePath() + "/.helloApp/" + name;
	}

	/**
	 * 聊天图片的下载URL.
	 *
	 * @param fileName 图片文件名（缩略图为“th_”加文件名）
	 * @param needDump 是否需要dump数据
	 * @return 下载地址，本地用户信息不存在时返回null
	 */
	public static String getImageDownloadURL(Context context, String fileName, boolean needDump)
	{
		return getBinaryDownloadURL(context, "image_d", fileName, needDump);
	}

	/** BinaryDownloader的下载URL，action如image_d、photo_d；本地用户信息不存在时返回null */
	public static String getBinaryDownloadURL(Context context, String action, String fileName, boolean needDump)
	{
		RosterElementEntity myInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(myInfo == null)
			return null;
		// For action image_d, uid 400070, file a.jpg and needDump false, the result is
		// root?action=image_d&user_uid=400070&file_name=a.jpg&need_dump=0.
		return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=" + action + "&user_uid=" + myInfo.getUser_uid()
				+ "&file_name=" + fileName + "&need_dump=" + (needDump ? "1" : "0");
	}

	/**
	 * 图片的后台上传处理（在UI线程中调用，结果也在UI线程中回调）.
	 *
	 * @param fileName 图片文件名（不含路径）
	 * @param result 执行结果回调
	 * @param isMyPhoto 为true时表示“我的相册”中的照片上传，否则为聊天图片上传，决定了文件目录和上传URL
	 */
	public static void processImageUpload(Context context, final String fileName, final Message.SendStatusSecondaryResult result, boolean isMyPhoto)
	{
		// processing is reported before any check, so a failure reported below always follows a
		// processing call.
		if(result != null) result.processing();

		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(fileName == null || localUserInfo == null)
		{
			Log.d(TAG, "【SendImage】要上传的图片文件名或本地用户为null!");
			if(result != null) result.processFaild();
			return;
		}

		// A photo comes from the photo folder and goes to the photo upload URL; a chat image uses
		// the chat image folder and URL.
		final String filePath = (isMyPhoto ? UploadPhotoHelper.getSendPhotoSavedDirHasSlash(context) : getSendPicSavedDirHasSlash(context)) + fileName;
		final String url = isMyPhoto ? MyApplication.MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT : MyApplication.MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT;
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_uid", localUserInfo.getUser_uid());
		params.put("file_name", fileName);
		new DataLoadingAsyncTask<Object, Integer, Boolean>(context, false)
		{
			@Override
			protected Boolean doInBackground(Object... p)
			{
				// This runs off the UI thread, and its Boolean becomes the ok value below.
				return HttpFileUploadHelper.uploadFile(filePath, fileName, url, params);
			}

			@Override
			protected void onPostExecuteImpl(Object ok)
			{
				if(result == null)
					return;
				// Anything but Boolean.TRUE, including null, counts as a failure.
				if(Boolean.TRUE.equals(ok))
					result.processOk();
				else
					result.processFaild();
			}
		}.execute();
	}
}
