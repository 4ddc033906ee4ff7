/*
 * Shows one file's icon, name and size, and drives a single button that opens, downloads, pauses
 * or resumes that file. The local copy at fileDir/fileName counts as complete when it exists and
 * its length equals the expected total. Otherwise the state comes from the app-wide download
 * manager, whose current task is matched to this screen by the file md5. An observer built in
 * initViews is registered with that manager in onResume and cleared in onPause, and each callback
 * repaints only while the manager's current task is this file. Opening sends PDFs to an in-app
 * viewer, Word and Excel names to an HTTP upload whose response is opened in a web view, and
 * anything else to an external opener.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.hanlyjiang.library.fileviewer.FileViewer;
import com.hanlyjiang.library.utils.OpenFileUtil;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.register.WebViewActivity;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 大文件查看器activity。
 */
public class BigFileViewerActivity extends DataLoadableActivity
{
	// Log TAG
	private final static String TAG = BigFileViewerActivity.class.getSimpleName();
	
	/** 传进来的参数之一：文件名称（含文件有展名）. */
	private String fileName;
	/** 传进来的参数之二：文件名存放的目录路径. */
	private String fileDir;
	/** 传进来的参数之三：该文件的md5. */
	private String fileMd5;
	/** 传进来的参数之四：该文件的总长度. */
	private long fileLength;
	// 传进来的参数之五：是否以文件下载方式显示
	// 说明：为true时按常规流程显示（可下载、暂停、继续下载、打开），为false时只提供“打开”
	private boolean canDownload = false;
	
	// 文件图标、文件名、文件长度描述
	private ImageView mViewFileIcon = null;
	private TextView mViewFileName = null;
	private TextView mViewFileSize = null;
	/**
	 * Visible only in the downloading or paused states set by refreshUI, and for a partial file at
	 * start-up; its value comes from showDownloadPregress and from progress[0] in the observer's
	 * onProgressUpdate.
	 */
	private ProgressBar mDownloadProgress = null;
	// 下载、暂停、继续下载、打开按钮
	private Button mBtnOpr = null;
	// 提示信息
	private TextView mViewHint = null;
	
	/** 大文件下载信息观察者 */
	private BigFileDownloadManager.BigFileDownloadObserver downloadObserver = null;
	
	/**
	 * Registering here and clearing in onPause means download callbacks reach this screen only
	 * while it is in the foreground.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MyApplication.getInstance(this).getBigFileDownloadManager().setDownloadObserver(downloadObserver);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only detaches the observer; nothing here stops or pauses the running download task.
		MyApplication.getInstance(this).getBigFileDownloadManager().setDownloadObserver(null);
	}

	@Override
	protected void initDataFromIntent()
	{
		// Positional list: index 0 name, 1 dir, 2 md5, 3 length, 4 canDownload, and this order
		// must match what parseBigFileViewerIntent builds, or the casts below throw
		// ClassCastException.
		ArrayList<Object> tmp = IntentFactory.parseBigFileViewerIntent(getIntent());
		
		fileName = (String)tmp.get(0);
		fileDir = (String)tmp.get(1);
		fileMd5 = (String)tmp.get(2);
		// Unboxes a Long, so a null element at index 3 would throw NullPointerException; the same
		// holds for the Boolean at index 4.
		fileLength = (long)tmp.get(3);
		canDownload = (Boolean)tmp.get(4);
		
		Log.w(TAG,"【文件查看】Intent传进来的参数：fileName="+fileName
				+", fileDir="+fileDir
				+", fileMd5="+fileMd5
				+", fileLen="+fileLength);
		
		// A negative length is clamped to 0, which then fails the fileLength > 0 test in
		// checkInitParams, so for example -1 ends in the invalid-file dialog.
		if(this.fileLength < 0)
			this.fileLength = 0;
	}

	@Override
	protected void initViews(Bundle paramBundle)
	{
		customeTitleBarResId = R.id.big_file_viewer_activity_titleBar;
		setContentView(R.layout.big_file_viewer_activity);

		this.mViewFileIcon = (ImageView) findViewById(R.id.big_file_viewer_activity_fileiconView);
		this.mViewFileName = (TextView) findViewById(R.id.big_file_viewer_activity_filenameView);
		this.mViewFileSize = (TextView) findViewById(R.id.big_file_viewer_activity_filesizeView);
		this.mDownloadProgress = (ProgressBar) findViewById(R.id.big_file_viewer_activity_downloadbar);
		this.mBtnOpr = (Button) findViewById(R.id.big_file_viewer_activity_oprBtn);
		this.mViewHint = (TextView) findViewById(R.id.big_file_viewer_activity_hintView);
		
		// Progress bar and hint start hidden; initFileStatusForUI and the observer callbacks make
		// them visible when a state calls for it.
		mDownloadProgress.setVisibility(View.GONE);
		mViewHint.setVisibility(View.GONE);

		// 设置标题文字
		setTitle(getText(R.string.file_information));
		
		// 参数合法性校验
		if(!checkInitParams()) {
			// finish() only schedules closing, so the icon, observer and status setup below still
			// run with the rejected parameters.
			finish();
		}

		// The icon is chosen from the extension alone by getFileIconDrawableId, so an unknown or
		// missing extension gets the generic icon.
		mViewFileIcon.setImageDrawable(getResources().getDrawable(BigFileViewerActivity.getFileIconDrawableId(fileName)));
		mViewFileName.setText(fileName);

		// 初始化观察者
		initObservers();
		// 显示文件当前的各种状态
		initFileStatusForUI();
		
	}

	// ~~~~ listeners [start] ~~~~~~~~~~~~
	@Override
	protected void initListeners()
	{
		// 点击事件
		this.mBtnOpr.setOnClickListener(new View.OnClickListener()
		{
			// Order matters: a complete local file is always opened first, and only otherwise does
			// the manager's status for this file pick download, pause or resume.
			@Override
			public void onClick(View v)
			{
				//【只有可下载的文件才走文件下载方式】
				if(BigFileViewerActivity.this.canDownload) 
				{
					final BigFileDownloadManager bfdm = MyApplication.getInstance(BigFileViewerActivity.this).getBigFileDownloadManager();
					
					// The download manager is shared across the app, so its task may belong to a
					// different file; the md5 decides whether its status applies here.
					boolean s = bfdm.isCurrentFile(fileMd5);
					
					// 当前下载管理器（全局的，非本Activity的）对应的是本文件
					if(s)
					{
						//【应先检查文件是否已在本地下载完整】
						// 本地已有完整文件时直接“打开”，而不是先走状态判断
						if(isLocalFileCompelte())
						{
							Log.d(TAG, "【文件查看-当前任务】[isFileCompelte=true]initListeners调用中。。");
							
							doOpen();
						}
						else {
							// Reached when the manager holds this file but the bytes on disk do
							// not yet match the total length.
							Log.d(TAG, "【文件查看-当前任务】[isFileCompelte=false]initListeners调用中。。（bfdm.getFileStatus()="+bfdm.getFileStatus()+")");
							
							// 根据全局下载管理器中的下载状态来，按状态驱动进行点击事件分而治之的执行
							switch(bfdm.getFileStatus())
							{
								// 本地文件正常的完全完成了
								case FILE_COMPLETE:
									// The manager reports complete while the length check above
									// failed; doOpen still shows its own dialog if the file is
									// missing.
									doOpen();
									break;
									
								// 本地文件非完整的，应执行doDownload（开始下载任务）
								case FILE_NOT_COMPLETE:
									doDownload();
									break;
								// 正在下载的，本次点击应即是“暂停”
								case FILE_DOWNLOADING:
									// While downloading, the button acts as pause, matching the
									// label refreshUI set for FILE_DOWNLOADING.
									doPause();
									break;
								// 和FILE_NOT_COMPLETE是一样的逻辑
								case FILE_DOWNLOAD_PAUSE:
									doDownload();
									break;
							}
							
							// Repaints with the status read after the action, so a click during
							// FILE_DOWNLOADING calls pauseTask and then shows whatever state the
							// manager now reports.
							refreshUI(bfdm.getFileStatus());
						}
					}
					else {
						// 当前的下载管理器中执行的任务不是本文件，有两种可能：
						// 1) 本地已有本文件的完整文件，直接“打开”即可；
						// 2) 本地不存在完整的文件（或者只有部分文件），此时执行doDownload即可
						
						if(isLocalFileCompelte())
						{
							Log.d(TAG, "【文件查看-非当前任务】initListeners调用中，用户可以直接打开文件，因为文件已就绪。");
							
							doOpen();
						}
						else {
							// doDownload itself asks before cancelling a different file that is
							// still downloading.
							Log.d(TAG, "【文件查看-非当前任务】initListeners调用中，用户应是点击 doDownload()了");

							// 让doDownload去执行下载
							doDownload();
						}
					}
				}
				else {
					// Files that cannot be downloaded only ever get the open action.
					doOpen();
				}
			}
		});
	};
	// ~~~~ listeners [end] ~~~~~~~~~~~~
	
	/** 初始化各种数据观察者 */
	private void initObservers()
	{
		// bfdm is read once when the observer is built; every callback re-checks isCurrentFile
		// because the shared manager may be reporting another file's task.
		this.downloadObserver = new BigFileDownloadManager.BigFileDownloadObserver()
		{
			// 从全局中获得的下载管理器
			BigFileDownloadManager bfdm = MyApplication.getInstance(BigFileViewerActivity.this).getBigFileDownloadManager();
			
			@Override
			protected void onPreExecute(String tid)
			{
				// 仅在当前观察中的任务和本Activity中要查看的文件是同一个时才更新UI
				boolean cf = bfdm.isCurrentFile(fileMd5);
				if(cf)
				{
					Log.d(TAG, "[观察者实现类中-当前任务] onPreExecute被调用了！");

					// At task start the button is repainted, the bar shows the percent already on
					// disk, and any earlier hint is hidden by passing null.
					_refreshUI();
					
					showDownloadPregress(true);
					
					showHint(null);
				}
				else
				{
					Log.d(TAG, "[观察者实现类中-非当前任务] onPreExecute被调用了！");
				}
			}

			@Override
			protected void onProgressUpdate(String tid, Integer... progress)
			{
				// 仅在当前观察中的任务和本Activity中要查看的文件是同一个时才更新UI
				boolean cf = bfdm.isCurrentFile(fileMd5);
				if(cf)
				{
					// Label first, then the bar value from the callback, then the size text
					// recomputed from the bytes now on disk.
					_refreshUI();
					// 更新进度
					mDownloadProgress.setProgress(progress[0]);
					// 同步一下显示的本地文件大小
					showLocalFileSize();
				}
			}

			@Override
			protected void onPostExecute_onException(String tid, Exception e)
			{
				// 仅在当前观察中的任务和本Activity中要查看的文件是同一个时才更新UI
				boolean cf = bfdm.isCurrentFile(fileMd5);
				if(cf)
				{
					Log.d(TAG, "[观察者实现类中-当前任务] onPostExecute_onException被调用了！");
					
					_refreshUI();
					
					// After a failure the hint shows the download string and the exception message
					// only goes to the log.
					String text = BigFileViewerActivity.this.getString(R.string.file_download);
					showHint(text);
					
					Log.d(TAG, "【文件查看】文件下载停止了，原因是："+e.getMessage());
				}
				else
				{
					Log.d(TAG, "[观察者实现类中-非当前任务] onPostExecute_onException被调用了！");
				}
			}

			@Override
			protected void onPostExecute_onSucess(String tid, String s)
			{
				// 仅在当前观察中的任务和本Activity中要查看的文件是同一个时才更新UI
				boolean cf = bfdm.isCurrentFile(fileMd5);
				if(cf)
				{
					Log.d(TAG, "[观察者实现类中-当前任务] onPostExecute_onSucess被调用了！");
					
					// On success the manager's status decides the label, normally switching the
					// button to open.
					_refreshUI();
				}
				else
				{
					Log.d(TAG, "[观察者实现类中-非当前任务] onPostExecute_onSucess被调用了！");
				}
			}

			@Override
			protected void onCancel(String tid)
			{
				// 仅在当前观察中的任务和本Activity中要查看的文件是同一个时才更新UI
				boolean cf = bfdm.isCurrentFile(fileMd5);
				if(cf)
				{
					Log.d(TAG, "[观察者实现类中-当前任务] onCancel被调用了！");
					
					_refreshUI();
				}
				else
				{
					Log.d(TAG, "[观察者实现类中-非当前任务] onCancel被调用了！");
				}
			}

			@Override
			protected void onPause(String tid)
			{
				// 仅在当前观察中的任务和本Activity中要查看的文件是同一个时才更新UI
				boolean cf = bfdm.isCurrentFile(fileMd5);
				if(cf)
				{
					Log.d(TAG, "[观察者实现类中-当前任务] onPause被调用了！");
					
					// Repaint only; the button label becomes the one for the paused state.
					_refreshUI();
				}
				else
				{
					Log.d(TAG, "[观察者实现类中-非当前任务] onPause被调用了！");
				}
			}
			
			// 真正更新UI的地方，可以被各种被调动的地方迅速调用
			private void _refreshUI()
			{
				// 仅在当前观察中的任务和本Activity中要查看的文件是同一个时才更新UI
				boolean cf = bfdm.isCurrentFile(fileMd5);
				if(cf)
				{
					// Guards again so any caller, not only the callbacks above, repaints only for
					// this file.
					refreshUI(bfdm.getFileStatus());
				}
			}
		};
	}
	
	/**
	 * Takes an absolute path; a directory or missing file fails isFile and only shows a short
	 * toast.
	 */
	public void startMuPDFActivityWithExampleFile(String fileName) {

		File file = new File(fileName);
		if (!file.isFile()) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}

		Uri uri = Uri.fromFile(file);
		FileViewer.startMuPDFActivityByUri(this, uri);
	}
	
	/**
	 * Sets the button and bar when the screen is built, before any click, using the same
	 * local-length check as onClick.
	 */
	private void initFileStatusForUI()
	{
		// 可下载的文件才需要根据本地文件和下载管理器的状态来显示
		if(canDownload)
		{
			File lFile = getLocalFilePath();
			
			// 看本地是否已下载过完整的文件
			if(isLocalFileCompelte())
			{
				refreshUI(BigFileDownloadManager.FileStatus.FILE_COMPLETE);
			}
			else
			{
				Log.i(TAG, lFile.getAbsolutePath()+" 未下载完成。。。");
				
				// 拿到全局的下载管理器看看状态
				final BigFileDownloadManager bfdm = MyApplication.getInstance(BigFileViewerActivity.this).getBigFileDownloadManager();
				
				// Only when the manager's task is this file can its status be trusted for this
				// screen.
				boolean s = bfdm.isCurrentFile(fileMd5);

				// 全局下载管理器的当前任务就是本文件
				if(s)
				{
					// 刷新一下按钮点击前的状态（"开始下载/继续下载/打开"）
					refreshUI(bfdm.getFileStatus());
					// 如果是下载中或暂停中，需要手动调一下起始进度
					if(bfdm.isDownloading() || bfdm.isPause())
						showDownloadPregress(true);
				}
				else
				{
					// Another file owns the manager, so this file is treated as not complete;
					// saved bytes still show progress, e.g. 40 of 200 bytes shows 20.
					refreshUI(BigFileDownloadManager.FileStatus.FILE_NOT_COMPLETE);
					if(getLocalFileCurrentLength() > 0)
						showDownloadPregress(true);
				}
			}
		}
		else
		{
			// 不可下载的文件，直接只有”打开“的份儿
			refreshUI(BigFileDownloadManager.FileStatus.FILE_COMPLETE);
		}
	}
	
	/**
	 * Maps each status to a button label, background and bar visibility, then always updates the
	 * size text; a null status would throw NullPointerException in the switch.
	 */
	private void refreshUI(BigFileDownloadManager.FileStatus fs)
	{
		switch (fs)
		{
			//本地文件正常的完全完成了
			case FILE_COMPLETE:
				this.mBtnOpr.setText(getText(R.string.open_files));
				this.mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightgreen_2019);
				this.mDownloadProgress.setVisibility(View.GONE);
				break;
			//本地文件非完整的，应是下载字样（点击一次后将执行doDownload）
			case FILE_NOT_COMPLETE:
				this.mBtnOpr.setText(getText(R.string.download_file));
				this.mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightblue_2019);
				this.mDownloadProgress.setVisibility(View.GONE);
				break;
			//本地文件是下载中的，应是暂停字样（点击一次后将执行doPause）
			case FILE_DOWNLOADING:
				this.mBtnOpr.setText(getText(R.string.Pause_download));
				this.mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightred_2019);
				this.mDownloadProgress.setVisibility(View.VISIBLE);
				break;
			// 下载暂停中的，应是继续下载字样
			case FILE_DOWNLOAD_PAUSE:
				this.mBtnOpr.setText(getText(R.string.continue_downloading));
				this.mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightblue_2019);
				this.mDownloadProgress.setVisibility(View.VISIBLE);
				break;
		}

		// 兼顾一下在获取文件正在下载或已完成的状态时同步显示文件大小
		showLocalFileSize();
	}
	
	private void showHint(String txt)
	{
		// The text is set even when the view is hidden, so passing null both hides and clears the
		// hint.
		if(!CommonUtils.isStringEmpty(txt, true))
			mViewHint.setVisibility(View.VISIBLE);
		else
			mViewHint.setVisibility(View.GONE);
		mViewHint.setText(txt);
	}
	
	/**
	 * 显示文件已下载大小的方法。
	 */
	private void showLocalFileSize()
	{
		// Shows "downloaded/total" only for a partial file, e.g. 1 MB of 3 MB; at zero bytes or
		// exactly the total, only the total is shown.
		long currentLen = getLocalFileCurrentLength();
		if(currentLen > 0 && currentLen != fileLength)
		{
			// 显示文件当前大小（即：已下载大小）
			this.mViewFileSize.setText(CommonUtils.getConvenientFileSize(currentLen, 2)+"/"+CommonUtils.getConvenientFileSize(fileLength, 2));
		}
		else
		{
			// 显示文件总大小
			this.mViewFileSize.setText(CommonUtils.getConvenientFileSize(fileLength, 2));
		}
	}

	/**
	 * 获得本地的该文件所在路径（在当前操作系统上的）。
	 * 
	 * @return
	 */
	private File getLocalFilePath()
	{
		// Built by joining strings; whether the name stays inside the directory is checked
		// separately by isLocalFileInDir.
		return new File(fileDir+File.separator+fileName);
	}

	/**
	 * 获得本地已下载该文件长度。
	 * 
	 * @return
	 */
	private long getLocalFileCurrentLength()
	{
		// File.length() returns 0 for a missing file, so an absent file reads as nothing
		// downloaded.
		return getLocalFilePath().length();
	}

	/**
	 * 判断本地该文件是否已下载完成（文件存在且长度等于文件总长度）。
	 */
	private boolean isLocalFileCompelte()
	{
		File localFilePath = getLocalFilePath();

		// Completeness is judged by length alone; the md5 is not compared here.
		return (localFilePath.exists() && localFilePath.length() == fileLength);
	}

	private boolean checkInitParams()
	{
		// Needs a non-empty name and directory, a positive length, and a name that resolves inside
		// the directory; the md5 is not checked.
		if(!CommonUtils.isStringEmpty(fileName) && !CommonUtils.isStringEmpty(fileDir) && fileLength > 0
				&& isLocalFileInDir())
		{
			return true;
		}
		else
		{
			// On failure the user sees the invalid-file dialog and all parameters are logged.
			WidgetUtils.showWithDialog(this
					, this.getString(R.string.hint)
					, this.getString(R.string.invalid_file));
			Log.w(TAG, "【文件查看】fileName="+fileName
					+", fileDir="+fileDir
					+", fileMd5="+fileMd5
					+", fileLen="+fileLength);
			return false;
		}
	}
	
	/**
	 * 判断本地文件路径是否位于文件存放目录之内。
	 */
	private boolean isLocalFileInDir()
	{
		try
		{
			// Canonical paths resolve "..", "." and symbolic links, so a name such as "../x"
			// resolves outside the directory and the check fails.
			File dir = new File(fileDir).getCanonicalFile();
			File f = new File(dir, fileName).getCanonicalFile();
			// Appending the separator stops a sibling such as /data/files2/x from matching
			// /data/files; an empty name resolves to the directory itself and also fails.
			return f.getPath().startsWith(dir.getPath() + File.separator);
		}
		catch (IOException e)
		{
			// If either path cannot be made canonical, the file is treated as not inside the
			// directory.
			return false;
		}
	}
	
	private void showDownloadPregress(boolean shouldCalculateFirstProgress)
	{
		if(shouldCalculateFirstProgress)
		{
			this.mDownloadProgress.setVisibility(View.VISIBLE);
			
			// 在显示下载进度条时要考虑当时的进度问题（首次）
			long currentLen = getLocalFileCurrentLength();
			// The multiplication happens in long before the cast, e.g. 30 of 120 bytes gives
			// 3000/120 = 25; lengths at or above the total show 100.
			int pr = currentLen >= fileLength?100:(int)(currentLen*100L/fileLength);
			this.mDownloadProgress.setProgress(pr);
		}
		else
			this.mDownloadProgress.setVisibility(View.GONE);
	}

	/**
	 * 文件下载执行方法。
	 */
	private void doDownload()
	{
		// Also called from the click handler for both not-complete and paused states; each start
		// goes through the same prompt and checks.
		final BigFileDownloadManager bfdm = MyApplication.getInstance(BigFileViewerActivity.this).getBigFileDownloadManager();
		Log.d(TAG, "【文件查看】[doDownload] bfdm="+bfdm
				+", bfdm.fileStatus="+bfdm.getFileStatus());
		bfdm.printDebug();
		
		// 如果当前管理器中不是本文件且正在下载（即其它文件正在下载），将弹出提示对话框
		if(!bfdm.isCurrentFile(this.fileMd5) && bfdm.isDownloading())
		{
			Log.d(TAG, "【文件查看】下载管理器中存在未完成的下载任务。。。");

			// The message quotes the name of the other file that is downloading, so the user knows
			// what would be cancelled.
			new AlertDialog.Builder(this).setTitle(R.string.general_prompt)
					.setMessage("\""+bfdm.getFileName()+"\""+getString(R.string.file_downloading))
					.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// 首先取消掉当前正在下载的其它文件任务
							bfdm.cancelTask(true);
							// 开始下载
							doDownloadImpl(bfdm);
						}
					}).setNegativeButton(R.string.general_no, null)
					.show();
		}
		else
			doDownloadImpl(bfdm);
	}
	
	private void doDownloadImpl(BigFileDownloadManager bfdm)
	{
		// Checked on every start, including after the dialog; a failure shows the invalid-file
		// dialog and nothing starts.
		if(!checkInitParams())
			return;
		
		// 参数合法性检查（如果对象为空则不下载）
		if(bfdm == null)
			return;
		
		// 当前已下载的文件长度（当前也即是将要去下载的’起始下载位置‘的值）
		long currentLen = getLocalFileCurrentLength();
		// 长度非正时从0开始下载
		currentLen = (currentLen > 0)?currentLen:0;

		// More bytes on disk than the total (e.g. 150 against 100) cannot be resumed, so only the
		// failure hint is shown.
		if(currentLen > this.fileLength)
		{
			showHint(getString(R.string.download_failure));
			Log.w(TAG, "【文件查看】文下载无法完成，原因是：currentLength="+currentLen+" > fileLength="+this.fileLength);
			return;
		}

		// The manager resumes from currentLen, so a partial file continues from its saved length
		// and the md5 is the key later used by isCurrentFile.
		bfdm.startTask(this.fileMd5, currentLen, this.fileDir, this.fileName, this.fileLength);
	}
	
	/**
	 * 暂停正在执行的下载任务。
	 */
	private void doPause()
	{
		// 需要暂停哪个任务不由本方法指令，直接取得管理器中正在执行的那个
		final BigFileDownloadManager bfdm = MyApplication.getInstance(BigFileViewerActivity.this).getBigFileDownloadManager();
		// Pauses whatever task the manager holds, which the click handler only reaches when that
		// task is this file.
		bfdm.pauseTask();
		
		refreshUI(bfdm.getFileStatus());
	}

	/**
	 * 仅记录要打开的文件路径。
	 * @param path
	 */
	private void openFileWithTbs(String path){
		// Only logs the path; nothing is opened.
		Log.d(TAG, "Open File: " + path);
	}

	/**
	 * Uploads the file as a multipart form with a "name" field and an "imfile" file part, then
	 * opens the response body text in WebViewActivity under "key_url".
	 */
	private void sendFile(File file, String uploadurl){
		AProgressDialog pd = new AProgressDialog(BigFileViewerActivity.this, "loading...");
		pd.show();
		OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
		// The same media type is used for every route that calls this method: Word, Word XML and
		// Excel.
		RequestBody body = RequestBody.create(MediaType.parse("application/msword"), file);
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("name", file.getName())
				.addFormDataPart("imfile", file.getName(), body)
				.build();

		Request request = new Request.Builder()
				.url(uploadurl)
				.post(requestBody)
				.build();
		// enqueue runs the request asynchronously, and OkHttp calls these callbacks on a
		// background thread.
		okHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, final IOException e)
			{
				Log.e("tag", "onFailure: " + e.getMessage());
				// The progress dialog is dismissed on both failure and response, so it never stays
				// open after the call ends.
				pd.dismiss();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				pd.dismiss();

				// string() reads the whole body at once, and OkHttp allows this only once per
				// response.
				String s = response.body().string();
				Log.e(TAG, "onResponse: " + s);
				Intent it = new Intent(BigFileViewerActivity.this, WebViewActivity.class);
				it.putExtra("key_url", s);
				startActivity(it);
			}
		});

	}

	private void doOpen()
	{
		File filePath = getLocalFilePath();
		if(filePath.exists())
		{
			// Matching is by case-sensitive substring, in this order. A name like "a.docx"
			// contains ".doc", so the "/uploadDoc" branch skips names containing ".docx".
			if (fileName.contains(".pdf")){
				startMuPDFActivityWithExampleFile(filePath.getAbsolutePath());
			}else if (fileName.contains(".doc") && !fileName.contains(".docx")){
				// 解析文件
				String uploadurl = MyApplication.HTTP_DOC_URL + "/uploadDoc";
				sendFile(getLocalFilePath(), uploadurl);
			}else if (fileName.contains(".docx")){
				String uploadurl = MyApplication.HTTP_DOC_URL + "/uploadDocX";
				sendFile(getLocalFilePath(), uploadurl);
			}else if (fileName.contains(".xls")){
				String uploadurl = MyApplication.HTTP_DOC_URL + "/uploadExcel";
				sendFile(getLocalFilePath(), uploadurl);
			}else {
				// Any other type goes to the library opener; a false result shows the
				// not-supported dialog.
				boolean isWellDone = OpenFileUtil.openFile(this, filePath.getAbsolutePath());
				if(!isWellDone) {
					WidgetUtils.showWithDialog(BigFileViewerActivity.this
							, getString(R.string.hint)
							, getString(R.string.not_file));
				}
			}
		}
		else
		{
			// Reached when the file is absent, for example after it was deleted or before any
			// download.
			WidgetUtils.showWithDialog(BigFileViewerActivity.this
					, getString(R.string.hint)
					, getString(R.string.not_file_msg));
		}
	}

	@Override
	protected void refreshToView(Object data)
	{
		
	}

	/**
	 * The base class data-loading hooks are unused here, so this returns null and refreshToView
	 * does nothing.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}
	
	
	/**
	 * 根据一个文件名获得此文件定义的图标id。
	 * 
	 * 注意：目前不支持以文件头判断文件类型。
	 * 
	 * @param fileName
	 * @return 文件定义的图标id，没有与之对应的统一返回“未知类别图标”
	 */
	public static int getFileIconDrawableId(String fileName)
	{
		// Default used when no extension can be read.
		int drawableId = R.drawable.file_type_unknow_big;

		// 获得文件扩展名
		String exName = FileHelper.getFileExName(fileName);
		
		// Unlike doOpen, matching here is exact and case-insensitive after lowercasing, so "A.PDF"
		// gets the PDF icon.
		if(exName != null)
		{
			// 扩展名转小写
			exName = exName.toLowerCase();

			// Excel
			if("xls".equals(exName) || "xlsx".equals(exName))
				return R.drawable.file_type_excel_big;
			// gif
			else if("gif".equals(exName))
				return R.drawable.file_type_gif_big;
			// Html
			else if("html".equals(exName) || "htm".equals(exName))
				return R.drawable.file_type_html_big;
			// jpg
			else if("jpg".equals(exName) || "jpeg".equals(exName))
				return R.drawable.file_type_jpg_big;
			// mp4
			else if("mp4".equals(exName))
				return R.drawable.file_type_mp4_big;
			// pdf
			else if("pdf".equals(exName))
				return R.drawable.file_type_pdf_big;
			// png
			else if("png".equals(exName))
				return R.drawable.file_type_png_big;
			// ppt
			else if("ppt".equals(exName) || "pptx".equals(exName))
				return R.drawable.file_type_ppt_big;
			// rar
			else if("rar".equals(exName))
				return R.drawable.file_type_rar_big;
			// txt文本
			else if("txt".equals(exName))
				return R.drawable.file_type_txt_big;
			// Android安装文件
			else if("apk".equals(exName))
				return R.drawable.file_type_apk_big;
			// Word
			else if("doc".equals(exName) || "docx".equals(exName))
				return R.drawable.file_type_word_big;
			// zip、7z等
			else if("zip".equals(exName) || "7z".equals(exName) || "gz".equals(exName) || "tar".equals(exName))
				return R.drawable.file_type_zip_big;
			// unknow
			else
				return R.drawable.file_type_unknow_big;
		}

		// Reached only when FileHelper returns a null extension; every non-null extension returns
		// from the branches above.
		return drawableId;
	}
}
