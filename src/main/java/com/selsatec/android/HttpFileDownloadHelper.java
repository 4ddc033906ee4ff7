/*
 * Fetches a URL into a local file and reports progress in percent. DownloadAsyncRoot runs download
 * on a worker thread and passes itself in so each chunk can publish progress. It then turns the
 * result, a path or an exception, into one of two main-thread callbacks.
 */
package com.selsatec.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files over HTTP.
 */
public class HttpFileDownloadHelper
{
	/**
	 * The name a downloaded URL is saved under: the last part of its "file_name" parameter, else the last part of
	 * its path when it has no query, else a name made from the whole URL.
	 */
	public static String getFileNameOfURL(String url)
	{
		Uri u = Uri.parse(url);
		String name = u.getQueryParameter("file_name");
		// A URL that has a query but no file_name skips its path segment and falls through to the
		// hash name.
		if (name == null)
			name = u.getQuery() == null ? u.getLastPathSegment() : null;
		if (name != null)
		{
			// Keeping only the final part strips any folders, so file_name=a/b.jpg saves as b.jpg.
			name = new File(name).getName();
			if (name.isEmpty() || name.equals(".") || name.equals(".."))
				name = null;
		}
		return name != null ? name : "url_" + Integer.toHexString(url.hashCode());
	}

	/**
	 * Downloads url into file (its folder is made if missing). No half-written file is left
	 * behind on failure.
	 *
	 * @param task told the progress in percent, or null
	 */
	public static void download(String url, File file, DownloadAsyncRoot task) throws IOException
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				// Any final status other than 200 fails the download, and the catch below then
				// removes the file.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
				file.getParentFile().mkdirs();
				// getContentLength is -1 when the server sends no length; the total > 0 check
				// below then skips progress instead of dividing by it.
				long total = conn.getContentLength(), done = 0;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try
				{
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; )
					{
						out.write(buf, 0, n);
						done += n;
						// done is a long so done * 100 cannot overflow for large files; e.g. 512
						// KB of 2 MB gives 25.
						if (task != null && total > 0)
							task.progress((int) (done * 100 / total));
					}
				}
				finally
				{
					out.close();
					in.close();
				}
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (IOException e)
		{
			// Deletes whatever was written, then rethrows so the caller still sees the error.
			file.delete();
			throw e;
		}
	}

	/**
	 * Downloads fileURL into the folder saveDir under {@link #getFileNameOfURL(String)},
	 * reporting progress in percent. On success onPostExecute_onSucess gets the saved file's
	 * absolute path.
	 */
	public static abstract class DownloadAsyncRoot extends AsyncTask<Object, Integer, Object>
	{
		protected Context context;
		protected String fileURL;
		protected String saveDir;

		public DownloadAsyncRoot(Context context, String fileURL, String saveDir)
		{
			this.context = context;
			this.fileURL = fileURL;
			this.saveDir = saveDir;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			File file = new File(saveDir, getFileNameOfURL(fileURL));
			try
			{
				download(fileURL, file, this);
				return file.getAbsolutePath();
			}
			catch (Exception e)
			{
				// The exception is returned as the result instead of thrown, so onPostExecute can
				// tell the two outcomes apart by type.
				return e;
			}
		}

		private void progress(int percent)
		{
			publishProgress(new Integer[]{percent});
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (result instanceof Exception)
				onPostExecute_onException((Exception) result);
			else
				onPostExecute_onSucess((String) result);
		}

		/** @param fileSavedAbsolutePath where the file was saved */
		protected abstract void onPostExecute_onSucess(String fileSavedAbsolutePath);

		protected abstract void onPostExecute_onException(Exception e);
	}
}
