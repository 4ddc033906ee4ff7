/*
 * Builds a download-and-open flow for a newer app package. The constructor stores the version,
 * size and URL. doUpdate shows a non-cancelable percent dialog and runs a background download into
 * the app's external cache folder. On the main thread it then either opens the saved file or shows
 * an error toast, and it dismisses the dialog on both outcomes so the dialog never outlives the
 * task.
 */
package com.selsatec.android;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.WidgetUtils;

/**
 * Updates the app to a new version: {@link #doUpdate()} downloads the package with a progress
 * dialog and then opens it with the system installer. Also read with Gson from the server's
 * update notice, which carries the text about the new version (versionContent).
 */
public class AutoUpdateDaemon
{
	/**
	 * transient keeps Gson from reading or writing the Activity; Gson fills the other fields by
	 * their field names.
	 */
	private transient Activity activity;
	private String latestClientAPKVercionCode;
	private String latestClientAPKFileSize;
	private String latestClientAPKURL;
	private String versionContent;

	public AutoUpdateDaemon(Activity activity, String versionCode, String fileSize, String url)
	{
		this.activity = activity;
		this.latestClientAPKVercionCode = versionCode;
		this.latestClientAPKFileSize = fileSize;
		this.latestClientAPKURL = url;
	}

	/** what is new in this version, or null */
	public String getVersionContent()
	{
		return versionContent;
	}

	public void doUpdate() throws Exception
	{
		final AProgressDialog pd = new AProgressDialog(activity, latestClientAPKVercionCode + " (" + latestClientAPKFileSize + ")");
		pd.setTitle(R.string.widget_update_downloading);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 100 matches the percent values that the download task publishes.
		pd.setMax(100);
		pd.show();
		new HttpFileDownloadHelper.DownloadAsyncRoot(activity, latestClientAPKURL, activity.getExternalCacheDir().getAbsolutePath())
		{
			@Override
			protected void onProgressUpdate(Integer... values)
			{
				// values[0] is the percent from HttpFileDownloadHelper.download, which is sent
				// only when the server gave a content length.
				pd.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute_onSucess(String fileSavedAbsolutePath)
			{
				pd.dismiss();
				OpenFileUtil.openFile(activity, fileSavedAbsolutePath);
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				pd.dismiss();
				WidgetUtils.showToast(activity, activity.getString(R.string.widget_update_failed), WidgetUtils.ToastType.ERROR);
			}
		}.execute();
	}
}
