/*
 * upload() starts one UploadTask per call on the thread pool and returns at once. onPreExecute
 * adds the md5 to uploading and sets processing at 0. The background step skips the transfer when
 * the server already has the file; otherwise it sends the chunks in order and publishes a
 * percentage after each one. onPostExecute removes the md5, sets processOk or processFaild at 100
 * and calls the success observer. Every status change goes through setStatus, which updates the
 * message and notifies the chat observer with the md5.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Observer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 大文件（和短视频）的分块上传管理器.
 * <p>
 * 同一文件（按MD5）同时只有一个上传任务。上传前先问服务端是否已有完整的该文件（有则直接算作上传完成），
 * 否则把文件按块依次POST到上传servlet（表单字段：user_uid、file_name、file_md5、chunk、chunks，文件块为“file”）。
 * 上传进度和结果写到对应聊天消息的二次发送状态上，并通知文件状态观察者（聊天界面）刷新。
 */
public class BigFileUploadManager
{
	private static final String TAG = BigFileUploadManager.class.getSimpleName();

	/** 每块的字节数 */
	private static final int CHUNK_SIZE = 512 * 1024;

	private static final OkHttpClient client = new OkHttpClient();

	private Context context = null;
	/** 正在上传的文件的MD5 */
	private HashSet<String> uploading = new HashSet<String>();
	/** 文件上传状态变化时的观察者（聊天界面设置） */
	private Observer fileStatusChangedObserver = null;

	public BigFileUploadManager(Context context)
	{
		this.context = context;
	}

	public void setFileStatusChangedObserver(Observer fileStatusChangedObserver)
	{
		this.fileStatusChangedObserver = fileStatusChangedObserver;
	}

	/** @return true表示该MD5的文件正在上传中 */
	public boolean isUploading(String fileMd5)
	{
		return uploading.contains(fileMd5);
	}

	/**
	 * 开始上传一个文件.
	 *
	 * @param fileType 文件类型（0 大文件、1 短视频），查询服务端已有文件时用
	 * @param uploadURL 上传servlet的地址
	 * @param entity 对应的聊天消息（其二次发送状态随上传更新），可为null
	 * @param obsForSucess 上传成功后的回调
	 */
	public void upload(String fileName, String filePath, String fileMd5, int fileType, String uploadURL, Message entity, Observer obsForSucess)
	{
		new UploadTask(fileName, filePath, fileMd5, fileType, uploadURL, entity, obsForSucess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void fireFileStatusChanged(String fileMd5)
	{
		// The observer gets null as the Observable and the md5 as the argument.
		if(fileStatusChangedObserver != null)
			fileStatusChangedObserver.update(null, fileMd5);
	}

	private class UploadTask extends AsyncTask<Object, Integer, Boolean>
	{
		private String fileName, filePath, fileMd5, uploadURL;
		private int fileType;
		private Message entity;
		private Observer obsForSucess;

		UploadTask(String fileName, String filePath, String fileMd5, int fileType, String uploadURL, Message entity, Observer obsForSucess)
		{
			this.fileName = fileName;
			this.filePath = filePath;
			this.fileMd5 = fileMd5;
			this.fileType = fileType;
			this.uploadURL = uploadURL;
			this.entity = entity;
			this.obsForSucess = obsForSucess;
		}

		@Override
		protected void onPreExecute()
		{
			uploading.add(fileMd5);
			setStatus(Message.SendStatusSecondary.processing, 0);
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			// Without a local user nothing is sent, and the task ends in the failed status.
			if(u == null)
				return false;
			try
			{
				// 服务端已有完整的同一文件时不用再传
				DataFromServer dfs = HttpRestHelper.queryBigFileInfoFromServer(fileMd5, u.getUser_uid(), fileType);
				// The exists value must be the string "1". Anything else, including a failed
				// query, falls through to a full upload.
				if(dfs.isSuccess() && "1".equals(HttpRestHelper.parseBigFileInfoFromServer((String)dfs.getReturnValue()).getString("exists")))
				{
					Log.d(TAG, "【大文件上传】服务端已存在文件" + fileName + "，无需上传。");
					return true;
				}

				RandomAccessFile f = new RandomAccessFile(new File(filePath), "r");
				try
				{
					long len = f.length();
					// Ceiling division. An empty file still gives 1 chunk of 0 bytes, so the
					// server gets one request.
					int chunks = Math.max(1, (int)((len + CHUNK_SIZE - 1) / CHUNK_SIZE));
					for(int i = 0; i < chunks; i++)
					{
						// Only the last chunk is shorter, sized by what remains. Offsets use long
						// math, so files past 2 GiB do not overflow.
						byte[] buf = new byte[(int)Math.min(CHUNK_SIZE, len - (long)i * CHUNK_SIZE)];
						f.seek((long)i * CHUNK_SIZE);
						f.readFully(buf);
						RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
								.addFormDataPart("user_uid", u.getUser_uid())
								.addFormDataPart("file_name", fileName)
								.addFormDataPart("file_md5", fileMd5)
								.addFormDataPart("chunk", String.valueOf(i))
								.addFormDataPart("chunks", String.valueOf(chunks))
								.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), buf))
								.build();
						// Chunks are sent one after another, each with its own index and the total
						// count. Each response is closed before the next chunk is read.
						Response r = client.newCall(new Request.Builder().url(uploadURL).post(body).build()).execute();
						boolean ok = r.isSuccessful();
						r.close();
						// The first failed chunk stops the whole upload, and the chunk is not
						// retried here.
						if(!ok)
						{
							Log.w(TAG, "【大文件上传】文件" + fileName + "第" + i + "块上传失败，HTTP " + r.code());
							return false;
						}
						// With 3 chunks the published values are 33, 66 and 100.
						publishProgress((i + 1) * 100 / chunks);
					}
				}
				finally
				{
					f.close();
				}
				return true;
			}
			catch (Exception e)
			{
				Log.w(TAG, "【大文件上传】文件" + fileName + "上传出错了，" + e.getMessage(), e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			setStatus(Message.SendStatusSecondary.processing, progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean ok)
		{
			uploading.remove(fileMd5);
			// On failure the message's main send status also becomes failed, and the secondary
			// progress is still set to 100, marked processFaild.
			if(!ok && entity != null)
				entity.setSendStatus(Message.SendStatus.sendFaild);
			setStatus(ok ? Message.SendStatusSecondary.processOk : Message.SendStatusSecondary.processFaild, 100);
			if(ok && obsForSucess != null)
				obsForSucess.update(null, entity);
		}

		/**
		 * Updates the message when there is one, and always notifies the status observer.
		 */
		private void setStatus(int sendStatusSecondary, int progress)
		{
			if(entity != null)
			{
				entity.setSendStatusSecondary(sendStatusSecondary);
				entity.setSendStatusSecondaryProgress(progress);
			}
			fireFileStatusChanged(fileMd5);
		}
	}
}
