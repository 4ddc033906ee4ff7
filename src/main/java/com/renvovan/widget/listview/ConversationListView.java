/*
 * A ListView that loads older items from the top. A header row is inflated and hidden, and a
 * scroll listener shows it and calls OnLoadListener.onLoad when the first position is visible.
 * mIsLoading blocks repeated calls until the owner calls onLoadMoreComplete. That call either
 * hides the header for the next load or, when told there is no more data, removes it and stops
 * further loads.
 */
package com.renvovan.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.gxapp.hello.R;

/**
 *
 * 自定义加载更多控件
 *
 */
public class ConversationListView extends ListView {
    /**
     * 是否正在加载
     */
    public boolean mIsLoading = false;

    /**
     * 是否有下拉加载
     */
    private boolean isPullable = true;

    /**
     * 加载更多的布局
     */
    private View mHeaderView;
    /**
     * 加载更多的监听器
     */
    private OnLoadListener mOnLoadListener;

    public ConversationListView(Context  context)
    {
        super(context);
        init(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // 实例化加载更多布局并添加其到ListView的顶部
        mHeaderView = View.inflate(context, R.layout.pull_more, null);
        this.addHeaderView(mHeaderView);
        // Hiding the header right after adding it also clears mIsLoading, so the first scroll to
        // the top can start a load.
        hideHeadView();
        /**
         * 滚动监听加载更多的数据
         */

        this.setOnScrollListener(onScrollListener);
    }

    private void hideHeadView()
    {
        mIsLoading = false;
        mHeaderView.setVisibility(View.GONE);
    }

    /**
     * 是否允许下拉
     * @param pullable
     */
    public void setPullable(boolean pullable){
        isPullable = pullable;
    }

    private void showHeadView()
    {
        mIsLoading = true;
        mHeaderView.setVisibility(View.VISIBLE);
    }

    public void onLoadMoreComplete(String noMore)
    {
        mIsLoading = false;
        // Passing "1" ends paging for good: isPullable turns false, the header is removed and
        // onScroll no longer triggers. Any other value, null included, keeps paging on and only
        // hides the header.
        if ("1".equals(noMore)){
            isPullable = false;
        }
        if (isPullable){
            hideHeadView();
        }else {
            this.removeHeaderView(mHeaderView);
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener)
    {
        this.mOnLoadListener = onLoadListener;
    }

    /**
     * 加载更多回调接口
     */
    public interface OnLoadListener
    {
        public void onLoad();
    }

    /**
     * 滑动状态的监听
     */
    private OnScrollListener onScrollListener = new OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // ignore
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount)
        {
            // firstVisibleItem 0 means the header position is on screen. showHeadView sets
            // mIsLoading before onLoad runs, so later scroll callbacks cannot start a second load
            // while this one is pending.
            if ((firstVisibleItem == 0) && !mIsLoading && mOnLoadListener != null && isPullable)
            {
                showHeadView();
                mOnLoadListener.onLoad();
            }
        }
    };
}
