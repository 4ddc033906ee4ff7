/*
 * Plain holder for the child views and click listeners of one chat list row. It is filled once
 * when the row is created, so later binds skip the view lookups. Which fields are set depends on
 * the layout used for the row's message type.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

/**
 * 聊天消息列表中一行的View缓存（由AbstractChattingListAdapter在创建行时填充）。
 * 字段为null表示该行的布局中没有这个view。
 */
public class ChattingListViewHolder
{
	/** 创建本行时的消息类型 */
	public int isComMsg;
	public TextView mvSendTime_v2020;
	public ViewGroup mvContentMainLayout;
	/** 消息内容：文本类为TextView，图片、礼物为ImageView */
	public View mvContent;
	public ImageView mvChatSendFaild;
	public ImageView mvUserHead;
	public TextView mvUserName;
	public CheckBox mMultipleCheckBox;
	public TextView relay_name;
	public TextView relay_content;
	public CountdownView mCvCountdownView;
	public TextView mvUserReadTime;
	public ImageView mvFriendIsRead;

	public View evSendstatusSencondaryLayout;
	public TextView evSendstatusSencondaryHintView;
	public ImageView evContent_playStatus;
	public ImageView evGiftRotateEfectView;
	public TextView evDialogueForGiftView;
	public TextView evPriceForSendView;
	public ImageView ev_chatcontent_fileicon_forFile;
	public TextView ev_chatcontent_filesize_forFile;
	public ImageView ev_chatcontent_previewimg_forShorVideo;
	public ImageView ev_chatcontent_headicon_forContact;
	public TextView ev_chatcontent_desc_forContact;
	public ImageView ev_chatcontent_previewimg_forLocation;
	public TextView ev_chatcontent_desc_forLocation;
	public ProgressBar evProgressBar;

	/**
	 * The three listeners are stored next to the views, and this class never sets them itself.
	 */
	public View.OnClickListener contentOnClickListener;
	public View.OnClickListener headIconOnClickListener;
	public View.OnClickListener sendFialedOnClickListener;
}
