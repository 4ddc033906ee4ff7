/*
 * Downloads a URL into a file through one OkHttpClient owned by a lazily created singleton.
 * download enqueues the call, and the callback streams the body into saveDir/fileName while
 * reporting percentages. It ends with exactly one success or failure call, made on OkHttp's worker
 * thread.
 */
package com.renvovan.rainbowchat.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用OkHttp把文件下载到指定目录（异步，回调在下载线程中）.
 */
public class DownloadUtil
{
	private static DownloadUtil instance;
	private final OkHttpClient client = new OkHttpClient();

	public static synchronized DownloadUtil get()
	{
		if(instance == null)
			instance = new DownloadUtil();
		return instance;
	}

	public interface OnDownloadListener
	{
		void onDownloadSuccess(File file);
		/** @param progress 0~100 */
		void onDownloading(int progress);
		void onDownloadFailed(Exception e);
	}

	public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener)
	{
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onDownloadFailed(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				File file = new File(saveDir, fileName);
				try
				{
					// A non-2xx response becomes an IOException and therefore a failure callback.
					if(!response.isSuccessful())
						throw new IOException("HTTP " + response.code());
					file.getParentFile().mkdirs();
					long total = response.body().contentLength(), sum = 0;
					InputStream in = response.body().byteStream();
					FileOutputStream out = new FileOutputStream(file);
					try
					{
						byte[] buf = new byte[8192];
						int n;
						while((n = in.read(buf)) != -1)
						{
							out.write(buf, 0, n);
							sum += n;
							// Progress needs a known length, and contentLength is -1 when the
							// length is unknown. For example, 50000 of 200000 bytes gives 25.
							// Multiplying the long sum by 100 before dividing keeps whole-percent
							// precision.
							if(total > 0)
								listener.onDownloading((int) (sum * 100 / total));
						}
					}
					finally
					{
						out.close();
						response.close();
					}
				}
				catch (Exception e)
				{
					listener.onDownloadFailed(e);
					return;
				}
				// Success is reported after both streams are closed and outside the try, so an
				// exception thrown by the listener is not turned into a failure report.
				listener.onDownloadSuccess(file);
			}
		});
	}
}
