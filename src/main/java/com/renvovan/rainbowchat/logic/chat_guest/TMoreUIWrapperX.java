/*
 * Builds the button list for the chat screen's "more" panel. Each grid element pairs an action, a
 * label and a selector drawable. The action is created by passing the parent activity and one of
 * the ids below to createChatFunctionsAction. The class is abstract and only supplies the panel's
 * data.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

import java.util.ArrayList;

/**
 * 聊天界面“更多”功能面板的扩展封装，用于显示“照片”、“拍照”、“大文件”、“短视频”、“名片”、“位置”
 * 这些额外的功能按钮。
 **/
public abstract class TMoreUIWrapperX extends AbstractMoreUIWrapper
{ 
	/**
	 * The ids run from 1 to 6 and are all distinct, so the action built for each button carries
	 * its own id; a new button needs an unused id.
	 */
	public final static int MORE_ACTION_ID_IMAGE = 1;					// “更多”面板上“照片”按钮被点击后的扩展动作代号
	public final static int MORE_ACTION_ID_PHOTO = 2;					// “更多”面板上“拍照”按钮被点击后的扩展动作代号
	public final static int MORE_ACTION_ID_FILE = 3;					// “更多”面板上“文件”按钮被点击后的扩展动作代号
	public final static int MORE_ACTION_ID_SHORTVIDEO = 4;				// “更多”面板上“短视频”按钮被点击后的扩展动作代号
	public final static int MORE_ACTION_ID_CONTACT= 5;					// “更多”面板上“名片”按钮被点击后的扩展动作代号
	public final static int MORE_ACTION_ID_LOCATION= 6;					// “更多”面板上“位置”按钮被点击后的扩展动作代号

	public TMoreUIWrapperX(Activity parentActivity, FrameLayout moreLayout)
	{
		// The base class keeps the host activity; the parentActivity used below to fetch labels'
		// drawables and build actions is that inherited field.
		super(parentActivity, moreLayout);
	}

	@Override
	protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
	{
		// Items are appended in a fixed order (photo, camera, file, short video, contact card,
		// location), and this list order is the order the grid receives them.
		ArrayList<SimpleGridView.DefaultElementDTO> items = new ArrayList<SimpleGridView.DefaultElementDTO>();
		items.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE), "照片", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
		items.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO), "拍照", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));
		items.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE), "大文件", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));
		items.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO), "短视频", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_video_selector)));
		items.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_CONTACT), "名片", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)));
		items.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_LOCATION), "位置", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));
		return items;
	}
}
