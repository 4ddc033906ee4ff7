/*
 * Binds TimeDownItem rows to a name and a CountdownView that counts down to the item's
 * expirationTime. Each time the list binds a row, its countdown restarts from the current clock.
 * Every CountdownView ever inflated is remembered, so cancelAllTimers can stop them all when the
 * host is finished.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.TimeDownItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时列表的适配器：每行显示名称和到期前的剩余时间.
 */
public class TimeDownLvAdapter extends BaseAdapter
{
	private Context context;
	private List<TimeDownItem> items;
	/** 创建过的倒计时view，退出时统一停止 */
	private List<CountdownView> timers = new ArrayList<CountdownView>();

	public TimeDownLvAdapter(Context context, List<TimeDownItem> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() { return items.size(); }

	@Override
	public Object getItem(int position) { return items.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.time_down_list_item, null);
			timers.add((CountdownView) convertView.findViewById(R.id.time_down_item_countdown));
		}
		TimeDownItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.time_down_item_name)).setText(item.name);
		CountdownView cv = (CountdownView) convertView.findViewById(R.id.time_down_item_countdown);
		// The remaining time is recomputed at bind time, so a recycled view counts for its new
		// item. For example, an expirationTime 60000 ms after now starts a one-minute countdown,
		// while a past time stops the view and shows zeros.
		long left = item.expirationTime - System.currentTimeMillis();
		if(left > 0)
			cv.start(left);
		else
		{
			cv.stop();
			cv.allShowZero();
		}
		return convertView;
	}

	public void cancelAllTimers()
	{
		for(CountdownView cv : timers)
			cv.stop();
	}
}
