/*
 * Gift pager for asking the chat friend for a gift. It reuses the paging of GiftsPagerForRoot,
 * supplies its own grid layout and item view, and on a tap sends a request message for the chosen
 * gift. The parent's refreshUI builds the pages by calling createGridViewObj once per page. Each
 * grid draws its items through ListAdapterImpl, which shows a gift's name, its image and a hint
 * text. When the asynchronous send calls back through the Observer, faceSendOver runs, and the
 * parent leaves that hook empty.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * <p>
 * 向对方索要礼物的礼物库适配器。
 */
public class GiftsPagerForGet extends GiftsPagerForRoot {
    /**
     * Uses the shared simple view pager layout, its bottom indicator area and its view pager id.
     * The parent keeps the friend UID for the later send call.
     */
    public GiftsPagerForGet(Activity parentActivity, String parentFriendUID) {
        super(parentActivity, parentFriendUID, R.layout.widget_simple_viewpager, R.id.widget_simple_viewpager_layoutBottom, R.id.widget_simple_viewpager_viewPager);
    }

    @Override
    protected SimpleGridView createGridViewObj(Activity activity, ArrayList<SimpleGridView.DefaultElementDTO> data) {
        // An anonymous subclass, so that this grid builds ListAdapterImpl instead of the default
        // adapter and each item can fill the extra hint view.
        SimpleGridView sgv = new SimpleGridView(activity, R.layout.chatting_gift_forget_gridview, R.id.chatting_gift_forget_gridview_id, R.layout.chatting_gift_forget_gridview_item, R.id.chatting_gift_forget_gridview_item_nameView, R.id.chatting_gift_forget_gridview_item_imageView, data) {

            @Override
            protected DefaultListAdapter createListAdapter(Activity context, int mainGridViewItemResId, int mainGridViewItemTextViewId, int mainGridViewItem$ImageViewId, ArrayList<DefaultElementDTO> listData) {
                ListAdapterImpl listAdapter = new ListAdapterImpl(context, mainGridViewItemResId, mainGridViewItemTextViewId, mainGridViewItem$ImageViewId);
                // The adapter receives only this page's slice of elements, so its positions index
                // into at most eight items, the page size that refreshUI passes.
                listAdapter.setListData(listData);
                return listAdapter;
            }
        };
        return sgv;
    }
    @Override
    protected void fireAction(Gift gift) {
        // 用户点击了礼物实体时的（对方）回调事件
        MessageHelper.sendGift$For$GetMessageAsync(parentActivity, parentFriendUID, gift.getGift_ident(), new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                // 礼物发送完成后的页面展示
                faceSendOver(gift);
            }
        });
    }


    private class ListAdapterImpl extends SimpleGridView.DefaultListAdapter {
        public ListAdapterImpl(Activity context, int mainGridViewItemResId, int mainGridViewItemTextViewId,
                               int mainGridViewItem$ImageViewId) {
            super(context, mainGridViewItemResId, mainGridViewItemTextViewId, mainGridViewItem$ImageViewId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isCreateNewView = false;

            // A null convertView means no recycled item is available, so a new one is inflated.
            // Otherwise the recycled view is reused and only its texts and image are reset.
            if (convertView == null) {
                isCreateNewView = true;
            }
            // Casts the element's ident object to Gift, which assumes every element on this page
            // was built around a Gift.
            Gift dto = (Gift) ((SimpleGridView.DefaultElementDTO) listData.get(position)).get__ident__();
            if (isCreateNewView) {
                // Inflated with a null parent, so the layout_* attributes on the item's root are
                // not applied against the grid.
                convertView = layoutInflater.inflate(itemResId, null);
            }

            TextView textView = (TextView) convertView.findViewById(maingridviewitem_text_view_id);
            ImageView imageView = (ImageView) convertView.findViewById(maingridviewitem_image_view_id);
            TextView hintTextView = (TextView) convertView.findViewById(R.id.chatting_gift_forget_gridview_item_hintView);

            textView.setText(dto.getGift_name());
            GiftsMeta.showGiftDrawable(context, imageView, dto.getRes_drawable_id());

            // Joins the Ask_for_gifts string resource and the gift name directly, with no
            // separator added between them.
            hintTextView.setText(context.getText(R.string.Ask_for_gifts) + dto.getGift_name());

            return convertView;
        }
    }
}
