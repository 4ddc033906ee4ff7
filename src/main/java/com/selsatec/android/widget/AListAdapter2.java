/*
 * Backs a ListView with an ArrayList: the count, the items and the ids all come from listData, and
 * positions double as ids. Out-of-range positions or a null list give 0 items or a null item
 * rather than an exception.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over listData, which createListData() gives when the adapter is made (empty
 * unless overridden). Subclasses write getView, inflating itemResId with layoutInflater.
 */
public abstract class AListAdapter2<T> extends BaseAdapter
{
	protected Activity context;
	protected LayoutInflater layoutInflater;
	/** the layout of one row */
	protected int itemResId;
	protected ArrayList<T> listData;

	public AListAdapter2(Activity context, int itemResId)
	{
		this.context = context;
		this.itemResId = itemResId;
		this.layoutInflater = LayoutInflater.from(context);
		// createListData runs during this constructor, before a subclass's own field initializers,
		// so an override cannot rely on subclass fields.
		this.listData = createListData();
	}

	protected ArrayList<T> createListData()
	{
		return new ArrayList<T>();
	}

	public ArrayList<T> getListData()
	{
		return listData;
	}

	/**
	 * Same list as getListData, typed as List.
	 */
	public List<T> getDatas()
	{
		return listData;
	}

	public void setListData(ArrayList<T> listData)
	{
		this.listData = listData;
	}

	public boolean checkIndexValid(int index)
	{
		return listData != null && index >= 0 && index < listData.size();
	}

	@Override
	public int getCount()
	{
		return listData == null ? 0 : listData.size();
	}

	@Override
	public T getItem(int position)
	{
		return checkIndexValid(position) ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
