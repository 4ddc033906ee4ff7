/*
 * Shows the placeholder layer that stands in for the video while it is loading or cannot be
 * played. The constructor calls initViews, which looks up the container, icon, progress bar and
 * hint text in the parent activity, so that activity's content view must already be set or the
 * lookups return null. Chainable setters then switch the layer on or off and fill in its icon,
 * text and progress. Showing this layer also hides the activity's layoutVideoView, but hiding it
 * leaves the video layer as it is.
 */
package com.selsatec.android.shortvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gxapp.hello.R;

/** 
* @ClassName: NoVideoWrapper 
* @Description: 《查看视频界面》无视频时的包装器（用于处于“获取数据中”或“异常”等无
* 法播放视频时的UI元素统一显示逻辑）<br>
*  
* @param 父Activity实例
*/
class NoVideoWrapper
{
	/**
	 * 当前调用者所在父Activity
	 */
	private ShortVideoPlayerActivity parentActivity = null;
	/**
	 * 无视频时的视图<br>
	 */
	private ViewGroup layoutOfNoVideo = null;
	/**
	 * 无视频时的提示图标<br>
	 */
	private ImageView viewIcon = null;
	/**
	 * 进度条
	 */
	private ProgressBar progressForDownload = null;
	/**
	 * 无视频时的提示语视图<br>
	 */
	private TextView viewHint = null;

	/**
	 * 构造一个本对象的实例。
	 * @param parentActivity
	 */
	public NoVideoWrapper(ShortVideoPlayerActivity parentActivity)
	{
		this.parentActivity = parentActivity;
		
		this.initViews();
	}
	
	/**
	 * <p>
	 * 加载UI显示组件并初始化。
	 * </p>
	 */
	private void initViews()
	{
		// Each lookup is cast to the widget type the layout is expected to hold, so an id that
		// points to another widget type fails here with a ClassCastException.
		this.layoutOfNoVideo = (ViewGroup)this.parentActivity.findViewById(R.id.common_short_video_player_ac_noVideoLL);
		
		this.viewIcon = (ImageView)this.parentActivity.findViewById(R.id.common_short_video_player_ac_viewHintIco);
		
		this.progressForDownload = (ProgressBar) this.parentActivity.findViewById(R.id.common_short_video_player_ac_progressBar);
		
		this.viewHint = (TextView)this.parentActivity.findViewById(R.id.common_short_video_player_ac_viewHintText);
	}
	
	/**
	 * 本函数封装了普通视频（本视频时，播放UI的隐藏或显示，包括：视频UI层的互相切换、以及在视频UI层上切换显示时的播放UI的隐藏或显示）。
	 * @param visible true表示隐藏原来视频UI层、显示本包装器UI层（无视频UI），否则隐藏本包装器UI层（无视频UI）
	 */
	public NoVideoWrapper setVisible(boolean visible)
	{
		if (visible)
		{
			// Reads the activity's protected layoutVideoView directly, which works because both
			// classes share a package, so only one of the two layers shows at a time.
			this.parentActivity.layoutVideoView.setVisibility(View.GONE);
			this.layoutOfNoVideo.setVisibility(View.VISIBLE);
		}
		else
		{
			// Only this layer is hidden, so a caller such as playVideoFromFile must make the video
			// layer visible itself.
			this.layoutOfNoVideo.setVisibility(View.GONE);
		}
		// Returning this lets calls chain, as in setVisible(true,
		// false).setIcon(...).setText(...).
		return this;
	}
	
	/**
	 * 本函数封装了普通视频（本视频时，播放UI的隐藏或显示，包括：视频UI层的互相切换、以及在视频UI层上切换显示时的播放UI的隐藏或显示）。
	 * @param visible true表示隐藏原来视频UI层、显示本包装器UI层（无视频UI），否则隐藏本包装器UI层（无视频UI）
	 * @param downloading true表示显示下载进度条中，否则隐藏
	 */
	public NoVideoWrapper setVisible(boolean visible, boolean downloading)
	{
		// Layer switching runs first and then only the bar is toggled, so setVisible(true, false)
		// shows the icon and hint without a progress bar.
		setVisible(visible);
		
		if(downloading)
			this.progressForDownload.setVisibility(View.VISIBLE);
		else
			this.progressForDownload.setVisibility(View.GONE);
		return this;
	}
	
	/**
	 * 设置进度条进度
	 * @param progress
	 * @return
	 */
	public NoVideoWrapper setProgress(int progress)
	{
		// The value is passed straight to the bar, so how much of it fills depends on the maximum
		// the layout gives the bar.
		this.progressForDownload.setProgress(progress);
		return this;
	}
	
	/**
	 * 设置无视频时的提示语。此提示语将会显示在中间的文本框上。
	 * @param text 提示语
	 * @return
	 */
	public NoVideoWrapper setText(String text)
	{
		this.viewHint.setText(text);
		return this;
	}
	
	/**
	 * 设置无视频时的提示图标。此图标将会显示在中间的文本框上面。
	 * @param iconResId 图标资源ID
	 * @return
	 */
	public NoVideoWrapper setIcon(int iconResId)
	{
		this.viewIcon.setImageResource(iconResId);
		return this;
	}
}
