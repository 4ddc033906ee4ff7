// Stand-in for com.next.easynavigation.view.EasyNavigationBar (JitPack only). NavigationActivity
// only declares a field of this type and returns it; it builds its tabs with BottomNavigationView.
package com.next.easynavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EasyNavigationBar extends LinearLayout
{
	public EasyNavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
