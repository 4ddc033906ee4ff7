/*
 * Builds the entries for the group chat's bottom "more" panel. Each entry joins the action object
 * that createChatFunctionsAction returns for one of the integer action IDs with a label and a
 * selector drawable. The constructor only hands the activity and the frame layout to the base
 * class, which supplies parentActivity to createChatFunctionsData. isForBBS answers false here,
 * and a subclass can override it.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

import java.util.ArrayList;

public abstract class GroupChattingMoreUIWrapperX extends AbstractMoreUIWrapper
{
	/** “底部”扩展功能栏里的“功能图标和名称”自定义的动作ID：照片 */
	public static final int MORE_ACTION_ID_IMAGE = 1;
	/** “底部”扩展功能栏里的“功能图标和名称”自定义的动作ID：拍照 */
	public static final int MORE_ACTION_ID_PHOTO = 2;
	/** “底部”扩展功能栏里的“功能图标和名称”自定义的动作ID：大文件 */
	public static final int MORE_ACTION_ID_FILE = 3;
	/** “底部”扩展功能栏里的“功能图标和名称”自定义的动作ID：短视频 */
	public static final int MORE_ACTION_ID_SHORTVIDEO = 4;
	/** “底部”扩展功能栏里的“功能图标和名称”自定义的动作ID：名片 */
	public static final int MORE_ACTION_ID_CONTACT = 5;
	/** “底部”扩展功能栏里的“功能图标和名称”自定义的动作ID：位置 */
	public static final int MORE_ACTION_ID_LOCATION = 6;

	public GroupChattingMoreUIWrapperX(Activity _activity, FrameLayout _bottomExtendLayer)
	{
		super(_activity, _bottomExtendLayer);
	}

	/**
	 * Default answer for this class; because the method is protected and not final, a subclass can
	 * return true instead.
	 */
	protected boolean isForBBS() {
		return false;
	}
	
	@Override
	protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
	{
		// Five entries are added in a fixed order: image, photo, file, short video, contact. Each
		// takes its action ID from the constants above, so entry k (counting from 1) carries
		// action ID k; for example, the third entry is the large-file action with ID 3.
		ArrayList<SimpleGridView.DefaultElementDTO> res = new ArrayList<SimpleGridView.DefaultElementDTO>();
		
		res.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, GroupChattingMoreUIWrapperX.MORE_ACTION_ID_IMAGE), "照片" , parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
		res.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, GroupChattingMoreUIWrapperX.MORE_ACTION_ID_PHOTO), "拍照" , parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));
		res.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, GroupChattingMoreUIWrapperX.MORE_ACTION_ID_FILE), "大文件" , parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));
		res.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, GroupChattingMoreUIWrapperX.MORE_ACTION_ID_SHORTVIDEO), "短视频" , parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));
		res.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, GroupChattingMoreUIWrapperX.MORE_ACTION_ID_CONTACT), "名片" , parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)));
		
		return res;
	}
	
}
