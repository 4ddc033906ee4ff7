/*
 * Inflates a layout the caller supplies, fills its GridView from a list of DefaultElementDTO
 * items, and runs each item's action on tap. The adapter binds each item's text and image into the
 * caller's item layout. A click looks the item up by position and passes its action's data object
 * to that action's actionPerformed.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A grid of items (text and image), each with an action run when it is tapped. The grid's layout
 * holds a GridView; the item layout a TextView and an ImageView.
 */
public class SimpleGridView extends LinearLayout
{
	private final GridView gridview;

	/**
	 * @param mainResId the layout holding the GridView mainGridViewId
	 * @param itemResId the item layout, with the TextView itemTextViewId and ImageView itemImageViewId
	 */
	public SimpleGridView(Activity context, int mainResId, int mainGridViewId, int itemResId, int itemTextViewId
			, int itemImageViewId, ArrayList<DefaultElementDTO> listData)
	{
		super(context);
		LayoutInflater.from(context).inflate(mainResId, this, true);
		gridview = (GridView) findViewById(mainGridViewId);
		// createListAdapter runs inside this constructor, so an override runs before the
		// subclass's own fields are initialized.
		final DefaultListAdapter adapter = createListAdapter(context, itemResId, itemTextViewId, itemImageViewId, listData);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DefaultElementDTO e = adapter.getItem(position);
				// The action receives the data object it was built with, so one action class can
				// serve several items.
				e.action.actionPerformed(e.get__ident__());
			}
		});
	}

	protected DefaultListAdapter createListAdapter(Activity context, int itemResId, int itemTextViewId, int itemImageViewId
			, ArrayList<DefaultElementDTO> listData)
	{
		DefaultListAdapter adapter = new DefaultListAdapter(context, itemResId, itemTextViewId, itemImageViewId);
		adapter.setListData(listData);
		return adapter;
	}

	public GridView getGridview()
	{
		return gridview;
	}

	/** One item: its action, text and image (may be null). */
	public static class DefaultElementDTO
	{
		private final DefaultItemAction action;
		private final String text;
		private final Drawable image;

		public DefaultElementDTO(DefaultItemAction action, String text, Drawable image)
		{
			this.action = action;
			this.text = text;
			this.image = image;
		}

		/** the data the item's action was made with */
		public Object get__ident__()
		{
			// The ident is read from the action, so text and image play no part in identifying the
			// item.
			return action.dataObject;
		}
	}

	/** The action of an item; actionPerformed gets the data it was made with. */
	public static abstract class DefaultItemAction implements Action
	{
		/**
		 * Fixed at construction; it is the argument actionPerformed gets when the item is tapped.
		 */
		private final Object dataObject;

		public DefaultItemAction(Object dataObject)
		{
			this.dataObject = dataObject;
		}
	}

	/** Shows each item's text and image in the item layout. */
	public static class DefaultListAdapter extends AListAdapter2<DefaultElementDTO>
	{
		/**
		 * These ids are looked up inside each item view, not in the activity.
		 */
		protected int maingridviewitem_text_view_id;
		protected int maingridviewitem_image_view_id;

		public DefaultListAdapter(Activity context, int itemResId, int itemTextViewId, int itemImageViewId)
		{
			super(context, itemResId);
			this.maingridviewitem_text_view_id = itemTextViewId;
			this.maingridviewitem_image_view_id = itemImageViewId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled view is reused as it is. The text and image are set every time, so it
			// never keeps the previous item's content.
			if (convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);
			DefaultElementDTO e = listData.get(position);
			((TextView) convertView.findViewById(maingridviewitem_text_view_id)).setText(e.text);
			((ImageView) convertView.findViewById(maingridviewitem_image_view_id)).setImageDrawable(e.image);
			return convertView;
		}
	}
}
