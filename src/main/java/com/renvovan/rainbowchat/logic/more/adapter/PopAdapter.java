/*
 * Reuses the nameplate adapter unchanged, so the pop-up list shows the same two badge-and-name
 * rows in whatever item layout it is given.
 */
package com.renvovan.rainbowchat.logic.more.adapter;

import android.content.Context;

/**
 * The sideways list of the VIP pop-up (layout_vip_by_pop): the VIP levels, shown the way the
 * nameplates are.
 */
public class PopAdapter extends NamePlateAdapter
{
	public PopAdapter(Context context, int itemResId)
	{
		super(context, itemResId);
	}
}
