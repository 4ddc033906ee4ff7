/*
 * Shows how much space the app uses and offers three confirmed clean-ups: chat history, files in
 * an image folder on external storage, and the general cache. initViews computes both sizes
 * through CacheUtil and fills the size labels. Each "yes" handler deletes data, recomputes one
 * size, shows the progress bar with a 1-second hide timer, then calls refresh. refresh finishes
 * this page and starts a new one, so initViews measures everything again.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.utils.CacheUtil;
import com.renvovan.rainbowchat.utils.IntentFactory;

import per.goweii.anylayer.Layer;

/**
 * 存储空间清理页
*/
public class ClearAcitity extends ActivityRoot
{
	// 标题tvTitle
	private TextView tvTitle;
	// 左ivLeft
	private ImageView ivLeft;
	private LinearLayout ll_all = null;
	private TextView cacheSize;
	private TextView fileSize;
	private ProgressBar progressBar;
	private Layer layer_dark_bg;
	/**
	 * Both size strings start empty, so if CacheUtil throws, the label shows an empty text instead
	 * of a stale value.
	 */
	private String cacheSizeData="";
	private String fileCacheSizeData="";
	/**
	 * Absolute path of the image folder under external storage: the storage root plus
	 * "/.helloApp/img". The file size is measured here and this folder is cleared.
	 */
	private String dir;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initViews();
		initListeners();
		initDatas();
	}

	/**
	 * 在此方法中初始化所有UI界面元素
	 */
	private void initViews()
	{
		// 设置标题栏
		customeTitleBarResId = R.id.main_about_titleBar;
		// customeTitleBarResId is set before setContentView so that ActivityRoot can find the
		// title bar in this layout.
		setContentView(R.layout.activity_storage);

		tvTitle=(TextView) findViewById(R.id.tvTitle);
		ivLeft=(ImageView) findViewById(R.id.ivLeft);
		cacheSize=(TextView) findViewById(R.id.cacheSize);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		fileSize=(TextView) findViewById(R.id.fileSize);

		dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.helloApp/img";
		try {
			// Either measurement can throw. The exception is only printed, and whatever was
			// computed before it is kept.
			cacheSizeData = CacheUtil.getTotalCacheSize(this);
			fileCacheSizeData = CacheUtil.getFileCacheSize(this, dir);
		} catch (Exception e) {
			e.printStackTrace();
		}

		fileSize.setText(fileCacheSizeData);
		cacheSize.setText(cacheSizeData);
		tvTitle.setText(getString(R.string.setting));

	}

	/**
	 * 初始化所有监听器
	 */
	private void initListeners()
	{

		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	View.OnClickListener shareOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{

		}
	};

	/**
	 * 各种事件点击处理
	 *
	 * @param view 事件点击对象
	 */
	public void click(View view)
	{
		// Both listed ids only show the "not yet" toast; any other id does nothing.
		int id = view.getId();
		if(id == R.id.clearAttachmentBGV)
		{

			showToast();
		}else if(id == R.id.clearChatRecordsBGV)
		{

			showToast();
		}
	}

	private boolean firstLanuch=false;

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Restarts any activity as a fresh copy of its own class. Passing 0, 0 to
	 * overridePendingTransition removes the transition animation between the old and new instance.
	 */
	public static void restartActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, activity.getClass());
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
		activity.finish();
	}

	/**
	 * 初始化数据。
	 */
	private void initDatas()
	{

	}

	/**
	 * 开启Web浏览器
	 * 
	 * @param address 要显示的内容，这里主要是一个http地址
	 * @param title 窗口显示的标题
	 * @param canProxy 是否使用代理浏览
	 */
	private void startWebAcvitity(String address, String title, boolean canProxy)
	{
		// Opens the common web screen built by IntentFactory with the given address, title and
		// proxy flag.
		Intent intent = IntentFactory.createCommonWebActivity2Intent(this, address, title, canProxy);
		startActivity(intent);
	}

	//清除聊天
	public void onClickClearChatHistory(View view){
		AlertDialog.Builder alert = new AlertDialog.Builder(ClearAcitity.this);
		alert.setTitle(R.string.clear_cache_title);
		alert.setMessage(R.string.clear_cache_file);
		alert.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removes each chat (friend, stranger, group) from the chat list together with its
				// messages; the sizes are then measured again, as the other clear actions do.
				AlarmsProvider alarms = MyApplication.getInstance(ClearAcitity.this).getIMClientManager().getAlarmsProvider();
				// Walks the list from the last index down, so removing item i does not shift the
				// items still to be checked. For example, with matches at 0 and 2, removing 2
				// first leaves index 0 where it was.
				for (int i = alarms.getAlarmsData().getDataList().size() - 1; i >= 0; i--) {
					int type = alarms.getAlarmsData().getDataList().get(i).getAlarmType();
					if (type == 4 || type == 8 || type == 9)
						alarms.removeAlarm(ClearAcitity.this, i, true, true, true);
				}
				// The bar is shown and a 1-second hide is scheduled, but refresh below replaces
				// the page right away.
				progressBar.setVisibility(View.VISIBLE);
				showPro();

				try {
					fileCacheSizeData = CacheUtil.getFileCacheSize(ClearAcitity.this, dir);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the file size label is updated after chats are removed. The cache label is
				// refreshed by the restarted page.
				fileSize.setText(fileCacheSizeData);
				// 用户单击确定按钮后，系统进行的其他操作代码
				dialog.dismiss();
				refresh();
			}
		}
		);
		alert.setNegativeButton(R.string.general_no, null);
		alert.show();
	}

	//清除图片，文件缓存
	public void onClickClearAttachment(View view){
		AlertDialog.Builder alert = new AlertDialog.Builder(ClearAcitity.this);
		alert.setTitle(R.string.clear_cache_title);
		alert.setMessage(R.string.clear_cache_file);
		alert.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the contents of dir before measuring it again, so the new size reflects
				// what remains.
				CacheUtil.clearFileAllCache(ClearAcitity.this,dir);
				progressBar.setVisibility(View.VISIBLE);
				showPro();

				try {
					fileCacheSizeData = CacheUtil.getFileCacheSize(ClearAcitity.this, dir);
				} catch (Exception e) {
					e.printStackTrace();
				}
				fileSize.setText(fileCacheSizeData);
				// 用户单击确定按钮后，系统进行的其他操作代码
				dialog.dismiss();
				refresh();
			}
		}
		);
		alert.setNegativeButton(R.string.general_no, null);
		alert.show();
	}

	//用于刷新清除缓存大小
	public void onClickClearCache(View view){

		AlertDialog.Builder alert = new AlertDialog.Builder(ClearAcitity.this);
		alert.setTitle(R.string.clear_cache_title);
		alert.setMessage(R.string.clear_cache_content);
		alert.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clears the cache and then measures its total size again, so the label shows the
				// size after clearing.
				CacheUtil.clearAllCache(ClearAcitity.this);
				progressBar.setVisibility(View.VISIBLE);
				showPro();
				try {
					cacheSizeData=CacheUtil.getTotalCacheSize(ClearAcitity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cacheSize.setText(cacheSizeData);
				// 用户单击确定按钮后，系统进行的其他操作代码
				dialog.dismiss();
				refresh();
			}
		}
		);
		alert.setNegativeButton(R.string.general_no, null);
		alert.show();
	}

	private void showPro(){
		// The Handler is created on the thread that calls showPro, so the hide runs on that thread
		// after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		},1000);
	}

	public void showToast(){
		Toast.makeText(this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
	}

	/**
	 * Finishes this page and starts a new instance, which measures both sizes again in initViews.
	 * Unlike restartActivity, the normal transition animation is kept.
	 */
	private void refresh(){
		finish();
		startActivity(new Intent(ClearAcitity.this, ClearAcitity.class));
	}



}
