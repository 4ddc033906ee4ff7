/*
 * Registers each activity in AppManager's activity stack for as long as it lives, and turns on
 * dark status-bar text when it is created.
 */
package com.selsatec.android.widget;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selsatec.android.AppManager;

/**
 * The base of every activity: it keeps itself in {@link AppManager}'s stack while it exists, and
 * asks for dark status-bar text (light screens).
 */
public class BaseActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity is added after super.onCreate and removed before super.onDestroy, so the
		// stack holds it only while it is set up.
		AppManager.getAppManager().addActivity(this);
		configStatusBarTextColorDark();
	}

	@Override
	protected void onDestroy()
	{
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Shows the status bar's text and icons dark. Screens with a dark top override it.
	 */
	protected void configStatusBarTextColorDark()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			View decor = getWindow().getDecorView();
			// The OR keeps the flags already set; this flag needs API 23, hence the version check.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
