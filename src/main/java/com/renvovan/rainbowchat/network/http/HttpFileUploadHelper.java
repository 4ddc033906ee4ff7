/*
 * One blocking call builds the multipart body, posts it with the shared client and turns the HTTP
 * outcome into true or false. A non-2xx status logs the code, and any exception is logged and also
 * gives false, so callers never see a throw.
 */
package com.renvovan.rainbowchat.network.http;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file to one of the server's uploader servlets (the *_UPLOADER_CONTROLLER_URL_ROOT
 * addresses of MyApplication) as a multipart form: the params as fields, the file as the "file" part.
 */
public class HttpFileUploadHelper
{
	private static final String TAG = HttpFileUploadHelper.class.getSimpleName();

	/**
	 * One client for all uploads, so OkHttp's connection pool and threads are reused between
	 * calls.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * 上传文件到服务端（阻塞调用，请在后台线程中使用）。
	 *
	 * @param filePath 要上传文件的绝对路径
	 * @param fileName 上传后的文件名
	 * @param url 上传的服务端URL
	 * @param params 同时提交的参数，如user_uid、file_name
	 * @return true表示上传成功
	 */
	public static boolean uploadFile(String filePath, String fileName, String url, HashMap<String, String> params)
	{
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null)
		{
			for (Map.Entry<String, String> e : params.entrySet())
				body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		// The file is read from disk only when the request is written, so a missing or unreadable
		// file shows up as an exception inside the try below and gives false.
		body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath)));

		// try-with-resources closes the response and its body on every path.
		try (Response response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute())
		{
			if (!response.isSuccessful())
				Log.w(TAG, "文件" + fileName + "上传失败，HTTP " + response.code());
			return response.isSuccessful();
		}
		catch (Exception e)
		{
			Log.w(TAG, "文件" + fileName + "上传时出错了，" + e.getMessage(), e);
			return false;
		}
	}
}
