/*
 * Base pager that lays out a gift library as pages of grids with dot indicators, leaving the grid
 * view and the tap response to subclasses. refreshUI turns the GiftsMeta map into grid elements
 * and splits them into pages of eight. It also builds one indicator per page and hands both lists
 * to the SimpleViewPager through putDatas. Each element carries an action that passes a tapped
 * Gift to fireAction, and faceSendOver is an empty hook that subclasses may override. The
 * constructor stores parentActivity and parentFriendUID for subclasses to use when they send.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.view.View;

import com.selsatec.android.widget.SimpleGridView;
import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.epc.common.util.MapNoHash;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;

import java.util.ArrayList;

/**
 * <p>
 * 礼物库适配器的根类，所有需要礼物库的实现都要求继承自该类。
 * 该类的主要功能就是力求用最小代码量实现礼物库页面。
 * 参看子类开发者可以发现，在子类中只要实现几个抽象方法就可以快速实现礼物库功能了。
 */
public abstract class GiftsPagerForRoot
        extends SimpleViewPager {

    /**
     * 当前的聊天好友UID。
     */
    protected String parentFriendUID = null;

    /**
     * 礼物库所在的根Activity。
     */
    protected Activity parentActivity = null;

    /**
     * The parent view pager is built from the layout ids first; the activity and the friend UID
     * are stored afterwards.
     */
    public GiftsPagerForRoot(Activity parentActivity, String parentFriendUID, int mainResId, int layoutBottomResId, int viewPagerResId) {
        super(parentActivity, mainResId, layoutBottomResId, viewPagerResId);
        this.parentActivity = parentActivity;
        this.parentFriendUID = parentFriendUID;
    }

    /**
     * The views and the indicators receive the same page size of 8, so the number of dots can stay
     * in step with the number of grid pages.
     */
    public void refreshUI(Activity context, GiftsMeta gifts) {
        // data list
        ArrayList<SimpleGridView.DefaultElementDTO> dataList = getListDatas(context, gifts);
        // view list
        ArrayList<View> viewList = getViews(context, dataList, 8);
        // pager indicators list
        ArrayList<PaggerIndicator> pintList = getPagerIndicators(context, dataList.size(), 8);

        putDatas(viewList, pintList);
    }

    /**
     * 将数据按每页pageSize个分页，每页生成一个表格视图。
     *
     * @param context
     * @param data
     * @return
     */
    protected ArrayList<View> getViews(Activity context, ArrayList<SimpleGridView.DefaultElementDTO> data, int pageSize) {
        ArrayList<View> result = new ArrayList<View>();

        ArrayList<SimpleGridView.DefaultElementDTO> listData = null;
        // Walks the items once. At every multiple of pageSize, any previous page is turned into a
        // grid and a new page list begins. With 20 items and pageSize 8, grids are built at index
        // 8 for items 0-7, at index 16 for items 8-15, and at index 19 for items 16-19. pageSize
        // must be positive, because index % 0 throws ArithmeticException.
        for (int index = 0; index < data.size(); index++) {
            if (index % pageSize == 0) {
                // listData is null only at index 0, so no empty grid is built before the first
                // page.
                if (listData != null) {
                    SimpleGridView sgv = createGridViewObj(context, listData);
                    result.add(sgv);
                }
                listData = new ArrayList<SimpleGridView.DefaultElementDTO>();
            }

            listData.add(data.get(index));

            // Closes the last, possibly partial, page. An empty data list never enters the loop
            // and yields no pages at all.
            if (index == (data.size() - 1)) {
                SimpleGridView sgv = createGridViewObj(context, listData);
                result.add(sgv);
            }
        }

        return result;
    }

    protected ArrayList<PaggerIndicator> getPagerIndicators(Activity context, int dataSize, int pageSize) {
        ArrayList<PaggerIndicator> indicators = new ArrayList<PaggerIndicator>();
        // The page count comes from CommonUtils.getLikePageNum, not from the grids built in
        // getViews, so both calls must use the same page size to stay in step.
        int pageCount = CommonUtils.getLikePageNum(dataSize, pageSize);
        for (int i = 0; i < pageCount; i++) {
            // 创建圆点指示器视图对象
            PaggerIndicator pi = new DefaultPaggerIndicatorImageView(context) {
                @Override
                public void setIndicatorSelected(boolean isSelected) {
                    if (isSelected) {
                        this.setImageResource(R.drawable.chatting_morefunc_pager_indicator_selected_icon);
                    } else {
                        this.setImageResource(R.drawable.chatting_morefunc_pager_indicator_unselected_icon);
                    }
                }
            };

            indicators.add(pi);
        }

        return indicators;
    }

    /**
     * 生成指定礼物数据后的所有礼物列表对象。
     *
     * @param activity
     * @param gifts
     * @return
     */
    protected ArrayList<SimpleGridView.DefaultElementDTO> getListDatas(Activity activity, GiftsMeta gifts) {
        ArrayList<SimpleGridView.DefaultElementDTO> result = new ArrayList<SimpleGridView.DefaultElementDTO>();

        MapNoHash<String, Gift> list = gifts.getGiftsData();
        // The order in which these keys come back sets the order in which gifts fill the pages.
        for (String key : list.keys()) {
            Gift gift = list.get(key);
            // Each element's action is bound to the Gift itself, so a tap can hand that exact Gift
            // to fireAction.
            result.add(new SimpleGridView.DefaultElementDTO(createAction(activity, gift), gift.getGift_name(), null));
        }
        return result;
    }

    protected SimpleGridView.DefaultItemAction createAction(final Activity activit, final Object dataObject) {
        return new SimpleGridView.DefaultItemAction(dataObject) {
            @Override
            public void actionPerformed(Object o) {
                // Objects that are not Gift instances, null included, are ignored, and fireAction
                // is not called for them.
                if (o != null && o instanceof Gift) {
                    Gift gift = (Gift) o;

                    fireAction(gift);
                }
            }
        };
    }

    /**
     * 子类创建自己的礼物表格视图实例。
     *
     * @param dataList 此页的所有礼物数据
     * @return 礼物表格视图
     */
    protected abstract SimpleGridView createGridViewObj(Activity activity, ArrayList<SimpleGridView.DefaultElementDTO> dataList);

    /**
     * 当用户点击了一个Gift item时的逻辑响应。
     *
     * @param dataObject gift实体对象
     */
    protected abstract void fireAction(Gift dataObject);

    /**
     * 礼物发送完成后的展示，默认不做任何处理。
     *
     * @param faceDto
     */
    protected void faceSendOver(Gift faceDto) {
    }

}
