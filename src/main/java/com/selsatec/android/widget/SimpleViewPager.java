/*
 * Inflates a layout the caller supplies, holding a ViewPager and a bottom container. putDatas
 * gives the pager a PagerAdapter over a fixed list of page views and puts the indicators in the
 * bottom container. Both putDatas and the page-change listener call selectIndicator, so only the
 * indicator at the current position is selected.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages of views that swipe sideways, with one indicator per page in a bottom layout; the
 * indicator of the page shown is selected. The main layout holds the androidx ViewPager and the
 * bottom ViewGroup.
 */
public class SimpleViewPager extends LinearLayout
{
	private final ViewPager viewPager;
	private final ViewGroup layoutBottom;
	/**
	 * The list is empty until putDatas, so a page change before then selects nothing.
	 */
	private ArrayList<PaggerIndicator> indicators = new ArrayList<PaggerIndicator>();

	public SimpleViewPager(Activity context, int mainResId, int layoutBottomResId, int viewPagerResId)
	{
		super(context);
		LayoutInflater.from(context).inflate(mainResId, this, true);
		viewPager = (ViewPager) findViewById(viewPagerResId);
		layoutBottom = (ViewGroup) findViewById(layoutBottomResId);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectIndicator(position);
			}
		});
	}

	/**
	 * Shows the pages and their indicators (the indicators are Views), at the first page.
	 */
	public void putDatas(final ArrayList<View> views, ArrayList<PaggerIndicator> indicators)
	{
		this.indicators = indicators;
		layoutBottom.removeAllViews();
		for (PaggerIndicator pi : indicators)
			layoutBottom.addView((View) pi);
		viewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// The page view itself is the key object. isViewFromObject compares it by
				// identity, and destroyItem removes it.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		});
		// Marks the first indicator now instead of waiting for a page change.
		selectIndicator(0);
	}

	private void selectIndicator(int position)
	{
		for (int i = 0; i < indicators.size(); i++)
			indicators.get(i).setIndicatorSelected(i == position);
	}

	/** A page indicator (a View). */
	public interface PaggerIndicator
	{
		void setIndicatorSelected(boolean selected);
	}

	/** A page indicator drawn by an ImageView; subclasses set its image when selected or not. */
	public static abstract class DefaultPaggerIndicatorImageView extends ImageView implements PaggerIndicator
	{
		public DefaultPaggerIndicatorImageView(Context context)
		{
			super(context);
		}
	}
}
