/*
 * Tab-based portal shown after login: a TabActivity whose three tabs each launch a separate
 * activity (chat list, contacts, more), with custom icon-and-text indicators. onCreate first runs
 * the abnormal-state check and, if it triggers, restarts the app from its launcher entry and
 * returns before any other setup; otherwise it registers for EventBus language changes, which
 * recreate the activity, builds the tabs and binds GeniusService through the application context.
 * The video and voice request observers are attached in onResume and cleared in onPause, so only a
 * foreground portal receives those requests; onDestroy undoes the EventBus registration, the
 * binding and the AppManager entry.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.AppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.language.util.MultiLanguageUtil;
import com.renvovan.rainbowchat.language.util.OnChangeLanguageEvent;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.service.GeniusService;

import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登陆后的第一个界面，允许用户选择要进入聊天、通讯录、好友管理、退出登录的界面入口.
 */
public class PortalActivity extends TabActivity {
	private final String TAG = PortalActivity.class.getSimpleName();



	private TabHost tabNavigator;
	private TabWidget tabs;

	private LinearLayout tabWidget;


	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context with the stored language makes resources loaded by this
		// activity use that language.
		super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
	}

	@Override
	public void onBackPressed() {
		// Back does not just close the portal; it goes through LoginActivity.doLogout.
		LoginActivity.doLogout(this, true, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ** 检查程序是否处于非正常异常现场状态 **
		if(this.appHearthCheckInvalid())
			return;// APP现场异常重启中，发生了异常Java抛出，引发Activity实例异常重建时需要return

		AppManager.getAppManager().addActivity(this);

		// 注册EventBus
		EventBus.getDefault().register(this);

		init();

		// 绑定服务
		this.doBindService();
	}

	// 语言切换发生后的回调
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChangeLanguageEvent(OnChangeLanguageEvent onChangeLanguageEvent){
		Log.d("onchange","ChangeLanguage");
		// Recreating rebuilds the tabs, so the labels are read again in the new language.
		this.recreate();
	}


	@Override
	protected void onResume() {
		// 设置白天模式或者黑夜模式
		if (PreferencesUtils.getBoolean(MyApplication.getInstance2(), "day_mode")) {
			// When "day_mode" is true the host turns black and the status bar flags are reset to
			// visible, dropping the light status bar style; otherwise the host is white with the
			// light status bar style.
			tabNavigator.setBackgroundColor(Color.BLACK);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);;
		}else{
			tabNavigator.setBackgroundColor(Color.WHITE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}

		/**
		 * 注册视频聊天请求观察者监听（这将在长连接断开时就被自动取消）*/
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(viodeoChatRequestObserver);
		/**
		 * 注册实时语音对讲请求观察者监听（这将在长连接断开时就被自动取消）*/
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setRealTimeVoiceChatRequestForNotIntChatUIObserver(realTimeVoiceChatRequestForNotIntChatUIObserver);

		// 告诉 APP 本地状态（front or background）
		MyApplication.isBackground(this);

		super.onResume();
	}

	@Override
	protected void onPause() {
		/**
		 * 取消注册视频聊天请求观察者监听（观察者将设置为null来剔除） */
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setViodeoChatRequestObserver(null);
		/**
		 * 取消注册实时语音对讲请求观察者监听（观察者将设置为null来剔除） */
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
				.setRealTimeVoiceChatRequestForNotIntChatUIObserver(null);

		super.onPause();
	}

	private void init() {
		setContentView(R.layout.main_portal);

	    String tabTextNewUser = this.getString(R.string.portal_activity_news);
		String tabTextPartner = this.getString(R.string.portal_activity_partner);
		this.getString(R.string.portal_activity_mall);
		String tabTextMore = this.getString(R.string.portal_activity_more);



        // Tabs are added in the order chat, contacts, more, so index 0, the chat list, is the tab
        // shown first.
        tabNavigator = this.getTabHost();
        tabNavigator.addTab(this.getTabSpec(tabTextNewUser, R.drawable.main_nav_tab_chat
                    , new Intent(PortalActivity.this, AlarmsActivity.class)));

        tabNavigator.addTab(this.getTabSpec(tabTextPartner, R.drawable.main_nav_tab_contacts
                , new Intent(PortalActivity.this, FriendsListActivity.class)));

        tabNavigator.addTab(this.getTabSpec(tabTextMore, R.drawable.main_nav_tab_my
                , new Intent(PortalActivity.this, MoreActivity.class)));






		// 初始化所有事件监听器
		this.initListeners();
		// 读取所有需要用到的基础数据
		this.initDatasForSystem();

		// 默认显示聊天标签
		this.setTitle(this.getString(R.string.portal_activity_news));
	}

    /**
     * 构造指定的Tab标签项.
     *
     * @param tabLabel 标签上显示的文字
     * @param iconId 标签上要显示的图标资源ID
     * @param launchIntent 此Tab项背后的内容activity
     */
    private TabHost.TabSpec getTabSpec(String tabLabel, int iconId
            , Intent launchIntent) {
        // The label doubles as the tab tag, so a lookup by tag depends on the label text in the
        // current language.
        return tabNavigator.newTabSpec(tabLabel).setIndicator(this.getTabItemView(iconId, tabLabel))
                .setContent(launchIntent);
    }
    /**
     * 生成Tab标签上的图标和文字。
     *
     * @param iconId 标签项上要显示的图标资源ID
     * @param tabLable 标签项上的标签显示文字
     *
     * @return Tab标签上的图标和文字
     */
    private View getTabItemView(int iconId, String tabLable) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Each call inflates a fresh indicator view; a missing icon or text view is simply left
        // unset.
        View view = layoutInflater.inflate(R.layout.main_portal_tab_item, null);

		// Overwritten on each call, so after init it refers to the layout from the last tab built.
		tabWidget = view.findViewById(R.id.ll_poral);

        ImageView iconView = (ImageView) view.findViewById(R.id.main_portal_tab_item_iconView);
        if (iconView != null) {
            iconView.setImageResource(iconId);
        }

        TextView textView = (TextView) view.findViewById(R.id.main_portal_tab_item_textView);
        if(textView != null) {
            textView.setText(tabLable);
        }

        return view;
    }

	private void initDatasForSystem() {

	}

	private void initListeners() {

	}



	/**
	 * 《【APP异常现场检查-主】-接力逻辑》
	 *
	 * 判断APP是否出于“异常现场”状态，若有这种可能立即启动恢复逻辑，否：正常进入Activity生命周期流程与逻辑.
	 *
	 * @return true表示有异常发生，否则无异常
	 */
	private boolean appHearthCheckInvalid()
	{
		try
		{
			String cname = this.getClass().getSimpleName();// 获得当前类的简单名字
			// A flag value of -1 marks the abnormal state; any other value lets the activity
			// continue normally.
			if(MyApplication.appHearthCheckFlag == -1)
			{
				Log.w(TAG, "【APP异常现场检查-主】已在"+cname+"中检测到APP异常现场，马上进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）。。。");
				Context context = MyApplication.getInstance2();// 找到任意一个还没被销毁的Application内的Context即可
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				// The launch intent is started from the application context, which needs
				// FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP clears activities above the launcher entry in
				// its task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				// After the restart is requested the current session is shut down and this
				// activity finished; returning true makes onCreate skip all further setup.
				LoginActivity.systemExit(context, false);
				this.finish();
				return true;
			}
			else
			{
				Log.d(TAG, "【APP异常现场检查-主】在"+cname+"中未检测到APP异常现场，什么也不需要做！（MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag+"）");
			}
		}
		catch (Exception e)
		{
			// Any exception here, including one from a missing launch intent, is only logged, and
			// the method then reports no abnormal state.
			Log.w(TAG, e);
		}
		return false;
	}

	private GeniusService boundService;

	/**
	 * The connection keeps the service instance taken from GeniusService.LocalBinder, which
	 * requires the service to run in this process.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// This is called when the connection with the service has been established, giving us the service object we can use to interact with the service.
			boundService = ((GeniusService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			boundService = null;
		}
	};

	protected void doBindService()
	{
		// Binding through the application context with BIND_AUTO_CREATE creates the service if it
		// is not running; unbinding has to use the same context, which doUnbindService does.
		this.getApplicationContext().bindService(new Intent(getApplicationContext(), GeniusService.class)
				, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	protected void doUnbindService()
	{
		try{
			// Exceptions are swallowed, so calling this when no binding exists, for example after
			// the early return in onCreate, has no effect.
			this.getApplicationContext().unbindService(serviceConnection);
		}catch(Exception e){}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册EventBus
		EventBus.getDefault().unregister(this);
		doUnbindService();
		// Removes the entry added in onCreate.
		AppManager.getAppManager().removeActivity(this);
	}

	/**
	 * 实时视频聊天请求的观察者.
	 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);

	/**
	 * 实时语音对讲请求的观察者.
	 */
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = new ObserverProvider.RealTimeVoiceChatRequestForNotIntChatUIObserver(this);
}
