/*
 * The manager keeps one current task as shared state: fileMd5, fileName, fileStatus and task. The
 * UI reads this state, and it is changed by startTask, pauseTask, cancelTask, clear and the task's
 * own callbacks. DownloadTask asks for the file from startPos, appends to the local file,
 * publishes a percentage and checks the length on disk when it ends. Pause and cancel both cancel
 * the AsyncTask without interrupting it. The status set just before cancelling decides whether
 * onCancelled reports a pause or a cancel. Writes and cancels share the manager's lock, so once a
 * cancel returns, no more bytes reach the file.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 大文件的断点续传下载管理器（全局只有一个当前任务，任务以文件MD5标识）.
 * <p>
 * 从本地已下载的长度起向BigFileDownloader请求其余部分（“Range: bytes=起始位置-”），追加写入本地文件；
 * 可暂停（之后可续传）或取消。任务的各阶段通知给下载观察者（文件查看界面）。
 */
public class BigFileDownloadManager
{
	private static final String TAG = BigFileDownloadManager.class.getSimpleName();

	/** 文件（当前任务）的状态 */
	public enum FileStatus
	{
		/** 本地文件已完整 */
		FILE_COMPLETE,
		/** 本地文件不完整（未下载、下载出错或被取消） */
		FILE_NOT_COMPLETE,
		/** 正在下载 */
		FILE_DOWNLOADING,
		/** 下载已暂停 */
		FILE_DOWNLOAD_PAUSE
	}

	/** 下载任务各阶段的观察者，tid为任务的文件MD5 */
	public static abstract class BigFileDownloadObserver
	{
		protected abstract void onPreExecute(String tid);
		protected abstract void onProgressUpdate(String tid, Integer... progress);
		protected abstract void onPostExecute_onException(String tid, Exception e);
		/** @param s 下载完成的本地文件路径 */
		protected abstract void onPostExecute_onSucess(String tid, String s);
		protected abstract void onCancel(String tid);
		protected abstract void onPause(String tid);
	}

	private Context context = null;
	private BigFileDownloadObserver downloadObserver = null;

	// 当前任务
	private String fileMd5 = null;
	private String fileName = null;
	/**
	 * Starts as FILE_NOT_COMPLETE. startTask moves it to DOWNLOADING, pause and cancel move it to
	 * PAUSE or NOT_COMPLETE, and the current task's end moves it to COMPLETE or NOT_COMPLETE.
	 */
	private FileStatus fileStatus = FileStatus.FILE_NOT_COMPLETE;
	/**
	 * The latest started task. Older tasks still finishing compare themselves with it (task ==
	 * this), so they cannot overwrite a newer task's status.
	 */
	private DownloadTask task = null;

	public BigFileDownloadManager(Context context)
	{
		this.context = context;
	}

	public void setDownloadObserver(BigFileDownloadObserver downloadObserver)
	{
		this.downloadObserver = downloadObserver;
	}

	/** @return true表示当前任务就是该MD5的文件 */
	public boolean isCurrentFile(String fileMd5)
	{
		return fileMd5 != null && fileMd5.equals(this.fileMd5);
	}

	public FileStatus getFileStatus()
	{
		return fileStatus;
	}

	public boolean isDownloading()
	{
		return fileStatus == FileStatus.FILE_DOWNLOADING;
	}

	public boolean isPause()
	{
		return fileStatus == FileStatus.FILE_DOWNLOAD_PAUSE;
	}

	/** 当前任务的文件名 */
	public String getFileName()
	{
		return fileName;
	}

	public void printDebug()
	{
		Log.d(TAG, "【大文件下载】当前任务：fileMd5=" + fileMd5 + ", fileName=" + fileName + ", fileStatus=" + fileStatus);
	}

	/**
	 * 开始（或继续）下载一个文件，它成为当前任务.
	 *
	 * @param startPos 起始位置（本地已下载的长度）
	 * @param fileDir 本地保存目录
	 * @param fileLength 文件总长度
	 */
	public void startTask(String fileMd5, long startPos, String fileDir, String fileName, long fileLength)
	{
		// A second start for the file already downloading is ignored. A different file first
		// cancels the running task with notification: when A is running, startTask(B) leads to
		// onCancel(A), then B starts. A paused or not-complete task is simply replaced, which is
		// how a download resumes from startPos.
		if(isDownloading())
		{
			if(isCurrentFile(fileMd5))
				return;
			cancelTask(true);
		}
		this.fileMd5 = fileMd5;
		this.fileName = fileName;
		this.fileStatus = FileStatus.FILE_DOWNLOADING;
		this.task = new DownloadTask(fileMd5, startPos, new File(fileDir, fileName), fileLength);
		// The thread pool keeps the download from queuing behind other AsyncTasks on the default
		// serial executor.
		this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 暂停当前任务（已下载的部分保留，可续传） */
	public void pauseTask()
	{
		if(isDownloading())
		{
			// Set before cancelling so that onCancelled, which runs later on the main thread, sees
			// PAUSE and calls onPause rather than onCancel.
			fileStatus = FileStatus.FILE_DOWNLOAD_PAUSE;
			synchronized(this)
			{
				// cancel(false) does not interrupt the thread. Holding the lock waits out a write
				// in progress, and the loop stops at its next isCancelled check.
				task.cancel(false);
			}
		}
	}

	/**
	 * 取消当前任务（已下载的部分保留）.
	 *
	 * @param notifyObserver 是否通知下载观察者
	 */
	public void cancelTask(boolean notifyObserver)
	{
		if(task != null && isDownloading())
		{
			// Read later in onCancelled. false keeps the observer from hearing about this cancel,
			// as clear wants.
			task.notifyCancel = notifyObserver;
			synchronized(this)
			{
				task.cancel(false);
			}
		}
		// Set even when nothing was running, so a paused task becomes not complete.
		fileStatus = FileStatus.FILE_NOT_COMPLETE;
	}

	/** 注销时清空：取消当前任务并忘掉它 */
	public void clear()
	{
		cancelTask(false);
		// Once the task is forgotten, a late callback fails the task == this test. It then leaves
		// the status alone, and with notifyCancel false it reports nothing.
		task = null;
		fileMd5 = null;
		fileName = null;
	}

	private class DownloadTask extends AsyncTask<Object, Integer, Exception>
	{
		private String tid;
		private long startPos, fileLength;
		private File file;
		private boolean notifyCancel = true;

		DownloadTask(String tid, long startPos, File file, long fileLength)
		{
			this.tid = tid;
			this.startPos = startPos;
			this.file = file;
			this.fileLength = fileLength;
		}

		@Override
		protected void onPreExecute()
		{
			if(downloadObserver != null)
				downloadObserver.onPreExecute(tid);
		}

		@Override
		protected Exception doInBackground(Object... params)
		{
			try
			{
				RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
				// The uid is empty when no user is logged in. The file name is URL-encoded as
				// UTF-8, while the md5 is appended as given.
				String url = MyApplication.BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT + "?user_uid=" + (u == null ? "" : u.getUser_uid())
						+ "&file_md5=" + tid + "&file_name=" + URLEncoder.encode(file.getName(), "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Range is sent only when part of the file is already on disk; a startPos of 0
				// asks for the whole file.
				if(startPos > 0)
					conn.setRequestProperty("Range", "bytes=" + startPos + "-");
				int code = conn.getResponseCode();
				if(code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
					throw new IOException("HTTP " + code + " for " + url);
				// 服务端不支持续传时（200）从头下载
				long done = code == HttpURLConnection.HTTP_PARTIAL ? startPos : 0;
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				// Appends exactly when done > 0, so a full 200 answer overwrites an old partial
				// file.
				OutputStream out = new FileOutputStream(file, done > 0);
				try
				{
					byte[] buf = new byte[8192];
					// The loop ends on a cancel or at the end of the stream, where read returns
					// -1.
					for(int n; !isCancelled() && (n = in.read(buf)) > 0; )
					{
						synchronized(BigFileDownloadManager.this)
						{
							// Checked again under the lock, because pause or cancel may have come
							// while read was blocking; a chunk already read is then dropped, not
							// written.
							if(isCancelled())
								break;
							out.write(buf, 0, n);
						}
						done += n;
						// The multiplication is done in long before the cast: 3,000,000 of
						// 12,000,000 bytes gives 25. A fileLength of 0 or less skips progress and
						// avoids dividing by zero.
						if(fileLength > 0)
							publishProgress((int)(done * 100 / fileLength));
					}
				}
				finally
				{
					out.close();
					in.close();
					conn.disconnect();
				}
				return null;
			}
			catch (Exception e)
			{
				Log.w(TAG, "【大文件下载】" + file + "下载出错了，" + e.getMessage());
				return e;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			if(downloadObserver != null)
				downloadObserver.onProgressUpdate(tid, progress);
		}

		@Override
		protected void onPostExecute(Exception e)
		{
			// A clean end of stream is not enough. A file shorter than fileLength, such as 9 of 10
			// MB, is reported as an error.
			if(e == null && file.length() < fileLength)
				e = new IOException("incomplete: " + file.length() + " of " + fileLength + " bytes");
			// Only the current task updates the status; a replaced task still tells the observer
			// how it ended.
			if(task == this)
				fileStatus = e == null ? FileStatus.FILE_COMPLETE : FileStatus.FILE_NOT_COMPLETE;
			if(downloadObserver != null)
			{
				if(e == null)
					downloadObserver.onPostExecute_onSucess(tid, file.getAbsolutePath());
				else
					downloadObserver.onPostExecute_onException(tid, e);
			}
		}

		@Override
		protected void onCancelled(Exception e)
		{
			if(downloadObserver == null)
				return;
			// A paused current task reports onPause. Anything else reports onCancel unless
			// notifyCancel was cleared, so a task replaced by startTask reports onCancel.
			if(task == this && isPause())
				downloadObserver.onPause(tid);
			else if(notifyCancel)
				downloadObserver.onCancel(tid);
		}
	}
}
