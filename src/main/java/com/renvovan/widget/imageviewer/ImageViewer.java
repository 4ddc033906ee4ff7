/*
 * Builder-style viewer: load captures the list, the chained setters record options, and start
 * builds a full-screen Dialog with a ViewPager on black and an optional "n/total" counter at the
 * top. The pager creates each page on demand and hands it to the ImageLoader together with a
 * spinner and text view; tapping an image dismisses the dialog. imageLoader must be set before
 * start, because instantiateItem calls it without a check.
 */
package com.renvovan.widget.imageviewer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvovan.widget.imageviewer.loader.ImageLoader;

import java.util.List;

/**
 * 全屏图片查看器：左右滑动浏览一组图片，每张由指定的ImageLoader加载.
 * <pre>ImageViewer.load(list, activity).selection(i).indicator(true).imageLoader(l).theme(t).start(activity, view);</pre>
 */
public class ImageViewer
{
	private List<?> images;
	private int selection = 0;
	private boolean showIndicator = false;
	private ImageLoader imageLoader;
	/**
	 * Dialog theme resource id; 0 uses the platform's default dialog theme.
	 */
	private int theme = 0;
	/** 翻页方向（只支持横向翻页） */
	private int orientation = 0;

	private ImageViewer(List<?> images)
	{
		this.images = images;
	}

	/**
	 * Keeps the given list itself; nothing is copied.
	 */
	public static ImageViewer load(List<?> images, Activity activity)
	{
		return new ImageViewer(images);
	}

	/**
	 * Negative positions clamp to 0, so -3 becomes 0.
	 */
	public ImageViewer selection(int selection) { this.selection = Math.max(0, selection); return this; }
	public ImageViewer indicator(boolean show) { this.showIndicator = show; return this; }
	public ImageViewer imageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; return this; }
	public ImageViewer theme(int theme) { this.theme = theme; return this; }
	public ImageViewer orientation(int orientation) { this.orientation = orientation; return this; }

	/**
	 * @param clickedView 被点击的view（查看器从它所在的界面打开）
	 */
	public Dialog start(final Activity activity, View clickedView)
	{
		// Declared final so the click listeners on pages built later can dismiss it.
		final Dialog dialog = new Dialog(activity, theme);
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(Color.BLACK);
		final TextView indicatorView = new TextView(activity);
		indicatorView.setTextColor(Color.WHITE);
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() { return images.size(); }
			@Override
			public boolean isViewFromObject(View view, Object object) { return view == object; }
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				FrameLayout page = new FrameLayout(activity);
				ImageView iv = new ImageView(activity);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { dialog.dismiss(); }
				});
				ProgressBar pb = new ProgressBar(activity);
				TextView loading = new TextView(activity);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the image fills the page, the
				// spinner is centred, and the text sits at the bottom.
				page.addView(iv, new FrameLayout.LayoutParams(-1, -1));
				page.addView(pb, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
				page.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				// The loader gets the image view, spinner, text view and the raw list element,
				// plus a dark gray and a gray ColorDrawable.
				imageLoader.loadImage(activity, iv, pb, loading, images.get(position)
						, new ColorDrawable(Color.DKGRAY), new ColorDrawable(Color.GRAY));
				// The page must be both added and returned, because isViewFromObject matches pages
				// by identity.
				container.addView(page);
				return page;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) { indicatorView.setText((position + 1) + "/" + images.size()); }
		});
		pager.setCurrentItem(selection);
		// setCurrentItem does not fire onPageSelected when selection is already the current page,
		// so the counter is also set by hand.
		indicatorView.setText((selection + 1) + "/" + images.size());
		// GONE rather than INVISIBLE, so a hidden counter takes no space.
		indicatorView.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
		root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
		root.addView(indicatorView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		dialog.setContentView(root);
		dialog.show();
		// Returned so the caller can dismiss the viewer itself.
		return dialog;
	}
}
