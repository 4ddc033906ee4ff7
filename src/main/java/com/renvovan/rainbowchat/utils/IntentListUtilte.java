/*
 * Collects an ordered list of titled entries, each stored as a two-element array of title and
 * listener; chained calls append in call order, and section headers carry a null listener.
 */
package com.renvovan.rainbowchat.utils;

import android.view.View;

import java.util.ArrayList;

/**
 * 一组带标题的操作项和分组标题（链式添加）.
 */
public class IntentListUtilte
{
	/** 每项为{标题, 点击动作}，分组标题的点击动作为null */
	private final ArrayList<Object[]> items = new ArrayList<Object[]>();

	public IntentListUtilte addClick(String title, View.OnClickListener listener)
	{
		items.add(new Object[]{title, listener});
		return this;
	}

	public IntentListUtilte addSection(String title)
	{
		items.add(new Object[]{title, null});
		return this;
	}
}
