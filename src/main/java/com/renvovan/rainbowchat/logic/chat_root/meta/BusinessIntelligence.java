/*
 * Snapshot of the device brand, model, OS release, screen size and default locale, taken when the
 * object is built. The getters only return these stored values.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 登陆时随登陆信息提交的当前设备信息（用fastjson经getter序列化）.
 */
public class BusinessIntelligence
{
	private String brand = Build.BRAND;
	private String model = Build.MODEL;
	private String osVersion = Build.VERSION.RELEASE;
	private String screen;
	private String language = Locale.getDefault().toString();

	public BusinessIntelligence(Activity activity)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Gives pixel width then height, such as 1080x2340. The values follow the display
		// orientation at construction time.
		screen = dm.widthPixels + "x" + dm.heightPixels;
	}

	public String getBrand() { return brand; }
	public String getModel() { return model; }
	public String getOsVersion() { return osVersion; }
	public String getScreen() { return screen; }
	public String getLanguage() { return language; }
}
