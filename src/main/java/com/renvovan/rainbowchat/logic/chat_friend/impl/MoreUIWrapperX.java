/*
 * Builds the grid entries for the chat "more" panel. The constructor caches localized menu labels
 * into static fields. createChatFunctionsData, a hook of AbstractMoreUIWrapper, turns a fixed set
 * of action IDs into grid elements. Each element pairs the action object that
 * createChatFunctionsAction returns for its ID with a label and a selector drawable. What a click
 * then does is left to subclasses of this abstract class.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

import java.util.ArrayList;

/**
 * 加号图标按钮点击后显示的“更多菜单”布局封装类。
 *
 * <p>
 * 更多菜单里的单击事件，本类只是统一了一下UI布局，至于具体点击后
 * 的处理，需由各自应用业务实现哦！
 *
 */
public abstract class MoreUIWrapperX extends AbstractMoreUIWrapper
{
	/**
	 * Numeric action IDs, one per menu function, handed to createChatFunctionsAction so that the
	 * action built for a grid entry knows which function it stands for.
	 */
	public final static int MORE_ACTION_ID_IMAGE = 1;
	public final static int MORE_ACTION_ID_PHOTO = 2;
	public final static int MORE_ACTION_ID_LOCATION = 3;
	public final static int MORE_ACTION_ID_CONTACT = 4;
	public final static int MORE_ACTION_ID_REALTIME_VOICE_CHAT = 5;
	public final static int MORE_ACTION_ID_REALTIME_VIDEO_CHAT = 6;
	public final static int MORE_ACTION_ID_GIFT = 7;
	public final static int MORE_ACTION_ID_FILE = 8;
	public final static int MORE_ACTION_ID_SHORTVIDEO = 9;

	/**
	 * These are static, so every instance shares them. Each construction overwrites them with
	 * strings from that Activity's resources, and they stay null until the first instance is
	 * built.
	 */
	public static String chat_menu_photo;
	public static String chat_menu_picture;
	public static String chat_menu_address;
	public static String chat_menu_card;
	public static String chat_menu_voice;
	public static String chat_menu_video;
	public static String chat_menu_file;
	public static String chat_menu_coupon;


	
	/**
	 * 更多菜单的构造方法。
	 * <p>
	 * 此类用于显示更多菜单的UI，而具体的单击事件则由外层调用方来实现。
	 * 
	 * @param context 上下文对象
	 * @param layMoreInChatFrame 更多菜单将显示在的界面布局
	 */
	public MoreUIWrapperX(Activity context, final FrameLayout layMoreInChatFrame)
	{
		// The labels are read only after the parent constructor returns, so they reflect the
		// resources of the Activity passed to this construction.
		super(context, layMoreInChatFrame);
		chat_menu_photo = context.getString(R.string.chat_menu_photo);
		chat_menu_picture = context.getString(R.string.chat_menu_picture);
		chat_menu_address = context.getString(R.string.chat_menu_address);
		chat_menu_card = context.getString(R.string.chat_menu_card);
		chat_menu_voice = context.getString(R.string.chat_menu_voice);
		chat_menu_video = context.getString(R.string.chat_menu_video);
		chat_menu_file = context.getString(R.string.chat_menu_file);
		chat_menu_coupon = context.getString(R.string.chat_menu_coupon);
	}

	/**
	 * 功能描述：重写方法，构建“聊天更多功能”面板的数据。
	 */
	@Override
	protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
	{
		// Grid order follows add order: card, file, short video, then gift, giving four elements.
		// The labels are read from resources here rather than from the static fields.
		ArrayList<SimpleGridView.DefaultElementDTO> ret = new ArrayList<SimpleGridView.DefaultElementDTO>();

		//ELEMENT1-0：推荐名片
		ret.add(new SimpleGridView.DefaultElementDTO(
				this.createChatFunctionsAction(this.parentActivity, MORE_ACTION_ID_CONTACT),
				parentActivity.getString(R.string.chat_menu_card),
				parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)));


		//ELEMENT1-1：发送文件
		ret.add(new SimpleGridView.DefaultElementDTO(
				this.createChatFunctionsAction(this.parentActivity, MORE_ACTION_ID_FILE),
				parentActivity.getString(R.string.chat_menu_file),
				parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));

		//ELEMENT1-6：小视频
		ret.add(new SimpleGridView.DefaultElementDTO(
				this.createChatFunctionsAction(this.parentActivity, MORE_ACTION_ID_SHORTVIDEO),
				parentActivity.getString(R.string.shortvideo),
				parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));


		//ELEMENT1-2：消费红包
		ret.add(new SimpleGridView.DefaultElementDTO(
				this.createChatFunctionsAction(this.parentActivity, MORE_ACTION_ID_GIFT),
				parentActivity.getString(R.string.chat_menu_coupon),
				parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_gift_selector)));

		return ret;
	}
}
