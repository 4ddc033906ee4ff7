// Stand-in for com.noober.floatmenu.FloatMenu (com.github.JavaNoober:FloatMenu, JitPack only): a
// popup menu of MenuItems shown under an anchor view or at a touch point; a click on an item
// closes it and reports the item's position.
package com.noober.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class FloatMenu extends PopupWindow
{
	private final Context context;
	private final View anchor;
	private final LinearLayout menuLayout;
	private OnItemClickListener onItemClickListener;

	/** A menu shown at a point with show(Point); the context is the activity. */
	public FloatMenu(Context context)
	{
		this(context, null);
	}

	/** A menu shown under the anchor with show(). */
	public FloatMenu(Context context, View anchor)
	{
		super(context);
		this.context = context;
		this.anchor = anchor;
		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(menuLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void items(List<MenuItem> items)
	{
		menuLayout.removeAllViews();
		int pad = dp(12);
		for (int i = 0; i < items.size(); i++)
		{
			final int position = i;
			MenuItem item = items.get(i);
			TextView row = new TextView(context);
			row.setText(item.getItem());
			row.setTextColor(Color.DKGRAY);
			row.setTextSize(15);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad + pad, pad, pad + pad, pad);
			row.setCompoundDrawablesWithIntrinsicBounds(item.getItemResId(), 0, 0, 0);
			row.setCompoundDrawablePadding(pad);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (onItemClickListener != null)
						onItemClickListener.onClick(v, position);
				}
			});
			menuLayout.addView(row);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.onItemClickListener = listener;
	}

	public void show()
	{
		showAsDropDown(anchor);
	}

	/** Shows the menu with its top left corner at the point (screen coordinates). */
	public void show(Point point)
	{
		View parent = anchor != null ? anchor.getRootView() : ((Activity) context).getWindow().getDecorView();
		showAtLocation(parent, Gravity.TOP | Gravity.START, point.x, point.y);
	}

	private int dp(int value)
	{
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	public interface OnItemClickListener
	{
		void onClick(View v, int position);
	}
}
