/*
 * Holds the gift catalogue as one MapNoHash from gift_ident to Gift, plus a loaded flag. Within
 * this class only putGifts changes the entries and the flag, and showGiftDrawable maps a gift's
 * resource name to an image.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import android.content.Context;
import android.widget.ImageView;

import com.selsatec.epc.common.util.MapNoHash;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

/**
 * 礼物库：从服务端加载的全部礼物（key为礼物标识，保持服务端给出的顺序）.
 */
public class GiftsMeta
{
	private boolean hasLoaded = false;
	private MapNoHash<String, Gift> giftsData = new MapNoHash<String, Gift>();

	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	public MapNoHash<String, Gift> getGiftsData()
	{
		return giftsData;
	}

	/** @return 标识为giftIdent的礼物，不存在时返回null */
	public Gift getGift(String giftIdent)
	{
		return giftsData.get(giftIdent);
	}

	/** 放入从服务端加载到的礼物，之后即为已加载 */
	public void putGifts(ArrayList<Gift> gifts)
	{
		// Clearing first makes each load a full replacement, so gifts missing from the newer list
		// disappear. A null list throws before hasLoaded is set.
		giftsData.clear();
		for(Gift g : gifts)
			giftsData.put(g.getGift_ident(), g);
		hasLoaded = true;
	}

	/** 显示礼物图片（res_drawable_id为drawable资源名，本地没有该图片时显示通用礼物图标） */
	public static void showGiftDrawable(Context context, ImageView view, String resDrawableId)
	{
		// getIdentifier returns 0 when no drawable of that name exists in this package, and 0
		// selects the generic gift icon. So an unknown name still shows an image.
		int id = context.getResources().getIdentifier(resDrawableId, "drawable", context.getPackageName());
		view.setImageResource(id != 0 ? id : R.drawable.chat_plus_func_gift_selector);
	}
}
