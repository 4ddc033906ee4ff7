/*
 * Feeds a RecyclerView a fixed list of two rows, each inflated from the caller's layout and filled
 * with one level's badge and name. The two static arrays are read in parallel by row position, and
 * the row count comes from BADGES.length, so both arrays must keep the same length and order.
 */
package com.renvovan.rainbowchat.logic.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;

/**
 * The VIP nameplates: one row (itemResId, with iv_nameplate and tv_nameplate) per level, VIP
 * ("1") and SVIP ("2"), showing its badge and name.
 */
public class NamePlateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Index 0 is the VIP row and index 1 the SVIP row; NAMES must line up entry for entry.
	 */
	private static final int[] BADGES = {R.drawable.ic_icon_vip, R.drawable.ic_icon_svip};
	private static final int[] NAMES = {R.string.vip, R.string.svip};

	private final LayoutInflater layoutInflater;
	private final int itemResId;

	public NamePlateAdapter(Context context, int itemResId)
	{
		this.layoutInflater = LayoutInflater.from(context);
		this.itemResId = itemResId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// An anonymous ViewHolder is enough because binding looks up iv_nameplate and tv_nameplate
		// by id on every bind, so the item layout must contain both ids.
		return new RecyclerView.ViewHolder(layoutInflater.inflate(itemResId, parent, false)){};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		View v = holder.itemView;
		((ImageView) v.findViewById(R.id.iv_nameplate)).setImageResource(BADGES[position]);
		((TextView) v.findViewById(R.id.tv_nameplate)).setText(NAMES[position]);
	}

	@Override
	public int getItemCount()
	{
		return BADGES.length;
	}
}
