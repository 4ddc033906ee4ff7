/*
 * Wraps a GiftsPagerForGet in a full-width, focusable popup with a white background. Every load
 * goes through GiftsProvider's shared GiftsMeta and LoadGiftsMetaAsyncTask, so after the first
 * successful load the pager is refreshed from memory. The host activity drives it by calling
 * forParentResume, forParentPause and forParentAvtivityResult from its own lifecycle.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;

import java.util.Observable;
import java.util.Observer;

/**
 * 礼物工具框：在底部弹出，分页显示礼物库，点击礼物即向当前聊天好友索要该礼物.
 */
public class GiftsToolsPopupWindow extends PopupWindow
{
	private Activity parentActivity = null;
	private GiftsPagerForGet giftsPager = null;

	/**
	 * @param fromPackage true表示从“背包”按钮打开（此时没有聊天好友）
	 */
	public GiftsToolsPopupWindow(boolean fromPackage, Activity parentActivity, String friendUid)
	{
		super(parentActivity);
		this.parentActivity = parentActivity;
		this.giftsPager = new GiftsPagerForGet(parentActivity, friendUid);
		setContentView(giftsPager);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a non-null background for outside touches to dismiss it on older
		// platform versions, so one is set next to setOutsideTouchable.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/** 从服务端（或缓存）加载礼物数据并刷新到界面上 */
	public void loadGiftsData()
	{
		new GiftsProvider.LoadGiftsMetaAsyncTask(parentActivity).setShowProgress(false).execute(
			GiftsProvider.getIntance().getGiftsMeta(false), new Observer() {
				@Override
				public void update(Observable o, Object data) {
					// data is the GiftsMeta the task passes on. The pager is refreshed even when
					// the catalogue did not load, and then shows whatever the meta holds.
					if(data != null)
						giftsPager.refreshUI(parentActivity, (GiftsMeta) data);
				}
			});
	}

	public void forParentResume()
	{
		loadGiftsData();
	}

	public void forParentPause()
	{
		// Dismissed on pause so the popup does not outlive the activity window it belongs to.
		if(isShowing())
			dismiss();
	}

	/** 所在界面从子界面（请求码1003）返回后刷新礼物数据 */
	public void forParentAvtivityResult()
	{
		loadGiftsData();
	}
}
