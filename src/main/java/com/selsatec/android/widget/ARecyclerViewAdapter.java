/*
 * Backs a RecyclerView with an ArrayList built at construction and wires two hooks. An observer
 * registered on the adapter itself forwards every full data-set change to dataSetChanged, and
 * onBindViewHolder attaches a tap handler to each bound row.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over listData, which createListData() gives when the adapter is made.
 * A tap on a row goes to the OnItemClickListener; dataSetChanged() is called after every
 * notifyDataSetChanged().
 */
public abstract class ARecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	protected Activity context;
	protected LayoutInflater layoutInflater;
	/** the layout of one row */
	protected int itemResId;
	protected ArrayList<T> listData;
	private OnItemClickListener itemClickListener;

	public ARecyclerViewAdapter(Activity context, int itemResId, OnItemClickListener itemClickListener)
	{
		this.context = context;
		this.itemResId = itemResId;
		this.itemClickListener = itemClickListener;
		this.layoutInflater = LayoutInflater.from(context);
		// Called from the constructor, before a subclass's own fields are initialized, so an
		// override must not depend on them.
		this.listData = createListData();
		// onChanged fires for notifyDataSetChanged; item-level notifications such as
		// notifyItemInserted go to other observer methods and do not reach dataSetChanged.
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onChanged()
			{
				dataSetChanged();
			}
		});
	}

	protected abstract ArrayList<T> createListData();

	/** called after the data changed (notifyDataSetChanged) */
	protected abstract void dataSetChanged();

	/**
	 * Replacing the list does not notify the view by itself.
	 */
	public void setListData(ArrayList<T> listData)
	{
		this.listData = listData;
	}

	@Override
	public int getItemCount()
	{
		return listData == null ? 0 : listData.size();
	}

	/**
	 * Makes the row report taps to the OnItemClickListener; subclasses call it and then fill the
	 * row.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The position is read at tap time rather than captured at bind time, so it stays
				// correct after rows move; it can be -1 for a row being removed.
				if (itemClickListener != null)
					itemClickListener.OnClick(holder.getAdapterPosition());
			}
		});
	}

	public interface OnItemClickListener
	{
		void OnClick(int position);
	}
}
