/*
 * Supplies the secret chat's extra-functions grid with two entries, image picking and photo
 * taking, and builds each entry's action through the inherited createChatFunctionsAction. The
 * class declares nine action ID constants, but the grid built here uses only the first two. The
 * constructor fills two of the static label strings from resources; the other static labels are
 * never assigned in this class.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.provider;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 聊天更多菜单选项
 * </pre>
 */

public abstract class SecretMoreUIWrapperX extends AbstractMoreUIWrapper {

    /**
     * 图片
     */
    public static final int MORE_ACTION_ID_IMAGE = 1;
    /**
     * 拍照
     */
    public static final int MORE_ACTION_ID_PHOTO = 2;
    /**
     * 位置
     */
    public static final int MORE_ACTION_ID_LOCATION = 3;
    /**
     * 名片
     */
    public static final int MORE_ACTION_ID_CONTACT = 4;
    /**
     * 实时语音
     */
    public static final int MORE_ACTION_ID_REALTIME_VOICE_CHAT = 5;
    /**
     * 实时视频
     */
    public static final int MORE_ACTION_ID_REALTIME_VIDEO_CHAT = 6;
    /**
     * 礼物
     */
    public static final int MORE_ACTION_ID_GIFT = 7;
    /**
     * 文件
     */
    public static final int MORE_ACTION_ID_FILE = 8;
    /**
     * 小视频
     */
    public static final int MORE_ACTION_ID_SHORTVIDEO = 9;

    public static String chat_menu_picture;
    public static String chat_menu_photo;
    public static String chat_menu_card;
    public static String chat_menu_address;
    public static String chat_menu_voice;
    public static String chat_menu_video;
    public static String chat_menu_coupon;
    public static String chat_menu_file;

    public SecretMoreUIWrapperX(Activity parentActivity, FrameLayout emoLayoutView) {
        super(parentActivity, emoLayoutView);
        // Static fields are shared by every instance, so each construction overwrites them with
        // strings from the current activity.
        chat_menu_photo = parentActivity.getString(R.string.chat_menu_photo);
        chat_menu_picture = parentActivity.getString(R.string.chat_menu_picture);
    }

    @Override
    protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
    {
        // List order sets grid order: image first, then photo.
        ArrayList<SimpleGridView.DefaultElementDTO> data = new ArrayList<SimpleGridView.DefaultElementDTO>();
        // The image action is labelled with the chat_menu_photo string and the photo action with
        // chat_menu_picture; both labels are read with getString on each call, not taken from the
        // static fields.
        data.add(new SimpleGridView.DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE),
                parentActivity.getString(R.string.chat_menu_photo),
                parentActivity.getResources().getDrawable( R.drawable.chat_plus_func_image_selector)));

        data.add(new SimpleGridView.DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO),
                parentActivity.getString(R.string.chat_menu_picture),
                parentActivity.getResources().getDrawable( R.drawable.chat_plus_func_photo_selector)));


        return data;
    }
}
