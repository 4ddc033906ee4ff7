// Stand-in for com.noober.floatmenu.MenuItem (com.github.JavaNoober:FloatMenu, JitPack only): one
// entry of a FloatMenu, its text, optional icon and the caller's action id.
package com.noober.floatmenu;

public class MenuItem
{
	private String item;
	private int itemResId;
	private int itemActionId;

	public String getItem()
	{
		return item;
	}

	public MenuItem setItem(String item)
	{
		this.item = item;
		return this;
	}

	/** The icon drawable; 0 for none. */
	public int getItemResId()
	{
		return itemResId;
	}

	public MenuItem setItemResId(int itemResId)
	{
		this.itemResId = itemResId;
		return this;
	}

	public int getItemActionId()
	{
		return itemActionId;
	}

	public MenuItem setItemActionId(int itemActionId)
	{
		this.itemActionId = itemActionId;
		return this;
	}
}
