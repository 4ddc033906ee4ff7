package com.selsatec.android.widget;

/**
 * Something to do when an item or button is used.
 */
public interface Action
{
	/** @param obj the data of the item used */
	void actionPerformed(Object obj);
}
