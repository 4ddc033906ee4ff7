/*
 * Loads a user's avatar into an ImageView through AsyncBitmapLoader, using the cache file uid.jpg
 * and, when allowed, the server download URL. A bitmap returned right away is shown directly, and
 * one delivered later by the callback goes through avatarUpdateForDownload. Both paths end in
 * avatarUpdate, so overriding it changes how every result is shown.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selsatec.android.widget.AsyncBitmapLoader;

/**
 * 显示用户头像：先读本地缓存（头像目录下的“uid.jpg”），没有缓存且允许时再从服务端下载.
 * 子类可复写avatarUpdate实现自己的显示（如圆角）.
 */
public class ShowUserAvatar
{
	protected Activity context;
	protected String uid;
	/** 显示头像的view，可为null（此时只回调avatarUpdate） */
	protected ImageView viewAvatar;
	/**
	 * Read on each showCahedAvatar call, so the setter only affects later loads.
	 */
	private boolean needTryGetAvatarFromServer;
	private int width, height;

	public ShowUserAvatar(Activity context, String uid, ImageView viewAvatar, boolean needTryGetAvatarFromServer, int width, int height)
	{
		this.context = context;
		this.uid = uid;
		this.viewAvatar = viewAvatar;
		this.needTryGetAvatarFromServer = needTryGetAvatarFromServer;
		this.width = width;
		this.height = height;
	}

	public void setNeedTryGerAvatarFromServer(boolean needTryGetAvatarFromServer)
	{
		this.needTryGetAvatarFromServer = needTryGetAvatarFromServer;
	}

	/** 本地缓存的头像文件名 */
	public static String getCachedAvatarFileName(String uid)
	{
		return uid + ".jpg";
	}

	public void showCahedAvatar()
	{
		// When server fetching is off, the URL argument is null and only the cache file name and
		// the width and height bounds identify the image.
		Bitmap cached = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context)).loadBitmap(viewAvatar
				, needTryGetAvatarFromServer ? AvatarHelper.getUserAvatarDownloadURL(context, uid) : null
				, getCachedAvatarFileName(uid), new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						avatarUpdateForDownload(bitmap);
					}
					// Load failures are ignored, so the view keeps whatever it already shows.
					@Override
					public void imageLoadFaild(ImageView imageView) {
					}
				}, width, height);
		// A non-null return is shown at once; otherwise the view waits for the callback.
		if(cached != null)
			avatarUpdate(cached);
	}

	/** 头像从服务端下载完成时调用 */
	protected void avatarUpdateForDownload(Bitmap avatar)
	{
		avatarUpdate(avatar);
	}

	protected void avatarUpdate(Bitmap avatar)
	{
		// A null view or a null bitmap makes this a no-op.
		if(viewAvatar != null && avatar != null)
			viewAvatar.setImageBitmap(avatar);
	}
}
