/*
 * Plays one video named by intent extras, either from a local file or after downloading it from a
 * URL. initDataFromIntent reads the source type, the source and the save folder, and initViews
 * builds the video wrapper and the NoVideoWrapper placeholder. refreshToView then chooses the
 * path: a file path plays at once, while a URL starts a VideoDownloadAsyncTask. That task's
 * callbacks update the placeholder's progress and then either play the saved file or show an
 * error. finish stops playback before the activity closes.
 */
package com.selsatec.android.shortvideo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.IntentFactory;
import com.selsatec.framework.dto.DataFromServer;
import com.gxapp.hello.R;

import java.util.ArrayList;

/** 
 * @ClassName: ShortVideoPlayerActivity 
 * @Description: 《本视频界面》<br>
 * @Param 动画形式：继承默认。
 * @Param 布局样式：common_short_video_player_activity.xml。
 * @Param 携带参数：【从哪里加载视频（参见VideoDataType中定义）】【文件路径或URL】【可选，如果上面是网络URL，则该项应该指定保存文件的目录】 <br>
 */
public class ShortVideoPlayerActivity extends DataLoadableActivity
{
	private static final String TAG = "ShortVideoPlayerActivity";

	/**
	 * @ClassName: VideoDataType 
	 * @Description: 《【本视频界面】本外部Activity的视频数据源从哪里获得》常量定义 <br>
	 */
	public interface VideoDataType
	{
		/**
		 * 本视频数据来自本地文件路径
		 */
		public int FILE_PATH = 0;
		/**
		 * 本视频数据来自 网络URL
		 */
		public int URL = 2;
	}
	
	/**
	 * These defaults hold until initDataFromIntent overwrites them, and a type other than
	 * FILE_PATH or URL matches no branch in refreshToView, so nothing is played or shown.
	 */
	protected int mVideoDataType = VideoDataType.FILE_PATH;
	protected String mVideoDataSrc = null;
	/**
	 * Used only for URL sources, where it is handed to the download task as the target folder.
	 */
	protected String mSavedDir = null;
	/**
	 * 视频文件路径
	 */
	protected String mVideoFileSavedPath = null;

	/**
	 * 视频播放包装器
	 */
	private VideoPlayWrapper videoPlayWrapper = null;

	/**
	 * 视频播放视图
	 */
	protected ViewGroup layoutVideoView = null;
	/**
	 * 无视频界面时的包装器（用于统一的 “处于未取数据中，或没有视频内容时” 要显示的UI元素（包括加载进度、异常提示语以及图标等）的封装）。
	 */
	protected NoVideoWrapper noVideoWrapper = null;

	/**
	 * 关闭按钮
	 */
	protected Button btnClose = null;
	
	/**
	 * 进行本页销毁之前的逻辑处理。
	 */
	@Override
	public void finish()
	{
		// Playback is stopped before the activity closes; videoPlayWrapper is created only in
		// initViews, so this relies on that having run.
		this.videoPlayWrapper.stop();
		super.finish();
	}

	@Override
	protected void initDataFromIntent()
	{
		ArrayList<Object> paraList = IntentFactory.parseShortVideoPlayerActivityIntent(getIntent());
		// Indexes 0, 1 and 2 must match the order in which IntentFactory packs the values, and the
		// Integer cast is unboxed, so a null type entry throws here.
		this.mVideoDataType = (Integer) paraList.get(0);
		this.mVideoDataSrc = (String) paraList.get(1);
		this.mSavedDir = (String) paraList.get(2);
	}

	/**
	 * 初始化Activity的UI组件
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 加载本Activtiy对应的布局资源文件中的Views视图
		setContentView(R.layout.common_short_video_player_activity);

		// 加载各按钮实例
		this.layoutVideoView = (ViewGroup) findViewById(R.id.common_short_video_player_ac_viewVideoFL);

		this.btnClose = (Button) findViewById(R.id.common_short_video_player_ac_closeBtn);

		//视频播放包装器初始化
		videoPlayWrapper = new VideoPlayWrapper(this)
		{
			/**
			 * 播放结束后切换
			 * @param error 是否播放时发生了异常
			 */
			@Override
			protected void playComplete(boolean error)
			{
				// super runs first, so the wrapper's own completion handling finishes before an
				// error hint hides the video layer.
				super.playComplete(error);
				if (error)
					shitHintForException(ShortVideoPlayerActivity.this.getString(R.string.playback_error));
			}
		};

		// This is created after setContentView because its constructor looks up views by id.
		this.noVideoWrapper = new NoVideoWrapper(this);
	}

	/**
	 * 初始化listener监听器 
	 */
	@Override
	protected void initListeners()
	{
		this.btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShortVideoPlayerActivity.this.finish();
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... para)
	{
		// There is no server query here; refreshToView works only from the intent fields and does
		// not use its argument.
		return null;
	}

	@Override
	protected void refreshToView(Object dfs)
	{
		//本外部Activity的视频文件地址为空
		if(mVideoDataSrc == null)
		{
			this.shitHintForException(getString(R.string.can_not_play));
		}
		
		// For URLs, execute only starts the download and playback happens later in
		// onPostExecute_onSucess, so the catches below cover only failures raised right here.
		try
		{
			//本视频来自本地，直接播放
			if (mVideoDataType == VideoDataType.FILE_PATH)
			{
				// A local source is already the playable file, so its path serves directly as the
				// saved path.
				mVideoFileSavedPath = mVideoDataSrc;
				this.playVideoFromFile();
			}
			//本视频来自网络URL
			else if (mVideoDataType == VideoDataType.URL)
			{
				// 显示加载中的提示
				new VideoDownloadAsyncTask(this, this.mVideoDataSrc, this.mSavedDir).execute();
			}
		}
		//因为加载过程可能会有OOM（主要是下载时）
		catch (OutOfMemoryError ooe)
		{
			// OutOfMemoryError is an Error and not an Exception, so it needs its own catch to
			// reach the storage hint.
			Log.e(TAG, ooe.getMessage(), ooe);
			this.shitHintForException(getString(R.string.not_enough_storage));
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
			this.shitHintForException(getString(R.string.incorrect_data));
		}
	}
	
	/**
	 * 播放本地视频<br>
	 */
	private void playVideoFromFile() throws Exception
	{
		// Hiding the placeholder does not bring the video layer back, so it is shown here first;
		// play then uses mVideoFileSavedPath, which both callers set just before calling.
		layoutVideoView.setVisibility(View.VISIBLE);
		noVideoWrapper.setVisible(false);
		this.videoPlayWrapper.play(mVideoFileSavedPath);
		
	}

	/**
	 * 显示异常提示<br>
	 * 
	 * @param prompt
	 *            提示文本<br>
	 */
	protected void shitHintForException(String prompt)
	{
		// The progress bar is always hidden here, so an error during a download replaces the
		// loading bar with the error icon and text.
		noVideoWrapper.setVisible(true, false).setIcon(R.drawable.common_short_video_player_error_icon).setText(prompt);
	}
	
	/**
	 * 本私有类实现在视频外部Activity加载时下载视频的异步任务<br>
	 * @ClassName: VideoDownloadAsyncTask 
	 */
	private class VideoDownloadAsyncTask extends HttpFileDownloadHelper.DownloadAsyncRoot
	{
		public VideoDownloadAsyncTask(Context context, String videoUrl, String loadToFolderAbsolutePath)
		{
			super(context, videoUrl, loadToFolderAbsolutePath);
		}

		/**
		 * 本异步任务加载开始时，显示指定的图片以及加载文本描述。
		 */
		@Override
		protected void onPreExecute()
		{
			// Passing downloading=true hides the video layer and shows the bar before any progress
			// is reported.
			Log.d(ShortVideoPlayerActivity.TAG, "【查看视频界面】马上开始从网络加载视频" + ShortVideoPlayerActivity.this.mVideoDataSrc + "。。。。");

			//显示正在加载时的图片和文本
			noVideoWrapper.setVisible(true, true)
			.setIcon(R.drawable.null_pic)
			.setText(getString(R.string.video_loading));
		}

		/**
		 * 异步执行任务的进度更新
		 */
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Only the first value is used, and it goes straight to the progress bar.
			noVideoWrapper.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute_onSucess(String fileSavedAbsolutePath)
		{
			Log.i(ShortVideoPlayerActivity.TAG, "【查看视频界面】从网络加载视频" + ShortVideoPlayerActivity.this.mVideoDataSrc + "成功完成！【OK】");
			try
			{
				// The downloaded file's path is stored so that playVideoFromFile reads it just as
				// it reads a local source.
				mVideoFileSavedPath = fileSavedAbsolutePath;
				ShortVideoPlayerActivity.this.playVideoFromFile();
				
			}
			catch (Exception e)
			{
				Log.e(ShortVideoPlayerActivity.TAG, "【查看视频界面】从网络加载视频时失败：" + "videoDataSrc=" + ShortVideoPlayerActivity.this.mVideoDataSrc + ", mSavedDir=" + ShortVideoPlayerActivity.this.mSavedDir + "：", e);
				ShortVideoPlayerActivity.this.shitHintForException(getString(R.string.failed_to_load));
			}
		}

		@Override
		protected void onPostExecute_onException(Exception e)
		{
			Log.w(ShortVideoPlayerActivity.TAG, "【查看视频界面】从网络加载视频" + ShortVideoPlayerActivity.this.mVideoDataSrc + "发生了异常，原因：" + e.getMessage(), e);
			// Download failures and failures to start playback after a download both end with the
			// same failed_to_load hint.
			ShortVideoPlayerActivity.this.shitHintForException(getString(R.string.failed_to_load));
		}

	}
}
