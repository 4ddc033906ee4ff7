/*
 * Configures a bottom navigation view so every item always shows its label and items do not shift
 * sideways on selection.
 */
package com.renvovan.rainbowchat.utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper
{
	/** 关闭底部导航的"位移"效果：所有项等宽并一直显示文字 */
	public static void disableShiftMode(BottomNavigationView view)
	{
		view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		view.setItemHorizontalTranslationEnabled(false);
	}
}
