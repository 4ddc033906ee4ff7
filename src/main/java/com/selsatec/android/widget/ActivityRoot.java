/*
 * Extends BaseActivity with an optional custom title bar, looked up by id on each use, and copies
 * the window title into it. It can also turn Back into sending the task to the background.
 */
package com.selsatec.android.widget;

/**
 * The base of the app's screens. A screen with a {@link CustomeTitleBar} sets
 * customeTitleBarResId to its id; the title bar then shows the screen's title (setTitle).
 */
public class ActivityRoot extends BaseActivity
{
	/** the id of the screen's CustomeTitleBar, or -1 when it has none */
	protected int customeTitleBarResId = -1;
	/** true sends the app to the background on Back instead of closing this screen */
	protected boolean goHomeOnBackPressed = false;

	public CustomeTitleBar getCustomeTitleBar()
	{
		// The bar is looked up each time rather than stored, so this returns null before the
		// layout holding the bar is set.
		return customeTitleBarResId == -1 ? null : (CustomeTitleBar) findViewById(customeTitleBarResId);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		CustomeTitleBar bar = getCustomeTitleBar();
		if (bar != null)
			bar.getTitleView().setText(title);
	}

	@Override
	public void onBackPressed()
	{
		// true moves the whole task back, so this screen stays alive.
		if (goHomeOnBackPressed)
			moveTaskToBack(true);
		else
			super.onBackPressed();
	}

	/** the string resource resId */
	public String $$(int resId)
	{
		return getString(resId);
	}
}
