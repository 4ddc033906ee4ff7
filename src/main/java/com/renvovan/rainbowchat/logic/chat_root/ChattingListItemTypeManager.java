/*
 * Maps a message type and direction to a list view type index, so a row is reused only for another
 * row with the same layout.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.widget.Adapter;

/**
 * 聊天列表的item view类型管理：每种消息类型的收、发两个方向各是一种view类型，
 * 与AbstractChattingListAdapterExt.inflateChattingListItemView选用的布局一一对应。
 */
public class ChattingListItemTypeManager
{
	/** 有布局的消息类型（见AbstractChattingListAdapterExt） */
	private static final int[] MSG_TYPES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 66, 68, 77, 78, 90};

	private static ChattingListItemTypeManager instance = null;

	public static ChattingListItemTypeManager getInstance()
	{
		if(instance == null)
			instance = new ChattingListItemTypeManager();
		return instance;
	}

	/**
	 * @return 0..getViewTypeCount()-1，没有布局的消息类型返回IGNORE_ITEM_VIEW_TYPE（不复用）
	 */
	public int getItemViewType(int msgType, boolean outgoing)
	{
		for(int i = 0; i < MSG_TYPES.length; i++)
		{
			// Index i gives 2i for incoming and 2i+1 for outgoing. For example, type 66 sits at
			// index 11, so it gets 22 incoming and 23 outgoing; the 16 types give 32 view types in
			// all.
			if(MSG_TYPES[i] == msgType)
				return i * 2 + (outgoing ? 1 : 0);
		}
		return Adapter.IGNORE_ITEM_VIEW_TYPE;
	}

	public int getViewTypeCount()
	{
		return MSG_TYPES.length * 2;
	}
}
