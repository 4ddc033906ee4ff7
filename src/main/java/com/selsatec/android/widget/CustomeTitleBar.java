/*
 * Inflates the title bar's layout into itself and hands out its buttons and title, so each screen
 * sets their text, listeners and visibility. The back button is wired here to close the hosting
 * activity; every other control is left for the screen to set up.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * A screen's title bar: a back button (closes the screen), a left button, the title, and on the
 * right a button and the add, search and secret image buttons. Only the back button and the
 * title show at first.
 */
public class CustomeTitleBar extends LinearLayout
{
	private final View backBtn;
	private final Button leftGeneralBtn, rightGeneralBtn;
	private final TextView titleView;
	private final ImageView addBtn, searchBtn, secretBtn;

	public CustomeTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// attachToRoot is true, so the layout's views become children of this bar and the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
		backBtn = findViewById(R.id.widget_title_left_backBtn);
		leftGeneralBtn = (Button) findViewById(R.id.widget_title_left_generalBtn);
		titleView = (TextView) findViewById(R.id.widget_title_textView);
		rightGeneralBtn = (Button) findViewById(R.id.widget_title_right_generalBtn);
		addBtn = (ImageView) findViewById(R.id.widget_title_right_addBtn);
		searchBtn = (ImageView) findViewById(R.id.widget_title_right_searchBtn);
		secretBtn = (ImageView) findViewById(R.id.widget_title_right_secretBtn);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The bar closes the screen only when its context is itself an Activity; with any
				// other context the tap does nothing.
				if (getContext() instanceof Activity)
					((Activity) getContext()).finish();
			}
		});
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public void setLeftBackButtonVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so the hidden button gives up its space.
		backBtn.setVisibility(visible ? VISIBLE : GONE);
	}

	public Button getLeftGeneralButton()
	{
		return leftGeneralBtn;
	}

	/**
	 * Screens set this button's text, listener and visibility directly; no setter in this class
	 * changes it.
	 */
	public Button getRightGeneralButton()
	{
		return rightGeneralBtn;
	}

	/** shows or hides the right image button (getwidget_title_right_addBtn) */
	public void setRightGeneralVisible(boolean visible)
	{
		addBtn.setVisibility(visible ? VISIBLE : GONE);
	}

	public ImageView getwidget_title_right_addBtn()
	{
		return addBtn;
	}

	public ImageView getwidget_title_right_searchBtn()
	{
		return searchBtn;
	}

	public ImageView getWidget_title_right_secretBtn()
	{
		return secretBtn;
	}

	public void setWidget_title_right_secretBtnVisible(boolean visible)
	{
		secretBtn.setVisibility(visible ? VISIBLE : GONE);
	}
}
