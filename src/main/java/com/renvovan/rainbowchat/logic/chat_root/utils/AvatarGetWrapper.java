/*
 * Loads cached avatar bitmaps for the signed-in user and for one chat partner, keeps them in
 * fields, and tells subclasses through two overridable hooks. refreshAvatar reads the local user
 * from the app's IM client manager and hands each UID it has to tryToGetAvatar. tryToGetAvatar
 * builds a ShowUserAvatar whose avatarUpdate callback stores the bitmap and calls the matching
 * hook. releaseAvatarBitmap recycles both bitmaps but leaves the fields set.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;

/**
 * 头像读取器.
 */
public class AvatarGetWrapper
{
	/**
	 * Must be an Activity, because tryToGetAvatar casts it; any other Context throws
	 * ClassCastException on refresh.
	 */
	private Context context = null;
	
	//* 要获取的本地用户的头像 */
	protected Bitmap localAvatarBitmap = null;
	//* 要获取的好友用户的头像 */
	protected Bitmap friendAvatarBitmap = null;
	//* 要获取的会话对象（好友） */
	protected String friendUIDForInit = null;
	
	/**
	 * friendUID may be null, and then refreshAvatar fetches only the local user's avatar.
	 */
	public AvatarGetWrapper(Context context, String friendUID)
	{
		this.context = context;
		this.friendUIDForInit = friendUID;
	}

	 /**
	 * 读取本地用户和好友的头像.
	  * 
	 * @param forceUpdate 传给ShowUserAvatar的更新标志
	 */
	public void refreshAvatar(boolean forceUpdate)
	{
		// When no local user info is available this returns null, and the local avatar is skipped.
		RosterElementEntity localRee = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localRee != null)
		{
			tryToGetAvatar(true, localRee.getUser_uid(), forceUpdate);
		}
		if(friendUIDForInit != null)
		{
			// 显示好友的头像
			tryToGetAvatar(false, friendUIDForInit, forceUpdate);
		}
	}
	
	/** 
	 * 读取和显示指定用户的头像图片文件
	 * @param destToLocal true表示获取当前用户的头像、否则获取好友的头像
	 * @param uid
	 */
	private void tryToGetAvatar(final boolean destToLocal, String uid, boolean forceUpdate)
	{
		// destToLocal is final because the anonymous callback captures it; 139 by 139 is the
		// requested avatar size.
		ShowUserAvatar sua = new ShowUserAvatar((Activity)context, uid, null, forceUpdate, 139, 139)
		{
			@Override
			protected void avatarUpdate(Bitmap newAvatarBitmap)
			{
				// refreshAvatar passes true for the local UID and false for the friend UID, so
				// this flag picks which field and hook get the bitmap.
				if(destToLocal)
				{
					AvatarGetWrapper.this.localAvatarBitmap = newAvatarBitmap;
					AvatarGetWrapper.this.localAvatarGot(AvatarGetWrapper.this.localAvatarBitmap);
				}
				else
				{
					AvatarGetWrapper.this.friendAvatarBitmap = newAvatarBitmap;
					AvatarGetWrapper.this.friendAvatarGot(AvatarGetWrapper.this.friendAvatarBitmap);
				}
			}
		};
		// 从本地缓存中读取头像
		sua.showCahedAvatar();
	}
	
	/**
	 * 释放当前界面加载过的Bitmap占用的内存.
	 */
	public void releaseAvatarBitmap()
	{
		// The isRecycled checks make repeated calls harmless; fields are not nulled, so the
		// getters still return the recycled objects afterwards.
		if(localAvatarBitmap != null && !localAvatarBitmap.isRecycled())
		{
			localAvatarBitmap.recycle();
		}
		if(friendAvatarBitmap != null && !friendAvatarBitmap.isRecycled())
		{
			friendAvatarBitmap.recycle();
		}
	}
	
	public Bitmap getLocalAvatarBitmap()
	{
		return localAvatarBitmap;
	}

	public Bitmap getFriendAvatarBitmap()
	{
		return friendAvatarBitmap;
	}

	//子类按需重写此方法实现自已的逻辑
	protected void friendAvatarGot(Bitmap friendAvatarBitmap)
	{ }

	//子类按需重写此方法实现自已的逻辑	
	protected void localAvatarGot(Bitmap localAvatarBitmap)
	{ }
}
