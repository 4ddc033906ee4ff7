/*
 * Uploads a recorded short video in two steps. A background task first uploads the first-frame
 * thumbnail with the user's uid, the file name and the MD5. Then, on the main thread, the video
 * itself is handed to the application's big-file upload manager, which is given obsForSucess.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Observer;

/**
 * 短视频的上传：先上传首帧预览图，再由BigFileUploadManager分块上传视频文件.
 */
public class SendShortVideoHelper
{
	private static final String TAG = SendShortVideoHelper.class.getSimpleName();

	/**
	 * @param entity 对应的聊天消息（其二次发送状态随上传更新），可为null
	 * @param obsForSucess 视频上传成功后的回调（此时才正式发出消息）
	 */
	public static void processShortVideoUpload(final Context context, final String fileName, final String filePath, final String fileMd5
			, final Message entity, final Observer obsForSucess)
	{
		// The thumbnail is looked up in the preview folder under the derived name, for example
		// th_5230_abc.jpg for 5230_abc.mp4.
		final String thumbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);
		final File thumb = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash() + thumbName);
		new AsyncTask<Object, Integer, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
				// No logged-in user or no thumbnail file counts as a failed thumbnail upload, but
				// the video upload still follows.
				if(u == null || !thumb.exists())
					return false;
				HashMap<String, String> p = new HashMap<String, String>();
				p.put("user_uid", u.getUser_uid());
				p.put("file_name", thumbName);
				p.put("file_md5", fileMd5);
				return HttpFileUploadHelper.uploadFile(thumb.getAbsolutePath(), thumbName, MyApplication.SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT, p);
			}

			@Override
			protected void onPostExecute(Boolean ok)
			{
				// 预览图传不上去时对方只是看不到预览图，视频照传
				if(!ok)
					Log.w(TAG, "【短视频上传】首帧预览图" + thumbName + "没有上传成功。");
				// Runs in onPostExecute on the main thread whatever the thumbnail result was. The
				// video upload therefore starts only after the thumbnail attempt ends.
				MyApplication.getInstance(context).getBigFileUploadManager().upload(fileName, filePath, fileMd5, 1
						, MyApplication.SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT, entity, obsForSucess);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
