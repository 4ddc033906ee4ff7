/*
 * Wraps PopupWindow so callers pass a layout id and a size; the layout is inflated without a
 * parent, and the true constructor flag makes the popup focusable.
 */
package com.renvovan.widget.barcoderscanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * A pop-up of the scanner screen: the layout it is given, closed by a tap outside it.
 */
public class CommonPopupWindow extends PopupWindow
{
	public CommonPopupWindow(Context context, int layoutResId, int width, int height)
	{
		super(LayoutInflater.from(context).inflate(layoutResId, null), width, height, true);
		setOutsideTouchable(true);
	}
}
