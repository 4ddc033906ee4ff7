/*
 * Builds a paged menu of extra chat functions from items a subclass supplies through
 * createChatFunctionsData. refreshUI splits the items into pages of four, each shown by a
 * SimpleGridView, and builds one indicator image per page; it hands both lists to the
 * SimpleViewPager base through putDatas. The constructor stores the activity and container before
 * calling refreshUI, then adds itself to fill that container. show, hide, auto and isShowing all
 * act on the container's visibility rather than this view's. Item taps reach the subclass through
 * createChatFunctionsAction, which forwards the captured id to fireChatFunctionsAction.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.selsatec.android.widget.SimpleGridView.DefaultElementDTO;
import com.selsatec.android.widget.SimpleGridView.DefaultItemAction;
import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 其它功能菜单的界面封装类。
 * <p>
 * 功能菜单界面用{@link SimpleViewPager}来实现。
 * <p>
 * 功能菜单的每页用{@link SimpleGridView}来实现。
 * 
 * @see SimpleViewPager
 * @see SimpleGridView
 */
public abstract class AbstractMoreUIWrapper extends SimpleViewPager {

	/** 父页面对象 */
	protected Activity parentActivity = null;
	/** 父页面中用于承载咱此wrapper对象的容器布局对象 */
	protected FrameLayout layoutbottomContentOfParent = null;
	
	public AbstractMoreUIWrapper(Activity parentActivity, FrameLayout layoutbottomContentOfParent){
		// The base class receives the pager layout plus the ids of its bottom area and its view
		// pager, which it looks up inside that layout.
		super(parentActivity, R.layout.chatting_plus_functions_viewpager, R.id.chatting_plus_functions_viewpager_layoutBottom, R.id.chatting_plus_functions_viewpager_viewPager);

		// Both fields must be set before refreshUI runs, because refreshUI reads parentActivity
		// and the last constructor step adds this view to the container. Because refreshUI runs
		// inside this constructor, createChatFunctionsData is called before a subclass's own
		// constructor body and field initializers have run.
		this.parentActivity = parentActivity;
		this.layoutbottomContentOfParent = layoutbottomContentOfParent;
		
		// 刷新此wrapper对象的界面内容
		refreshUI();

		// 将此wrapper添加到父页面
		this.layoutbottomContentOfParent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	

	/**
	 * 刷新UI。 <br>
	 * 在非静态方法中调用本方法前，请确保本对象所依赖的数据是最新的。
	 */
	public void refreshUI(){
		// 准备用于填充功能菜单界面的数据
		ArrayList<DefaultElementDTO> lists = createChatFunctionsData();
		// 显示功能菜单数据到Viewpager中
		putDatas(
				getViews(parentActivity, lists, 4)
				, getPagerIndicators(parentActivity, lists.size(), 4));
	}

	/**
	 * 功能菜单的分页功能实现（每页最多显示columns个菜单按钮）。
	 * 
	 * @param _parentActivity 父Activity
	 * @param dataArray 功能菜单数据列表
	 * @param columns 每页显示的菜单数据条数
	 * @return ViewPager的分页显示控件列表
	 */
	protected ArrayList<View> getViews(Activity _parentActivity, ArrayList<DefaultElementDTO> dataArray, int columns){
		// A new page starts at every index that is a multiple of columns, and the previous page is
		// flushed at that point. The final page is flushed at the last index. With 10 items and
		// columns 4, pages are flushed at i=4 (items 0-3) and i=8 (items 4-7), and the last page
		// of items 8-9 is flushed at i=9. An empty list gives no pages.
		ArrayList<View> views = new ArrayList<View>();
		ArrayList<DefaultElementDTO> pageData = null;

		// Viewpager支持的分页控件
		SimpleGridView gridView = null;
		for(int i = 0 ; i < dataArray.size(); i++)
		{
			// 每个GridView界面最多显示columns个数据，
			// 余下的数据显示不下的话将显示到新的VewPage中
			if((i % columns) == 0)
			{
				// 如果此分页已有数据则先构建GridView，并加入到分页view列表中
				if(pageData != null)
				{
					gridView = createGridViewObj(_parentActivity, pageData);
					views.add(gridView);
				}

				// 重新创建下一页数据结构集
				pageData = new ArrayList<DefaultElementDTO>();
			}

			pageData.add(dataArray.get(i));
			
			// 如果是记录最后一个，则要考虑这最后一页的数据（该页可能不满一页）
			if(i == dataArray.size() - 1)
			{
				// This also flushes a page that was opened on the same last index. With 9 items,
				// index 8 opens a one-item page that is flushed here.
				gridView = createGridViewObj(_parentActivity, pageData);
				views.add(gridView);
			}
		}

		return views;
	}

	/**
	 * 创建ViewPager分页的页索引控件列表。
	 * 
	 * @param _parentActivity 父Activity
	 * @param dataSize 功能菜单数据总条数
	 * @param pagerGridSize 单个gridview容纳的最大数据条数
	 * @return 页索引控件列表
	 */
	protected ArrayList<PaggerIndicator> getPagerIndicators(Activity _parentActivity, int dataSize, int pagerGridSize) {
		ArrayList<PaggerIndicator> pagerIndicator = new ArrayList<PaggerIndicator>();
	
		// 计算分页标记控件要显示的总个数（就是gridview分页总数）
		int pagerIndicatorCount = CommonUtils.getLikePageNum(dataSize, pagerGridSize);
		
		// refreshUI passes the same list size and page size as getViews. The count of indicators
		// therefore follows the same data as the pages.
		for(int i = 0 ; i < pagerIndicatorCount; i ++) {
			// Each indicator switches its own image between the selected and unselected icon when
			// the pager reports its selection state.
			DefaultPaggerIndicatorImageView piv = new DefaultPaggerIndicatorImageView(_parentActivity) {
				@Override
				public void setIndicatorSelected(boolean selected) {
					if(selected)
						this.setImageResource(R.drawable.chatting_morefunc_pager_indicator_selected_icon);
					else
						this.setImageResource(R.drawable.chatting_morefunc_pager_indicator_unselected_icon);
				}
			};
			// The indicators get 5dp of horizontal padding and no vertical padding, converted to
			// pixels for this activity's display.
			piv.setPadding(ToolKits.dip2px(_parentActivity, 5), ToolKits.dip2px(_parentActivity, 0), ToolKits.dip2px(_parentActivity, 5), ToolKits.dip2px(_parentActivity, 0));
			pagerIndicator.add(piv);
		}
		
		return pagerIndicator;
	}

	/**
	 * 构建或创建SimpleGridView对象。
	 * 
	 * @param _parentActivity 父Activity
	 * @param dataList 本页的功能菜单数据
	 * @return 新建的SimpleGridView对象
	 */
	protected SimpleGridView createGridViewObj(Activity _parentActivity, ArrayList<DefaultElementDTO> dataList) {
		// 构造gridView对象
		SimpleGridView gridViewObj = new SimpleGridView(_parentActivity
				, R.layout.chatting_plus_functions_gridview
				, R.id.chatting_plus_functions_gridview_id
				, R.layout.chatting_plus_functions_gridview_item
				, R.id.chatting_plus_functions_gridview_item_nameView
				, R.id.chatting_plus_functions_gridview_item_imageView
				, dataList);

		// 隐藏GridView的背景选择框
		gridViewObj.getGridview().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 设置列数为4
		gridViewObj.getGridview().setNumColumns(4);
		
		// The grid always uses four columns. With refreshUI's page size of four, each page holds
		// at most one row.
		return gridViewObj;
	}
	
	/** 
	 * 创建功能菜单项的事件响应Action。<br>
	 * Action被触发时将以actionId调用{@link #fireChatFunctionsAction(int)}。
	 * 
	 * @param _parentActivity 父Activity
	 * @param actionId 功能菜单项的标识
	 * @return 功能菜单项的Action对象
	 */
	protected DefaultItemAction createChatFunctionsAction(Activity _parentActivity, final int actionId) { 
		// actionId is captured, so the click calls the abstract handler with the id this item was
		// built with. The object passed to actionPerformed is not used.
		return new DefaultItemAction(actionId) {
			@Override
			public void actionPerformed(Object o) {
				fireChatFunctionsAction(actionId);
			}
		}; 
	}
	
	/**
	 * 触发处理功能菜单的事件响应。<br>
	 * 
	 * @param actionId 功能菜单项的标识
	 */
	protected abstract void fireChatFunctionsAction(int actionId);

	/**
	 * 创建功能菜单的初始数据。<br>
	 * 
	 * @return 功能菜单的数据列表
	 */
	protected abstract ArrayList<DefaultElementDTO> createChatFunctionsData();
	
	/**
	 * 自动显示或隐藏"聊天功能菜单"界面。
	 */
	public void auto(){
		// The choice is based only on the container's current visibility.
		if(isShowing())
			hide();
		else
			show();

	}

	/** 显示本对象控件 */
	public void show(){
		// 显示本对象控件
		this.layoutbottomContentOfParent.setVisibility(View.VISIBLE);
	}
	
	/** 隐藏本对象控件 */
	public void hide(){
		// 隐藏本对象控件
		this.layoutbottomContentOfParent.setVisibility(View.GONE);
	}
	
	/** 当前是否为"显示"状态 */
	public boolean isShowing(){
		// Both INVISIBLE and GONE count as not showing.
		return this.layoutbottomContentOfParent.getVisibility() == View.VISIBLE;
	}
}
