/*
 * Backs a grid of emoji images from a list of drawable ids; getItem returns the id, and getItemId
 * returns the position.
 */
package com.renvovan.widget.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板的适配器：每格显示一个表情图片（drawable资源id）.
 */
public class EmojiAdapter extends BaseAdapter
{
	private Context context;
	private List<Integer> emojiResIds;

	public EmojiAdapter(Context context, List<Integer> emojiResIds)
	{
		this.context = context;
		this.emojiResIds = emojiResIds;
	}

	@Override
	public int getCount() { return emojiResIds.size(); }

	@Override
	public Object getItem(int position) { return emojiResIds.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled view when one is given; the cast expects only this adapter's
		// ImageViews to come back.
		ImageView iv = (ImageView) convertView;
		if(iv == null)
		{
			// Cell side is 40dp converted to pixels and truncated: density 2.75 gives 110.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// Set on every call, since a recycled view still shows its previous emoji.
		iv.setImageResource(emojiResIds.get(position));
		return iv;
	}
}
