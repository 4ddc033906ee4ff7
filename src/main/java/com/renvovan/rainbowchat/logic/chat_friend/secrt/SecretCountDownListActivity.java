/*
 * Shows a secret chat with one friend, where messages are read and then deleted after a countdown.
 * The friend's secret messages sit in an observable list shown by a ListView with one header row,
 * so list positions are one higher than data indexes throughout. initViews relies on
 * friendUIDForInit already being set by initDataFromIntent. It builds the list, the adapter and
 * the helper wrappers. onResume and onPause register and clear the app-wide observers and the wake
 * lock. Text, media, file, location and contact messages go out through SecretMessageHelper and
 * the send processors. Incoming messages and read receipts arrive over EventBus. Deletions made
 * through delmsg remove each message locally and then send the friend one notice with all the
 * fingerprints joined by commas.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReadingStatus;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.provider.SecretMoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils.SecretChatHisrtoryTable;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_friend.view.RecordVoiceButton;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallOutDialog;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.NewMsgType;
import com.renvovan.rainbowchat.utils.Timer;
import com.renvovan.rainbowchat.utils.TimerManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * 密聊（阅后删除倒计时）聊天界面。
 */
public class SecretCountDownListActivity extends DataLoadableActivity
{
	/**
	 * Log tag shared by every Log call in this class. It is taken from SecretChattingActivity's
	 * simple class name.
	 */
	private final static String TAG = SecretChattingActivity.class.getSimpleName();

	//聊天消息列表显示所用的ListView
	private ListView listView;
	//用于存放聊天消息列表显示所用的ListView的数据
	private ArrayListObservable<Message> chattingDatas;
	//聊天消息数据变动的观察者
	private Observer chattingDatasObserver = null;

	/**
	 * Action ids carried by the long-press float menu items and matched in its switch. They are
	 * based on Menu.FIRST, so they are 1, 2 and 3.
	 */
	private final int CONTEXT_MENU_ID_COPY = Menu.FIRST;
	private final int CONTEXT_MENU_ID_Dell = Menu.FIRST+1;
	private final int CONTEXT_MENU_Multiple_Dell = Menu.FIRST+2;


	/**
	 * Raw screen coordinates of the last ACTION_DOWN, written in dispatchTouchEvent and used to
	 * place the long-press float menu at the finger.
	 */
	private Point floatMenuShowPoint = new Point();
	/**
	 * Looked up in initViews and used only to create wakeLock there.
	 */
	private PowerManager powerManager = null;
	/**
	 * Created in initViews as a FULL_WAKE_LOCK, acquired in onResume and released in onPause.
	 * Those two calls must stay paired.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private Button btnBackToFriends = null;
	private ImageView btnSeeMore = null;

	private ImageView btnOpenPlusFunctions;
	private Button btnSend;
	private Button btnSendImage;
	private ImageView btnSendVoice;

	/**
	 * Read by the plus-button handler to choose between the normal and the gray plus icon.
	 */
	private boolean isOpen = false;//默认是否弹出聊天功能
	private TextView viewNickName;
	private TextView viewLiveStatus;
	private ImageView chatting_list_view_emojBtn;
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;
	private ModeCallback mCallback;
	private SendImageWrapper menuWindowForSendPic = null;//弹出式（发送）图片操作菜单窗口
	private EditText txtMsg;
	private SendVoiceDialog sendVoiceDialog = null;
	private LinearLayout layoutChattingRoot = null;
	/**
	 * Friend uid from the launching intent. It keys the message list, the history table rows and
	 * every outgoing message.
	 */
	private String friendUIDForInit = null;
	/**
	 * True when the activity was opened to answer a real-time voice call from the friend.
	 * initViews then either answers it or reports that it timed out.
	 */
	private boolean startupRealTimeVoiceBeCallingForInit = false;
	/**
	 * Time in milliseconds at which that incoming call started. It is compared with the current
	 * time in initViews.
	 */
	private long startupRealTimeVoiceBeCallingTimeForInit = 0;
	private FriendChattingListAdapter listAdapter;
	protected RecordVoiceButton mBtnVoice;
	private AvatarGetWrapper avatarGetWrapper;

	/**
	 * 当好友的在线状态变化时被调用的observer对象。
	 */
	private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();
	//聊天按钮部分的容器
	private FrameLayout layoutbottomContent = null;
	//“更多”UI功能包装类对象（拍照、相册图、发送位置、实时音频、实时视频、发送名片、发送文件等）
	private SecretMoreUIWrapperX moreUIWrapper = null;
	/**
	 * Buttons of the multi-select bar: select all, delete the checked rows, and leave the mode.
	 */
	private ImageView select_all;
	private ImageView select_del;
	private ImageView select_cancel;

	/**
	 * Normal input bar. It is hidden while show_select, the multi-select bar, is visible, and
	 * shown again when that mode ends.
	 */
	private LinearLayout rl_bottom;
	private LinearLayout show_select;

	/**
	 * Checks every data row in the ListView. Each data index i maps to list position i + 1 because
	 * of the header, so three messages check positions 1, 2 and 3.
	 */
	private void getAll() {
		for (int i = 0 ; i < listAdapter.getCount() ; i ++ ){
			listView.setItemChecked(i + 1 , true );
		}
	}

	/**
	 * Collects the messages whose list rows are checked, in data order. The result is empty when
	 * nothing is checked or multi-choice mode was never enabled.
	 */
	public ArrayList<Message> getCheckItem(){
		ArrayList<Message> list = new ArrayList<>();
		// 列表有一个header，所以选中位置比数据位置多1
		for (int i = 0 ; i<listAdapter.getCount() ; i++ ){
			if (listView.isItemChecked(i+1)){
				list.add((Message) listAdapter.getItem(i));
			}
		}
		return list;
	}
	/**
	 * isAll flips the select-all button between checking and clearing every row. isChek is true
	 * while multi-select mode is on: row clicks then return early, and the delete dialog works on
	 * the checked rows instead of a single index.
	 */
	private boolean isAll = false;
	private boolean  isChek = false;

	/**
	 * Data index of the long-pressed message, that is its list position minus the header. showPOP
	 * receives it.
	 */
	private int index = 0;

	/**
	 * 礼物工具条窗口对象。
	 */
	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;
	/**
	 * 接收到礼物信息时被触发的observer.
	 */
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);
	/**
	 * “实时语音”功能的操作包装器.
	 */
	private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
	/**
	 * 有来自好友的“实时语音”聊天请求时被触发的回调。
	 * <p>
	 * observer.update方法中第2个参数是发起“实时语音”聊天请求的好友uid。
	 *
	 */
	private Observer realTimeVoiceChatRequestObserver = null;
	/**
	 * 有来自好友的“实时视频”聊天请求时被触发的回调。
	 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	/**
	 * 文件发送状态监听器。
	 */
	private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
	/**
	 * 用于接收位置消息地图预览图保存完成的广播接收器。
	 */
	private BroadcastReceiver locationMsgPreviewImgUploadedBR = null;

	/**
	 * Flag passed as isSecret to the record button and to the file and short-video processors so
	 * they send in secret-chat form.
	 */
	private String isSecret ="1";

	/**
	 * Hands this activity's gift observer to the transfer-data listener right after the base
	 * onCreate. onDestroy sets it back to null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//** 【IMPORTANT】设置接收礼物的observer
		MyApplication.getInstance(this)
				.getIMClientManager()
				.getTransDataListener().setReceivedGiftObserverForCommonUI(this.receivedGiftObserverForCommonUI);
		// The gift window is created lazily in doShowGiftsToolsPopupWindow, so this resume call
		// runs only if the window already exists.
		if(this.giftsToolsPopupWindow != null)
			this.giftsToolsPopupWindow.forParentResume();
	}

	/**
	 * Makes this activity the active chat target each time it comes to the front. It installs the
	 * video, voice, live-status and file-upload observers, acquires the wake lock, resets the
	 * secret alarm count for this friend and refreshes the online label.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Records which friend's chat is visible in the IM manager. onPause clears it with null.
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);
		//** 【IMPORTANT】设置好本activity中存在视频聊天时的处理observer定义
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
		//** 【IMPORTANT】设置好本activity中存在“实时语音”聊天请求时的处理observer定义
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(this.realTimeVoiceChatRequestObserver);
		//** 【IMPORTANT】设置好友在线状态变化的observer
		RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);

		//** 【IMPORTANT】设置好本activity中文件上传时在activity上的状态监听器对象
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);
		//注册申请保持屏幕常亮
		wakeLock.acquire();
		//更新提示数字
		MyApplication.getInstance(this).getIMClientManager().getSecretAlarmsProvider().resetFlagNum(4,friendUIDForInit,0,true);
		//
		refreshLiveStatusUIAuto();
	}

	/**
	 * Undoes the foreground registrations from onResume so that background events are not
	 * delivered to a hidden chat.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		// stop only clears isPlay. The next pending refresh tick sees it false and does not
		// reschedule itself.
		listAdapter.stop();
		//清空当前正打开的聊天界面对象的id
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
		//** 在本activity退后台时取消对“视频聊天”事件的监听注册
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
		//** 在本activity退后台时取消对“实时语音”事件的监听注册
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);

		//** 取消文件上传状态监听器
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
		// Balances the acquire in onResume, so the screen can turn off while the chat is hidden.
		wakeLock.release();
		// The voice dialog may never have been created, hence the null check.
		if(sendVoiceDialog!=null){
			sendVoiceDialog.hide();
		}
	}

	/**
	 * Tears down in order: EventBus, avatar bitmaps, any live voice call, the voice dialog, the
	 * adapter, the message observer, the gift observer and the location broadcast receiver.
	 * super.onDestroy runs last.
	 */
	@Override
	protected void onDestroy()
	{
		// Matches the register call at the end of initViews.
		EventBus.getDefault().unregister(this);
		//释放自己获取的头像bitmap引用
		avatarGetWrapper.releaseAvatarBitmap();

		//界面销毁时如果有正在进行“实时语音”通话，则直接挂机
		realTimeVoiceWrapper.stopNoConfirm(true);

		// Dismiss rather than hide here, because the activity is going away.
		if(sendVoiceDialog != null) {
			sendVoiceDialog.dismiss();
		}
		//释放列表适配器的资源
		if(this.listAdapter != null) {
			// Lets the adapter release what it holds before the activity goes.
			listAdapter.forParentDestraoy();
		}

		//
		deInitToFriend(friendUIDForInit);

		//** 【IMPORTANT】取消接收礼物的observer
		MyApplication.getInstance(this)
				.getIMClientManager()
				.getTransDataListener().setReceivedGiftObserverForCommonUI(null);
		// The gift window is paused only if it was ever created.
		if(this.giftsToolsPopupWindow != null)
			this.giftsToolsPopupWindow.forParentPause();

		//取消对位置消息广播消息的接收监听
		BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);

		// Called after all the releases above so the base class tears down last.
		super.onDestroy();
	}

	/**
	 * When a real-time voice call is running, asks for confirmation before leaving. Answering yes
	 * hangs up and closes; answering no keeps both the call and the screen.
	 */
	@Override
	public void finish()
	{
		//如果有正在进行“实时语音”通话，则确认后挂机再退出
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(SecretCountDownListActivity.this)
					.setTitle(R.string.general_prompt)
					.setMessage(getString(R.string.real_time_chat_end_chatting))
					.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							realTimeVoiceWrapper.stopNoConfirm(true);
							// Calls super.finish instead of finish, so this override does not show
							// the confirmation again.
							SecretCountDownListActivity.super.finish();
						}

					})
					.setNegativeButton(getString(R.string.general_no), null)
					.show();
		}
		else
		{
			// With no live call, the activity closes at once.
			super.finish();
		}
	}

	/**
	 * Reads the chat intent as a list: entry 0 is the friend uid, entry 1 a Boolean saying whether
	 * an incoming voice call should be handled, and entry 2 a Long holding that call's start time.
	 * Entries 1 and 2 are unboxed into primitives, so they must not be null.
	 */
	@Override
	protected void initDataFromIntent()
	{
		ArrayList<Object> bundlesFromIntent = IntentFactory.parseChatIntent(getIntent());
		friendUIDForInit = (String) bundlesFromIntent.get(0);
		startupRealTimeVoiceBeCallingForInit = (Boolean) bundlesFromIntent.get(1);
		startupRealTimeVoiceBeCallingTimeForInit = (Long) bundlesFromIntent.get(2);
	}

	/**
	 * Removes the first loaded message whose protocol fingerprint equals FingerPrint.
	 */
	public void updataList(String FingerPrint){
		Log.d(TAG,"msg: "+FingerPrint);
		// An empty fingerprint is skipped without touching the list.
		if (!FingerPrint.equals("")){
			if (chattingDatas.getDataList().size()!=0){
				for (int i = 0; i <chattingDatas.getDataList().size(); i++) {
					Message chatMsgEntity  = chattingDatas.get(i);
					Log.d(TAG,"msg: size ==  "+i+" getFingerPrintOfProtocal:"+chatMsgEntity.getFingerPrintOfProtocal());
					if (chatMsgEntity.getFingerPrintOfProtocal().equals(FingerPrint)){
						// Returns right after the first match, so at most one message is removed
						// per call.
						chattingDatas.remove(i,true);
						return;
					}
				}
			}else {
				// With no loaded messages there is nothing to remove, so the list view is only
				// refreshed.
				Log.d(TAG,"msg: size == 0 "+FingerPrint);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds the screen. The header and adapter come first because initToFriend fills the adapter.
	 * Next come the voice-call wrappers and the pending incoming call, then the image chooser, the
	 * wake lock, the "more" panel and the broadcast receiver, and last the EventBus registration.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Every findViewById below depends on this layout being set first.
		setContentView(R.layout.chatting_list_view);

		txtMsg = (EditText)this.findViewById(R.id.chatting_list_view_msgEdit);
		btnSendImage = (Button)this.findViewById(R.id.chatting_list_view_sendImgBtn);
		btnSendVoice = (ImageView)this.findViewById(R.id.chatting_list_view_voiceRecordBtn);
		btnSend = (Button)this.findViewById(R.id.chatting_list_view_sendBtn);
		btnOpenPlusFunctions = this.findViewById(R.id.chatting_list_view_plusBtn);
		viewNickName = (TextView)this.findViewById(R.id.chatting_list_view_nickNameView);
		viewLiveStatus = (TextView)this.findViewById(R.id.chatting_list_view_liveStatusView);
		btnBackToFriends = (Button)this.findViewById(R.id.chatting_list_view_backToFriendsBtn);
		btnSeeMore = (ImageView)this.findViewById(R.id.chatting_list_view_seeMoreBtn);
		chatting_list_view_emojBtn = (ImageView)this.findViewById(R.id.chatting_list_view_emojBtn);
		mBtnVoice = (RecordVoiceButton) findViewById(R.id.btn_voice);
		show_select = (LinearLayout) findViewById(R.id.show_select);
		select_cancel = (ImageView) findViewById(R.id.select_cancel);
		select_del = (ImageView) findViewById(R.id.select_del);
		select_all = (ImageView) findViewById(R.id.select_all);
		rl_bottom = (LinearLayout)findViewById(R.id.rl_bottom);

		layoutChattingRoot = this.findViewById(R.id.chatting_list_view_rootLL);
		layoutbottomContent = this.findViewById(R.id.chatting_list_view_bottomContentFL);

		listView = (ListView) this.findViewById(R.id.chatting_list_view_listView);

		// The header is added as not selectable. It occupies list position 0, which is why the
		// code uses +1 and -1 between list positions and data indexes.
		View headerView = getLayoutInflater().inflate(R.layout.head_secret_chat_view,null);
		listView.addHeaderView(headerView,null,false);

		// Must run before initToFriend, which calls listAdapter.setListData.
		initListViewAndAdapter();

		// Loads the avatar bitmaps that the adapter reads through getLocalAvatarBitmap and
		// getFriendAvatarBitmap.
		avatarGetWrapper = new AvatarGetWrapper(this, friendUIDForInit);
		avatarGetWrapper.refreshAvatar(true);

		// Loads this friend's secret messages into the adapter. If the uid is not in the friends
		// list, it shows a dialog that closes the activity.
		initToFriend();


		//＃＃ “实时语音”功能相关：创建实时语音播放包装器对象
		realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
		//＃＃ “实时语音”功能相关：设置有好友请求时的监听回调（以便于本activity被通知）
		this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this
				, realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr()
				, realTimeVoiceWrapper);


		//## 进入界面时是否需要处理好友发来的“实时语音”呼叫
		if(startupRealTimeVoiceBeCallingForInit)
		{
			//！如果“实时语音聊天”开始呼叫的时间距”当前时间“不超过26秒就可继续操作，否则提示已过期
			if((System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit) > ((24 * 1000) + 2000))
			{
				// Taken when the call began more than 26,000 ms ago (24 s plus 2 s). For example,
				// opening the chat 30 s after the call started offers to send the friend a
				// prepared timeout text instead of answering.
				new com.selsatec.android.widget.alert.AlertDialog.Builder(this)
						.setTitle($$(R.string.general_prompt))
						.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
						.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new DialogInterface.OnClickListener()
						{
							// Sends the prepared text with a null observer, so the user's input
							// box is left untouched.
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								//** 发送文本消息
								sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
							}

						})
						.setNegativeButton($$(R.string.general_cancel), null)
						.show();
			}
			else
			{
				//** 主动触发一次来自好友的实时语音呼叫处理
				if(realTimeVoiceChatRequestObserver != null)
					realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);
			}
		}


		//＃＃ 发送图片（相册、拍照）的操作选择窗口
		this.menuWindowForSendPic = new SendImageWrapper(SecretCountDownListActivity.this
				, layoutChattingRoot
				, friendUIDForInit
				, Const.CHAT_TYPE_SECRET$CHAT);


		//＃＃ 保持屏幕常亮
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here. It is acquired in onResume, which therefore depends on
		// initViews having run first.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");

		//＃＃ 更多：拍照、相册图、发送位置、实时音频、实时视频、发送名片、发送文件等
		this.initChatFunctionsUI();

		//＃＃ 初始化所有需要监听的广播
		initBroadCastReciever();

		//＃＃ 不在 onCreate 中加载数据
		setLoadDataOnCreate(false);

		// 注册接收消息方法
		EventBus.getDefault().register(this);
	}


	/**
	 * Wires the multi-select bar, the header buttons, the send, image and voice buttons, the
	 * "more" panel, and the row click and long-click handlers.
	 */
	@Override
	protected void initListeners() {

		// Toggles between checking all rows and clearing all checks. isChek stays true in both
		// branches, so the list stays in multi-select mode until delete or cancel.
		select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAll){
					isAll = false;
					isChek=true;
					listView.clearChoices();
					listAdapter.notifyDataSetChanged();
					select_all.setImageResource(R.mipmap.btn_select_all_p);
				}else {
					isAll = true;
					getAll();
					isChek = true;
					select_all.setImageResource(R.mipmap.btn_select_all_n);
				}
			}
		});

		// Deletes the checked messages through delmsg, which also notifies the friend. It then
		// clears the checks and returns to the normal input bar.
		select_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//批量删除
				delmsg(getCheckItem());
				listView.clearChoices();

				show_select.setVisibility(View.GONE);
				rl_bottom.setVisibility(View.VISIBLE);
				isChek = false;
				listAdapter.hidCheckBox();
			}
		});

		// Leaves multi-select mode without deleting anything: checks are cleared, checkboxes
		// hidden and bars swapped back.
		select_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listView.clearChoices();
				show_select.setVisibility(View.GONE);
				rl_bottom.setVisibility(View.VISIBLE);
				isChek = false;
				listAdapter.hidCheckBox();
			}
		});

		// Empty click listener for views that should accept taps without any action.
		android.view.View.OnClickListener fake_click = new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

			}
		};

		//“当前对方在线状态”图标暂不监听
		viewLiveStatus.setOnClickListener(fake_click);
		//“更多”图标暂不监听
		btnSeeMore.setOnClickListener(fake_click);
		//表情按钮（暂未实现）
		chatting_list_view_emojBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The emoji button only shows a "not yet" toast.
				Toast.makeText(SecretCountDownListActivity.this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
			}
		});
		//发送按钮事件
		btnSend.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the input box text and clears the box once the send callback fires.
				doSendTextMessage();
			}
		});
		//“返回”事件监听
		btnBackToFriends.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Goes through the finish override, so a live voice call asks for confirmation
				// first.
				finish();
			}
		});
		//“发送图片”事件监听
		btnSendImage.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//！显示一下发送图片选择
				listAdapter.showLastItem();
				// Scrolls to the newest message, then opens the photo source chooser.
				menuWindowForSendPic.showChoice();
			}
		});
		//发送语音
		btnSendVoice.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//!申请RECORD_AUDIO（录音）权限
				PermissionManager.requestPermission_RECORD_AUDIO(SecretCountDownListActivity.this, new Observer() {
					@Override
					public void update(Observable o, Object arg) {

						// Scrolls to the last message and switches the input between the text box
						// and the record button through setVideoText.
						listAdapter.showLastItem();
						setVideoText();
					}
				}, null);
			}
		});

		// Sets up the hold-to-talk button to send voice to this friend as a secret chat, with the
		// isSecret flag.
		mBtnVoice.initConv(this, friendUIDForInit, Const.CHAT_TYPE_SECRET$CHAT, isSecret);

		//“更多”功能的监听事件初始化
		initChatFunctionsLisnter();

		// Handles a tap on a message. The tap first marks the row selected. Outside multi-select
		// mode it then opens a preview that depends on the message type: image, voice, file, short
		// video, contact card or location.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			int position;
			// The activity used as the context for every intent started from a row tap.
			Activity context = SecretCountDownListActivity.this;

			// Always true here. It is passed unchanged to getImageDownloadURL and playVoice.
			private boolean needDump = true;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击的位置
				int getItemId  = (int) parent.getAdapter().getItemId(position);
				//
				final Message msg = (Message) listAdapter.getItem(getItemId);
				//是否自己发出的消息
				final boolean isFromLocalUser_local = msg.isOutgoing();
				//显示选择模式
				listAdapter.setSelected(getItemId);
				// Refreshes the list so the selection mark set just above is drawn.
				listAdapter.notifyDataSetChanged();

				// 多选模式下不处理单击
				if (isChek) {
					// In multi-select mode a tap only changes the row's checked state and never
					// opens a preview.
					return;
				}

				// Image messages store the image file name in their text. Outgoing images open
				// from the send-picture directory. Incoming ones open from there when present,
				// otherwise from the download URL with that directory as the save location.
				if (msg.getMsgType() == NewMsgType.TYPE_IMAGE) {
					//--图片消息预览
					if (isFromLocalUser_local) {
						// A null file name means there is nothing to show, so the tap does
						// nothing.
						String fileName = msg.getText();
						if (fileName != null) {
							//直接使用本地此文件路径即可
							///// 启动图片查看UI
							Intent i = com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context,
									SendImageHelper.getSendPicSavedDirHasSlash(context) + fileName);
							startActivity(i);
						}
					} else {
						// Incoming images use the same directory, so an image downloaded once is
						// opened locally the next time.
						String fileName = msg.getText();
						if (fileName != null) {
							// The local copy is looked up by the message's file name in the
							// send-picture directory.
							File localFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + fileName);
							//本地有则直接查看，否则从服务端下载查看
							if (localFile.exists()) {
								Intent i_inner1 = com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context, localFile.getAbsolutePath());
								startActivity(i_inner1);
							} else {
								// The viewer downloads from this URL and saves into the
								// send-picture directory.
								Intent i_bigimg = com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(context,
										SendImageHelper.getImageDownloadURL(context, fileName, needDump),
										SendImageHelper.getSendPicSavedDir(context));
								startActivity(i_bigimg);
							}
						}
					}
				} else if (msg.getMsgType() == NewMsgType.TYPE_VOICE) {
					//--语音消息播放
					if (listAdapter.voicePlayerWrapper.isEntityVoicePlaying(msg)) {
						// Tapping the voice message that is playing stops it.
						listAdapter.voicePlayerWrapper.stopVoice();
					} else {
						//## 标识正在播放语音的变量设置为当前的item对象
						listAdapter.voicePlayerWrapper.setPlayingStatus(msg, true);

						// When playback cannot start, the playing marker set just before is
						// cleared so the row does not look like it is playing.
						if (!listAdapter.voicePlayerWrapper.playVoice(msg, needDump)) {
							listAdapter.voicePlayerWrapper.clearPlayingStatus(true);
						}
					}
				} else if(msg.getMsgType() == NewMsgType.TYPE_FILE) {
					//--文件消息预览
					FileMeta fm = (FileMeta)msg.getTextObject();
					// A file message without FileMeta is ignored.
					if(fm != null) {
						try{
							String fileName = fm.getFileName();
							String fileMd5 = fm.getFileMd5();
							long fileLength = fm.getFileLength();
							String filePath = fm.getFilePath();

							// Only files received from the friend are marked for download. Files
							// sent by the user are expected at their stored path.
							boolean needDownloadFile = !isFromLocalUser_local;
							// A path with no parent gives a null parent file. The resulting
							// exception is caught below and logged.
							String saveDir = new File(filePath).getParentFile().getAbsolutePath();

							// 启动文件查看逻辑
							Intent it = IntentFactory.createBigFileViewerIntent(context
									, fileName, saveDir, fileMd5, fileLength
									, needDownloadFile);
							// The viewer gets the name, folder, MD5 and length so it can find, or
							// fetch and check, the file.
							context.startActivity(it);
						}
						catch(Exception e){
							Log.w(TAG, e);
						}
					}
				} else if(msg.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
					//--短视频消息预览
					FileMeta shortVideoFm = (FileMeta)msg.getTextObject();
					if(shortVideoFm != null) {
						try{
							String fileName = shortVideoFm.getFileName();
							String fileMd5 = shortVideoFm.getFileMd5();
							long fileLength = shortVideoFm.getFileLength();
							String filePath = shortVideoFm.getFilePath();

							File localFile = new File(filePath);
							String saveDir = localFile.getParentFile().getAbsolutePath();

							// 本地有此文件（必须完整）则直接播放
							if(localFile.exists() && localFile.length() == fileLength) {
								Log.d(TAG, "点击的视频文件："+fileName+"已经存在，直接播放之！");
								Intent intentForShortVideoVideo = com.selsatec.android.IntentFactory
										.createShortVideoPlayerActivityIntent_fromFile(context
												, filePath);
								context.startActivity(intentForShortVideoVideo);
							}
							// 不存在或不完整则从服务端下载后播放
							else {
								Log.d(TAG, "点击的视频文件："+fileName+"不存在或不完整，播放前可能需要下载哦。。。");
								Intent intentForAudioVideoDownload = com.selsatec.android.IntentFactory
										.createShortVideoPlayerActivityIntent_fromUrl(context
												, ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fileMd5)
												, saveDir);
								context.startActivity(intentForAudioVideoDownload);
							}
						}
						catch(Exception e){
							Log.w(TAG, e);
						}
					}
				} else if(msg.getMsgType() == NewMsgType.TYPE_CONTACT) {
					//--名片消息：查询并显示该用户的信息
					ContactMeta cm = (ContactMeta)msg.getTextObject();
					if(cm != null) {
						// Looks up the contact card's uid and shows that user's info.
						new QueryFriendInfo(context).execute(false ,null, cm.getUid());
					}
				}
				else if (msg.getMsgType() == NewMsgType.TYPE_LOCATION){
					//--位置消息：查看地图
					LocationMeta lm = (LocationMeta) msg.getTextObject();
					if (lm != null) {
						// Opens the map viewer on the location carried by the message.
						context.startActivity(IntentFactory.createViewLocationActivityIntent(context, lm));
					}
				}
			}
		});
		//-------长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// List position of the long-pressed row, header included. It is converted to a data
			// index when delete is chosen.
			int listItemPosition;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Same id-to-index mapping as the click handler.
				int itemID =  (int)parent.getAdapter().getItemId(position);
				// Ignores ids outside the loaded data. The long press is still consumed by
				// returning true.
				if (listAdapter.checkIndexValid(itemID)) {
					final  Message msg = (Message)listAdapter.getListData().get(itemID);
					// Keeps the sender of the pressed message in friendId.
					friendId = msg.getSenderId();//消息发送者的id
					listItemPosition = position;

					// The float menu is built only for a message that exists.
					if (msg != null) {
						// The menu offers two entries, delete one message and enter multi-select.
						// Their action ids are matched in the switch below.
						final   ArrayList<MenuItem> menuItemList  = new ArrayList<>();
						menuItemList.add(new MenuItem()
								.setItem(getString(R.string.chat_del_msg_title))
								.setItemActionId(CONTEXT_MENU_ID_Dell));

						menuItemList.add(new MenuItem()
								.setItem(getString(R.string.chat_del_msg_multiple_choice))
								.setItemActionId(CONTEXT_MENU_Multiple_Dell));

						FloatMenu floatMenu = new FloatMenu(SecretCountDownListActivity.this);
						floatMenu.items(menuItemList);
						floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
							@Override
							public void onClick(View bv, int position) {
								// Here position is the index of the tapped menu entry, not a list
								// row.
								MenuItem item = menuItemList.get(position);
								//
								hidSoftKeyboard();

								if (item != null) {
									switch (item.getItemActionId()) {
										// Copies the message text to the clipboard and confirms
										// with a toast.
										case CONTEXT_MENU_ID_COPY: {
											ToolKits.copyTextToClipborad(SecretCountDownListActivity.this, msg.getText());
											WidgetUtils.showToast(SecretCountDownListActivity.this, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);
										}
										break;
										// Switching the ListView to CHOICE_MODE_MULTIPLE is what
										// makes isItemChecked and setItemChecked work for
										// getCheckItem and getAll.
										case CONTEXT_MENU_Multiple_Dell:{
											isChek = true;
											listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
											listAdapter.showCheckBox();
											//
											show_select.setVisibility(View.VISIBLE);
											rl_bottom.setVisibility(View.GONE);
										}
										break;
										// Subtracts the header to get the data index. For example,
										// the third message sits at list position 3 and becomes
										// index 2.
										case CONTEXT_MENU_ID_Dell: {
											index = listItemPosition -1;
											///
											String msgClient = txtMsg.getText().toString();
											if (msgClient != null && msgClient.length() > 0) {
												btnSend.setVisibility(View.VISIBLE);
												btnOpenPlusFunctions.setVisibility(View.GONE);
											} else {
												btnSend.setVisibility(View.GONE);
												btnOpenPlusFunctions.setVisibility(View.VISIBLE);
											}
											//
											showPOP(index);

										}
										break;
										default:
											break;
									}
								}
							}
						});

						// Shows the menu at the touch point recorded by dispatchTouchEvent.
						floatMenu.show(floatMenuShowPoint);

					}

				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});


	}

	/**
	 * Bottom sheet with three buttons. Cancel just closes. tv_dialog_del removes messages from the
	 * history table and the list only. tv_dialo_del_user goes through delmsg, which also deletes
	 * the provider copy and notifies the friend. Outside multi-select mode both delete buttons act
	 * on the message at index; inside it they act on the checked rows.
	 */
	private void showPOP(final  int index) {
		AnyLayer.dialog(this)
				.contentView(R.layout.dialog_macth_del)
				.backgroundDimDefault()
				.gravity(Gravity.BOTTOM)
				.contentAnimator(new Layer.AnimatorCreator() {
					@Override
					public Animator createInAnimator(View target) {
						return AnimatorHelper.createBottomInAnim(target);
					}

					@Override
					public Animator createOutAnimator(View target) {
						return AnimatorHelper.createBottomOutAnim(target);
					}
				})
				.onClickToDismiss(R.id.fl_dialog_no)
				.onClick(new Layer.OnClickListener() {
					@Override
					public void onClick(Layer layer, View v) {
						// Closing the sheet is all that cancel does.
						layer.dismiss();
					}
				}, R.id.fl_dialog_no)
				.onClick(new Layer.OnClickListener() {
					@Override
					public void onClick(Layer layer, View v) {
						// Single delete. The history row is found by the message's sender id, this
						// friend's uid and the message id, then the row is removed from the list.
						if (!isChek){
							SecretChatHisrtoryTable instance = SecretChatHisrtoryTable.getInstance(SecretCountDownListActivity.this);
							instance.deleteHistory(chattingDatas.get(index).getSenderId(),friendUIDForInit,chattingDatas.get(index).getMsgID());
							chattingDatas.remove(index,true);
						}else{
							// The initial empty list is replaced at once by the checked messages.
							ArrayList<Message> list = new ArrayList<>();
							list = getCheckItem();
							// Each checked message's id is searched for among the loaded messages'
							// protocol fingerprints.
							for (int j = 0 ; j<list.size() ; j++ ){
								String fingerPrint = list.get(j).getMsgID();
								// The search restarts from 0 for every checked message. This keeps
								// it correct even though each removal shifts the later indexes.
								for (int i = 0; i <chattingDatas.getDataList().size(); i++) {
									Message msg  = chattingDatas.get(i);
									Log.d(TAG,"msg: size ==  "+i+" getFingerPrintOfProtocal:"+msg.getFingerPrintOfProtocal());
									if (msg.getFingerPrintOfProtocal().equals(fingerPrint)){
										SecretChatHisrtoryTable instance = SecretChatHisrtoryTable.getInstance(SecretCountDownListActivity.this);
										instance.deleteHistory(msg.getSenderId(),friendUIDForInit,msg.getMsgID());
										chattingDatas.remove(i,true);
										// Stops after the first match, so each checked message
										// removes at most one row.
										break;
									}
								}
							}
						}
						// Closes the sheet after the local deletion.
						layer.dismiss();
					}
				}, R.id.tv_dialog_del)
				.onClick(new Layer.OnClickListener() {
					@Override
					public void onClick(Layer layer, View v) {
						// The same single-or-checked choice as above, but routed through delmsg.
						if (!isChek){
							ArrayList<Message> list = new ArrayList<>();
							list.add(chattingDatas.get(index));
							delmsg(list);
						}else {
							// The batch is taken from the rows still checked at the moment of the
							// tap.
							delmsg(getCheckItem());
						}
						// Closes the sheet once delmsg has run.
						layer.dismiss();
					}
				}, R.id.tv_dialo_del_user)
				.show();
	}

	/**
	 * Hides the soft keyboard from the currently focused view, if there is one.
	 */
	private void hidSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		View focusView = getCurrentFocus();
		// A focused view is needed because hiding takes that view's window token.
		if (imm != null && isOpen && focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * Creates the message list, the unread bubble and the adapter. An empty list is created if
	 * none exists, so the adapter has data until initToFriend swaps in the friend's messages.
	 */
	private void initListViewAndAdapter() {
		//
		if(chattingDatas == null)
			chattingDatas = new ArrayListObservable<>();

		//## 新消息的提示气泡的初始化
		this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(SecretCountDownListActivity.this, R.id.chatting_list_view_unreadBallonBtn) {
			@Override
			protected void fireOnClickBallon() {
				if (listAdapter != null) {
					listAdapter.showLastItem();
				}
			}
		};

		//创建聊天列表适配器
		this.listAdapter = new FriendChattingListAdapter(this,listView, friendUIDForInit);
		// Binding the adapter after addHeaderView keeps the header at position 0.
		listView.setAdapter(listAdapter);
	}

	/**
	 * “更多”功能面板UI的初始化代码。
	 */
	private void initChatFunctionsUI() {
		//＃＃ “更多”功能的处理
		this.moreUIWrapper = new  SecretMoreUIWrapperX(SecretCountDownListActivity.this, layoutbottomContent) {
			@Override
			protected void fireChatFunctionsAction(int type) {
				// Panel actions 1 to 9. Each case starts its action and hides the panel. Location,
				// contact and short video return through onActivityResult with request codes 1012,
				// 1010 and 1005.
				switch (type) {
					// 从相册选图
					case 1: {
						// Album pick. The result arrives as 1001 or 1002 in onActivityResult.
						menuWindowForSendPic.doChoosePhoto();
						this.hide();
					}
					break;
					// 拍照
					case 2: {
						// Camera capture goes through the same image wrapper.
						menuWindowForSendPic.doTakePhoto();
						this.hide();
					}
					break;
					// 发送位置
					case 3: {
						Intent i = IntentFactory.createGetLocationActivityIntent(SecretCountDownListActivity.this);
						// Request code 1012 is read in onActivityResult to send the chosen
						// location.
						startActivityForResult(i, 1012);
						this.hide();
					}
					break;
					// 发送名片
					case 4: {
						Intent i = IntentFactory.createUserChooseActivityIntent(SecretCountDownListActivity.this
								, 0	// 单选模式
								, Const.CHAT_TYPE_SECRET$CHAT
								, friendUIDForInit);
						// Request code 1010 is read in onActivityResult to confirm and send the
						// chosen contact card.
						startActivityForResult(i, 1010);
						this.hide();
					}
					break;
					// 实时语音
					case 5: {
						//!申请CAMERA（相机）和RECORD_AUDIO（录音）
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretCountDownListActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								//!发起音频呼叫
								doRealtimeVoiceChat();
							}
						}, null);

						// The panel hides right after the permission request, without waiting for
						// its callback.
						this.hide();
					}
					break;
					// 实时视频
					case 6: {
						//!申请CAMERA（相机）和RECORD_AUDIO（录音）
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretCountDownListActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								//!发起"实时视频"
								doRealtimeVideoChat();
							}
						}, null);

						this.hide();
					}
					break;
					// 礼物
					case 7: {
						// Opens, or reopens, the gift window.
						doShowGiftsToolsPopupWindow();
						this.hide();
					}
					break;
					// 发送文件
					case 8: {
						//!启用"文件选择功能"
						SendFileHelper.openFileChooser(SecretCountDownListActivity.this, false);
						this.hide();
					}
					break;
					// 短视频
					case 9: {
						//!申请CAMERA（相机）和RECORD_AUDIO（录音）
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretCountDownListActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								//!启动"短视频拍摄与录制UI"
								Intent it  = IntentFactory.createShortVideoRecordActivityIntent(SecretCountDownListActivity.this);
								// Request code 1005 is read in onActivityResult to send the
								// recorded video.
								startActivityForResult(it, 1005);
							}
						}, null);

						this.hide();
					}
					break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * “更多”功能的监听事件初始化代码。
	 */
	private void initChatFunctionsLisnter() {
		//## "更多"按钮点击事件监听
		btnOpenPlusFunctions.setOnClickListener(new android.view.View.OnClickListener() {

			// Hides the keyboard and toggles the panel. getDrawable(int) needs API 21, so on older
			// devices the icon is left as it is.
			@Override
			public void onClick(View v) {

				/**隐藏键盘**/
				ToolKits.hideInputMethod(SecretCountDownListActivity.this, txtMsg);
				moreUIWrapper.auto();
				if (isOpen){
					if (Build.VERSION.SDK_INT >= 21) {
						btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add));
					}
				}else {
					if (Build.VERSION.SDK_INT >= 21) {
						btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add_gray));
					}
				}
			}
		});

		/**输入框点击**/
		txtMsg.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input scrolls to the newest message and closes the panel, so the
				// keyboard does not overlap it.
				listAdapter.showLastItem();
				//隐藏更多窗口
				moreUIWrapper.hide();
			}
		});
		//编辑框获取焦点
		txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus closes the panel. Losing focus changes nothing.
				if(hasFocus)
				{
					moreUIWrapper.hide();
				}
			}
		});
		// All three callbacks run the same check. beforeTextChanged sees the old text, and the
		// later two calls correct the state.
		txtMsg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void afterTextChanged(Editable s) {

				autoSwitchSendAndPlusBtn();
			}


			// Shows Send when the box has text and Plus when it is empty. Typing "hi" shows Send
			// and hides Plus; clearing the box reverses that.
			private void autoSwitchSendAndPlusBtn(){

				String msg = txtMsg.getText().toString();
				if(msg != null && msg.length() > 0)
				{
					btnSend.setVisibility(View.VISIBLE);
					btnOpenPlusFunctions.setVisibility(View.GONE);
				}
				else
				{
					btnSend.setVisibility(View.GONE);
					btnOpenPlusFunctions.setVisibility(View.VISIBLE);
				}
			}
		});
		//触摸列表时隐藏键盘和更多面板
		listView.setOnTouchListener(new View.OnTouchListener() {

			// Any touch on the list hides the keyboard and the panel. Returning false lets the
			// list still scroll and take clicks.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:{
						ToolKits.hideInputMethod(SecretCountDownListActivity.this, txtMsg);
						moreUIWrapper.hide();
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 注册位置消息地图预览图保存完成的广播接收。
	 */
	protected void initBroadCastReciever() {
		// The receiver is kept in a field so that onDestroy can unregister it.
		BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this, locationMsgPreviewImgUploadedBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The file name is only logged. Any such broadcast refreshes the whole list so map
				// previews redraw.
				String previewImgFileName = intent.getStringExtra("fname");
				Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图】"+previewImgFileName+"保存完成的通知！");

				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 创建一个用于观察好友上、下线的Observer。
	 */
	private Observer createFriendsLiveStatusChangeObs()
	{
		// Switches the online label when the friend's presence changes, and logs the event with
		// the friend uid.
		return new ObserverProvider.FriendLiveStatusChangeObs()
		{
			@Override
			protected void fireOnline(String friendUIDWhoOnline, String friendNickName)
			{
				refreshLiveStatusUI(true);

				// $$ loads the string resource, and MessageFormat puts the uid into it.
				Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), friendUIDWhoOnline));
			}

			@Override
			protected void fireOffline(String friendUIDWhoOnline, String friendNickName)
			{
				refreshLiveStatusUI(false);

				Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), friendUIDWhoOnline));
			}
		};
	}

	/**
	 * 大文件发送状态监听器。
	 */
	private Observer createFileStatusChangedObserver() {
		// Redraws the list on any upload status change so file rows show their progress.
		return new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * 发起一次新的“实时语音”呼叫。
	 * <p>
	 * 好友在线时显示呼叫对话框（参见{@link VoiceCallOutDialog}），对方接受后启动语音通话。
	 *
	 */
	private void doRealtimeVoiceChat()
	{
		// Before calling, checks that no call is running and that the friend is in the roster and
		// online. Otherwise it shows a dialog or a toast.
		RosterElementEntity beCallFriendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

		// An ongoing real-time voice call blocks starting a new one.
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{
			new com.selsatec.android.widget.alert.AlertDialog.Builder(SecretCountDownListActivity.this)
					.setTitle($$(R.string.general_faild))
					.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
					.setPositiveButton($$(R.string.general_got_it), null)
					.show();
		}
		else if(beCallFriendInfo != null && beCallFriendInfo.isOnline())
		{
			// Shows the outgoing call dialog. Only the friend accepting starts the voice session.
			new VoiceCallOutDialog(this, friendUIDForInit)
			{
				@Override
				protected void fireWhenFriendAccept()
				{
					//## 启动“实时语音”通话
					realTimeVoiceWrapper.start(true, friendUIDForInit, -1);
				}

				@Override
				protected void fireEndExtra()
				{

				}
			}.show();
		}
		else
		{
			// An offline or unknown friend gets a warning toast that uses the nickname shown in
			// the title.
			com.selsatec.android.widget.WidgetUtils.showToast(this
					, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(viewNickName.getText()))
					, com.selsatec.android.widget.WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 发起一次新的"实时视频"呼叫。
	 */
	private void doRealtimeVideoChat()
	{
		// Same checks as for voice. A video call to an online friend opens the video call-out
		// screen.
		RosterElementEntity beCallFriendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
		{
			new com.selsatec.android.widget.alert.AlertDialog.Builder(SecretCountDownListActivity.this)
					.setTitle($$(R.string.general_faild))
					.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
					.setPositiveButton($$(R.string.general_got_it), null)
					.show();
		}
		else if(beCallFriendInfo != null && beCallFriendInfo.isOnline())
		{
			//** 启动“实时视频”，即视频聊天呼叫对方
			startActivity(IntentFactory.createVideoCallOutIntent(this, friendUIDForInit));
		}
		else
		{
			// Same offline warning as the voice path.
			com.selsatec.android.widget.WidgetUtils.showToast(this
					, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(viewNickName.getText()))
					, com.selsatec.android.widget.WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 发送输入框中的文本消息。
	 */
	private void doSendTextMessage()
	{
		// The box is cleared only inside the send callback, so whatever happens before that
		// callback leaves the typed text in place.
		this.sendPlainTextMessageImpl(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				txtMsg.setText("");
			}
		});
	}

	/**
	 * 显示礼物工具条窗口（首次显示时创建并加载数据）。
	 */
	public void doShowGiftsToolsPopupWindow() {
		// Created, resumed and loaded on the first request only. Later calls reuse the same
		// window.
		if(this.giftsToolsPopupWindow == null) {
			this.giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, friendUIDForInit);
			this.giftsToolsPopupWindow.forParentResume();
			this.giftsToolsPopupWindow.loadGiftsData();
		}
		// Anchored to the plus button, at the bottom center of the screen.
		this.giftsToolsPopupWindow.showAtLocation(this.btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
	}

	/**
	 * 发送输入框中的普通文本消息给好友。
	 */
	protected void sendPlainTextMessageImpl(Observer l) {
		// Sends the current input text. The caller's observer decides whether the box is cleared.
		sendPlainTextMessageImpl(txtMsg.getText().toString(), l);
	}

	/**
	 * 发送普通文本消息给好友。
	 */
	public void sendPlainTextMessageImpl(String text, Observer l) {
		// The uid is always the friend this activity was opened for.
		SecretMessageHelper.sendPlainTextMessageAsync(this, friendUIDForInit, text, l);
	}

	/**
	 * Asks the friend to delete the messages named in fingerPrints, which is a comma-joined list
	 * built in delmsg.
	 */
	public void sendDeletePlainTextMessageImpl(String text ,String fingerPrints, Observer l) {
		//## 通知好友删除指定指纹的消息
		SecretMessageHelper.sendDeletePlainTextMessageAsync(this, friendUIDForInit, text,fingerPrints, l);
	}

	/**
	 * Sends the friend a read receipt for the given message fingerprint.
	 */
	public void sendReadMessageImpl(String text ,String fingerPrints) {
		//## 通知好友指定指纹的消息已读
		SecretMessageHelper.sendReadMessage(this, friendUIDForInit, text,fingerPrints,52);
	}

	/**
	 * 初始化当前聊天好友的界面和消息数据。
	 */
	private void initToFriend() {
		/**
		 * 要聊天的对象不在好友列表时提示并退出
		 */
		RosterElementEntity toFriendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		// If the uid is not in the friends list, a dialog closes the activity. No observer is
		// attached and the empty list stays.
		if (toFriendInfo == null)	{
			new AlertDialog.Builder(this)
					.setTitle($$(R.string.general_prompt))
					.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), friendUIDForInit))
					.setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
		}
		else
		{
			viewNickName.setText("XXX");
			refreshLiveStatusUI(toFriendInfo.isOnline());

			// Runs on every change to the message list. It redraws, then scrolls for the user's
			// own messages or for incoming ones when the bottom is visible. Otherwise it increases
			// the unread bubble.
			chattingDatasObserver = new Observer() {
				@Override
				public void update(Observable o, Object arg) {
					// 消息数据有变动时刷新UI
					listAdapter.notifyDataSetChanged();

					//#### 新消息提示气泡的显示逻辑
					if(arg != null) {
						// arg carries the change type and the message involved.
						ArrayListObservable.UpdateDataToObserver pojo = (ArrayListObservable.UpdateDataToObserver) arg;

						// 自己发出的消息，自动滚到底部
						if(pojo.getExtraData() != null && ((Message)pojo.getExtraData()).isOutgoing()) {
							// Messages the user sent always bring the view to the bottom.
							if(listAdapter != null)
								listAdapter.showLastItem();
						}
						// 不是自已的消息并且列表是最后一条可见时，自动滚到底部，以便观察这条新的消息
						else if (listAdapter.isLastItemVisible())
						{
							// An incoming message scrolls into view only if the user is already at
							// the bottom.
							if(listAdapter != null)
								listAdapter.showLastItem();
						}
						// 不是自已的消息并且列表不是最后一条可见时，显示"未读"气泡
						else {
							// Only additions add to the bubble, one per message. Removals or other
							// changes while scrolled up leave it as is.
							if(pojo != null && pojo.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
									&& unreadMessageBallonWrapper != null)
								unreadMessageBallonWrapper.addUnreadCount(1);
						}
					}
				}
			};
			// Replaces the temporary empty list with the provider's secret message list for this
			// friend. getChattingDatas reads the field, so the adapter follows the swap.
			chattingDatas = MyApplication.getInstance(SecretCountDownListActivity.this).getIMClientManager().getMessagesProvider().getSecretMessages(SecretCountDownListActivity.this, toFriendInfo.getUser_uid());
			// From here on, changes to the list reach chattingDatasObserver.
			chattingDatas.addObserver(chattingDatasObserver);

			// The adapter gets the same backing list, not a copy made here.
			listAdapter.setListData(chattingDatas.getDataList());
			listAdapter.notifyDataSetChanged();
			// Opens the chat at its newest message.
			listAdapter.showLastItem();
		}
	}

	/**
	 * Fetches the list for chatUid again and detaches chattingDatasObserver from it. This is
	 * skipped when either is null, as when initToFriend stopped early for a missing friend.
	 */
	private void deInitToFriend(String chatUid) {
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getSecretMessages(this,chatUid);
		if (chattingDatas!=null&&chattingDatasObserver!=null){
			chattingDatas.removeObserver(chattingDatasObserver);
		}
	}

	/**
	 * A uid missing from the roster is shown as offline.
	 */
	private void refreshLiveStatusUIAuto()
	{
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		if(friendInfo != null)
			refreshLiveStatusUI(friendInfo.isOnline());
		else
			refreshLiveStatusUI(false);
	}

	/**
	 * 刷新好友的在线状态信息。
	 *
	 */
	private void refreshLiveStatusUI(boolean online)
	{
		// Sets the status text and the matching left icon together, so the two never disagree.
		if (online)
		{
			viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
		}
		else
		{
			viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
		}
	}

	/**
	 * Sender uid of the last long-pressed message. It is only written in the code shown.
	 */
	private String friendId;
	/**
	 * Sends the right kind of message for each request code. Any return with no data intent does
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		//
		switch (requestCode) {
			// 相册选图、拍照
			case 1001:
			// Photo results go back to the image wrapper that started them.
			case 1002: {
				this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
			}
			break;
			// 礼物
			case 1003: {
				// Only forwarded if the gift window exists.
				if (this.giftsToolsPopupWindow != null)
					this.giftsToolsPopupWindow.forParentAvtivityResult();
			}
			break;
			// 选择文件
			case 1004: {
				// Only the first selected path is sent, even if several come back.
				if (data != null) {
					ArrayList<String> newSelectFiles = data.getStringArrayListExtra("paths");
					if (newSelectFiles != null && newSelectFiles.size() > 0) {
						Log.i(TAG, "【文件选择】选中了发送的文件" + newSelectFiles.get(0));
						///** 启动文件发送 */
						new SendFileProcessor(this, Const.CHAT_TYPE_SECRET$CHAT, friendUIDForInit, null, newSelectFiles.get(0), isSecret).doSend();
					}
				} else
					Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}
			break;
			// 录制短视频
			case 1005: {
				if (data != null) {
					// Duration is in milliseconds and defaults to 0. reachedMaxRecordTime defaults
					// to false.
					String path = data.getStringExtra("path");
					long duration = data.getLongExtra("duration", 0);
					boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

					Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + duration + "ms)，存放路径为：" + path);
					///** 启动短视频文件发送 */
					new SendShortVideoProcessor(this, Const.CHAT_TYPE_SECRET$CHAT, friendUIDForInit, null, path, duration, reachedMaxRecordTime, isSecret).doSend();
				} else
					Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
			}
			break;
			// 选择了要发送的名片用户
			case 1010: {

				// If the friend has left the roster in the meantime, nothing is sent.
				if (data != null) {
					// 当前聊天好友的信息对象
					final RosterElementEntity ufee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
					if (ufee == null)
						return;

					final ContactMeta contactSelected = (ContactMeta) data.getSerializableExtra("selected_user");
					// The remark name is used when one is set, otherwise the nickname.
					String destFriendInfo = (ufee.getRemarks() != null ? ufee.getRemarks(): ufee.getNickname());
					final String toId = ufee.getUser_uid();

					// The confirm dialog shows the target friend, the chosen card and an optional
					// note.
					new UserChooseResultConfirm(this, destFriendInfo, toId, contactSelected) {
						@Override
						protected void loadHeadIcon(ImageView headIconWidget) {
							new ShowUserAvatar(SecretCountDownListActivity.this, toId, headIconWidget, true, 90, 90)
									.showCahedAvatar();
						}

						@Override
						protected void doClickOK(String toSayContent) {
							Observer sendObserver = new Observer()	{
								@Override
								public void update(Observable o, Object arg) {
									// The note is sent as a separate text after the card, and only
									// when CommonUtils.isStringEmpty does not count it as empty.
									if(!CommonUtils.isStringEmpty(toSayContent, true)) {
										sendPlainTextMessageImpl(toSayContent, null);
									}
								}
							};

							// The card is sent first. The note follows in the send callback.
							SecretMessageHelper.sendContactMessageAsync(SecretCountDownListActivity.this, friendUIDForInit, contactSelected, sendObserver);
						}

						@Override
						protected void afterClickOK(EditText sayTextWidget) {
							ToolKits.hideInputMethod(SecretCountDownListActivity.this, sayTextWidget);
							// After confirming, the keyboard is hidden and the list scrolls to the
							// new card.
							listAdapter.showLastItem();
						}

						@Override
						protected void doClickCancel(EditText sayTextWidget) {
							ToolKits.hideInputMethod(SecretCountDownListActivity.this, sayTextWidget);
						}
					};
				}
			}
			break;
			// 点的"位置"功能后选中了一个位置
			case 1012: {
				// Location is sent only when the friend is still in the roster and a location came
				// back.
				if (data != null) {
					// 当前聊天好友的信息对象
					final RosterElementEntity ufee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
					if (ufee == null)
						return;

					final LocationMeta locationSelected = (LocationMeta) data.getSerializableExtra("selected_location");
					// A missing location shows a prompt dialog instead of sending.
					if (locationSelected != null) {
						Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> "
								+ locationSelected.getLocationTitle()
								+ " ,"
								+ locationSelected.getLocationContent()
								+ " ,经度：" + locationSelected.getLongitude()
								+ "，纬度：" + locationSelected.getLatitude()
								+ ", 图片："+locationSelected.getPrewviewImgFileName());

						SecretMessageHelper.sendLocationMessageAsync(SecretCountDownListActivity.this, friendUIDForInit, locationSelected, null);
					} else
						WidgetUtils.showWithDialog(SecretCountDownListActivity.this
								, $$(R.string.general_prompt)
								, $$(R.string.get_location_is_null));
				}
			}
			break;
			default:
				break;
		}
	}

	// 记录按下的位置，用于长按浮动菜单的显示
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the press-down point is kept, so the menu appears where the long press began.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			floatMenuShowPoint.x = (int) ev.getRawX();
			floatMenuShowPoint.y = (int) ev.getRawY();
		}
		// An exception during dispatch is logged, and the event is reported as not handled instead
		// of crashing.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			Log.w(TAG, e);
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected DataFromServer queryData(String ... params) {
		// Messages come from the IM provider in initToFriend, so the base class's server query
		// returns nothing.
		return null;
	}

	/**
	 * Left empty for the same reason: nothing arrives through the base class's load path.
	 */
	@Override
	protected void refreshToView(Object dc) {

	}

	//ListView适配
	@SuppressWarnings({"unused", "deprecation"})
	private class FriendChattingListAdapter extends AbstractChattingListAdapter {
		// Position of the row most recently built in getView.
		int position;

		// runnable redraws the list once a second while isPlay is true. handler posts it.
		// countDownCounters holds per-row CountDownTimers for cancelAllTimers.
		private Runnable runnable;
		private Handler handler;
		private SparseArray <CountDownTimer> countDownCounters;
		public FriendChattingListAdapter(Activity context, ListView listView, String chattingfUserToIDForInit) {
			super(context, listView, chattingfUserToIDForInit,true);
			// Each run reposts itself 1000 ms later before redrawing. Once isPlay is false it
			// returns without reposting, which ends the loop.
			runnable = new  Runnable() {
				@Override
				public void run() {
					//每秒刷新一次列表以更新倒计时
					if(!isPlay)return;
					handler.postDelayed(this,1000);
					notifyDataSetChanged();
				}
			};
			// Created on the thread that builds the adapter, which is the UI thread in
			// initListViewAndAdapter, so the ticks redraw on that thread.
			handler = new Handler();
			countDownCounters = new SparseArray<>();
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas() {
			// Returns the activity's field, so swapping the list in initToFriend is seen here.
			return chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap() {
			return SecretCountDownListActivity.this.avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap() {
			return SecretCountDownListActivity.this.avatarGetWrapper.getFriendAvatarBitmap();
		}

		// True while the once-a-second refresh loop is running.
		private boolean isPlay = false;
		// Calling it again while the loop runs does nothing. Otherwise it drops any pending tick
		// and runs one at once, which schedules the next.
		public void start(){
			if(isPlay)return;
			isPlay = true;
			handler.removeCallbacks(runnable);
			runnable.run();
		}

		// Does not cancel the pending tick. That tick returns early and stops the loop.
		public void stop(){
			isPlay = false;
		}

		// Cancels every timer held in countDownCounters. It does nothing when the array is null.
		public void cancelAllTimers() {
			if (countDownCounters == null)return;
			int size = countDownCounters.size();
			for (int i=0;i<size;i++){
				CountDownTimer timer = countDownCounters.get(countDownCounters.keyAt(i));
				if (timer!=null){
					timer.cancel();
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter inflates the row and fills viewHolder, which the lines below
			// adjust.
			convertView = super.getView(position, convertView, parent);
			this.position = position;
			final Message chatMsgEntity = getChattingDatas().get(position);
			// Avatar taps are turned off in secret chat.
			viewHolder.mvUserHead.setEnabled(false);
			Log.d(TAG, "getView: " + SecretCountDownListActivity.this.chattingDatas.getDataList().size());
			// If this row's message is not yet read, every incoming unread message in the chat
			// gets a read receipt, a read time of now and a saved read time. For example, three
			// unread incoming messages produce three receipts when any unread row is drawn.
			if (SecretCountDownListActivity.this.chattingDatas.getDataList().size() != 0 && !chatMsgEntity.isFriendRead()) {
				for (int i = 0; i < SecretCountDownListActivity.this.chattingDatas.getDataList().size(); i++) {
					Message  msg = chattingDatas.getDataList().get(i);
					if (!msg.isFriendRead && !msg.getSenderId().equals(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid())) {
						sendReadMessageImpl("已读消息ID",chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
						chattingDatas.getDataList().get(i).setReadTime(System.currentTimeMillis());
						chattingDatas.getDataList().get(i).setFriendRead(true);
						SecretChatHisrtoryTable instance = SecretChatHisrtoryTable.getInstance(context);
						// The table is opened just for this update and closed right after.
						instance.open();
						instance.updateReadTime(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid(), chattingDatas.getDataList().get(i).getReadTime(),chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
						instance.close();
					}
				}
			}else {
				// For the user's own messages that are already read, another redraw of the list is
				// requested.
				if (chatMsgEntity.isFriendRead || chatMsgEntity.getReadTime() > 0) {
					if (chatMsgEntity.getSenderId().equals(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()))
						SecretCountDownListActivity.this.listAdapter.notifyDataSetChanged();
				}
			}

			// 文本、图片、语音消息
			if (chatMsgEntity.getMsgType() == NewMsgType.TYPE_TEXT
					|| chatMsgEntity.getMsgType() == NewMsgType.TYPE_IMAGE
					|| chatMsgEntity.getMsgType() == NewMsgType.TYPE_VOICE
			) {
				// Text, image and voice rows show the read marker, starting as unread. A deletion
				// time or a read time starts the refresh loop so the countdown moves.
				viewHolder.mvFriendIsRead.setVisibility(View.VISIBLE);

				viewHolder.mvFriendIsRead.setImageResource(R.drawable.unread);
				if (chatMsgEntity.deleteMsgTotalTime > 0 || chatMsgEntity.getReadTime() > 0) {
					start();
				}
			}

			// The read-time view is shown only on the last row.
			if (position == SecretCountDownListActivity.this.listAdapter.getCount() -1){
				viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
			}else {
				viewHolder.mvUserReadTime.setVisibility(View.GONE);
			}


			// All avatars in secret chat show the same fixed head image.
			setUserIconForGetView(chatMsgEntity ,viewHolder.mvUserHead);

			return convertView;
		}

		protected void setUserIconForGetView(Message chatMsgEntity,ImageView imageView) {
			imageView.setImageResource(R.drawable.secert_head);
		}

		// Draws the read state and, for read messages with a deletion time, a seconds countdown
		// that deletes the message when it ends. The timer is stored in TimerManager under the
		// message fingerprint, so drawing the row again reuses it instead of starting a second
		// one.
		protected void setupDeleteStatusForGetView(Message chatMsgEntity,final   TextView mvTextView   ,ImageView imageView    ) {
			final  Timer timer =(Timer) TimerManager.getInstance().get(chatMsgEntity.getFingerPrintOfProtocal());

			// A message counts as read when it is flagged read or has a read time.
			if (chatMsgEntity.isFriendRead ||chatMsgEntity.getReadTime()>0 ){
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.read);
				//设置了阅后删除时长时显示倒计时
				if (chatMsgEntity.deleteMsgTotalTime > 0){
					mvTextView.setVisibility(View.VISIBLE);
					long updateTime = System.currentTimeMillis() ;//当前时间
					// Remaining time in milliseconds. For example, a 10 s limit read 3,000 ms ago
					// gives 10,000 − 3,000 = 7,000 ms.
					long  leftTime = 1000 * chatMsgEntity.deleteMsgTotalTime - (updateTime -  chatMsgEntity.getReadTime());
					if (timer == null){
						// The seconds field becomes the remaining whole seconds, 7 in that
						// example. Each tick then shows it and subtracts one.
						chatMsgEntity.deleteMsgTotalTime = leftTime/1000;
						// Ticks every 1000 ms until leftTime runs out.
						final  Timer mTimer = new Timer(leftTime, 1000, SecretCountDownListActivity.this) {
							@Override
							public void onTick(long millisUntilFinished, Object[] var) {
								// var is the array given to setObject below: index 0 is the
								// countdown view and index 1 the message.
								TextView textView = (TextView)var[0];
								Message message = (Message) var[1];
								textView.setText(message.deleteMsgTotalTime +"s");
								// Counts the stored seconds down in step with the ticks, so the
								// row shows 7s, 6s and so on.
								message.deleteMsgTotalTime -=1;
								Log.d(TAG, textView.hashCode() +  "hashCode : 倒计时XXXXXX" );
								Log.d(TAG, textView.getParent().hashCode() +  " getParent : 倒计时XXXXXX" );
								Log.d(TAG, " : 倒计时XXXXXX end" );
							}

							@Override
							public void onFinish(Object[] var) {
								// At zero the row shows the read text and the message is deleted
								// on both sides through delmsg.
								TextView textView = (TextView)var[0];
								Message message = (Message) var[1];
								textView.setText(getString(R.string.friend_read));
								ArrayList<Message> list = new ArrayList<>();
								list.add(message);
								delmsg(list);
							}
						};
						// Binds the view and the message that the callbacks read from var.
						mTimer.setObject(new Object[]{mvTextView,chatMsgEntity});
						// Registering the timer under the fingerprint is what the lookup at the
						// top of this method finds next time.
						TimerManager.getInstance().add(chatMsgEntity.getFingerPrintOfProtocal(),mTimer);
					}
				}
			}else {
				// Unread messages hide the countdown.
				imageView.setImageResource(R.drawable.unread);
				mvTextView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean localUtilsDefaultToAESEncry, String filePath, String bytesFileName) {
			// Sends only when the encryption flag is true. msgType 1 is an image and 2 is voice;
			// other values send nothing.
			if(localUtilsDefaultToAESEncry)
			{
				// 图片消息
				if(msgType == 1) {
					SecretMessageHelper.sendImageMessageAsync((Activity)context, SecretCountDownListActivity.this.friendUIDForInit
							, filePath, bytesFileName, null);

				}
				// 语音消息
				else if(msgType == 2) {
					SecretMessageHelper.sendVoiceMessageAsync((Activity)context, SecretCountDownListActivity.this.friendUIDForInit
							, filePath, bytesFileName, null);
				}
			}
		}

		@Override
		protected void onScrollToBottom() {
			// Reaching the bottom clears the unread bubble count.
			if(unreadMessageBallonWrapper != null)
				unreadMessageBallonWrapper.resetUnreadCount();
		}

		@Override
		protected void reSendImpl(Message chatEntity) {
			// Resends the failed message to the friend this adapter was built for.
			ReSendHelper.reSend((Activity)this.context, chatEntity,this.friendUID);
		}
	}

	//内容为空的多选模式回调实现
	@SuppressWarnings("unused")
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {

		/**
		 * Returning false here stops any action mode started with this listener. The other
		 * callbacks do nothing.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			return false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {


		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode,
											  int position, long id, boolean checked) {

		}

	}

	//-------------------------------EventBus接收消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(Message chatMsgEntity) {
		// Appends the EventBus message to the end of the backing list and redraws. ThreadMode.MAIN
		// keeps the list changes on the UI thread.
		Log.e(TAG, "onReceiveMsg: " + chatMsgEntity.getFingerPrintOfProtocal());
		chattingDatas.getDataList().add(chatMsgEntity);
		listAdapter.notifyDataSetChanged();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(ReadingStatus status) {
		// A read receipt from the friend marks the matching messages read with the current time,
		// saves that time and redraws.
		Log.e(TAG, "onReceiveMsg: " + status.toString());
		for (int i = 0; i <chattingDatas.getDataList().size(); i++) {
			if (status.getMessageID().equals(chattingDatas.getDataList().get(i).getFingerPrintOfProtocal())){
				// Messages already read are skipped, so a repeated receipt does not restart their
				// countdown.
				if (!chattingDatas.getDataList().get(i).isFriendRead){
					chattingDatas.getDataList().get(i).setFriendRead(true);

					chattingDatas.getDataList().get(i).setReadTime(System.currentTimeMillis());
					//持久化已读时间
					SecretChatHisrtoryTable instance = SecretChatHisrtoryTable.getInstance(this);
					// Opened for this single update and closed right after, as in getView.
					instance.open();
					instance.updateReadTime(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid(), chattingDatas.getDataList().get(i).getReadTime(),chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
					instance.close();
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * Switches between the text box and the record button. The voice button's background shows the
	 * keyboard icon while recording mode is on.
	 */
	public void setVideoText() {
		// isShown is true only when the text box and all its parents are visible.
		if (txtMsg.isShown()){
			btnSendVoice.setBackgroundResource(R.drawable.icon_softkeyboard_nomal);
			showVoice();
		}else {
			showText();
			btnSendVoice.setBackgroundResource(R.drawable.chat_realvoice_btn);
		}
	}

	/**
	 * Voice mode hides the text box and shows the hold-to-talk button.
	 */
	protected void showVoice(){
		txtMsg.setVisibility(View.GONE);
		mBtnVoice.setVisibility(View.VISIBLE);
	}

	/**
	 * Text mode is the reverse of showVoice.
	 */
	protected void showText(){
		txtMsg.setVisibility(View.VISIBLE);
		mBtnVoice.setVisibility(View.GONE);
	}

	/**
	 * Sets the voice button icon to match whichever input is currently visible.
	 */
	protected void checkVoice(){
		//当前是语音模式时显示键盘图标
		if (mBtnVoice.isShown()){
			btnSendVoice.setBackgroundResource(R.drawable.icon_softkeyboard_nomal);
		}else {
			btnSendVoice.setBackgroundResource(R.drawable.chat_realvoice_btn);
		}
	}

	/**
	 * Returns every message the adapter holds. It indexes the adapter directly, so no header
	 * offset is needed.
	 */
	public ArrayList<Message> getReadItem(){
		ArrayList<Message> list = new ArrayList<>();
		for (int i = 0 ; i<listAdapter.getCount() ; i++ ){
			list.add((Message) listAdapter.getItem(i));
		}
		return list;
	}

	/**
	 * For each message it deletes the provider copy and the history row (keyed by the local uid),
	 * adds the fingerprint to the notice, and removes the row from the list. One delete notice
	 * then goes to the friend for the whole batch.
	 */
	protected void delmsg(ArrayList<Message> list) {
		RosterElementEntity localUserInfo = MyApplication.getInstance(SecretCountDownListActivity.this).getIMClientManager().getLocalUserInfo();
		String FingerPrint = null;
		for (int j = 0 ; j<list.size() ; j++ ){
			Message msg = list.get(j);
			//删除聊天记录消息
			MyApplication.getInstance(SecretCountDownListActivity.this).getIMClientManager().getMessagesProvider().delSecretMessages(SecretCountDownListActivity.this,friendUIDForInit,msg.getFingerPrintOfProtocal());
			SecretChatHisrtoryTable instance = SecretChatHisrtoryTable.getInstance(SecretCountDownListActivity.this);
			instance.deleteHistory(localUserInfo.getUser_uid(),friendUIDForInit,msg.getFingerPrintOfProtocal());
			// Builds the comma-joined list: "a" after the first message, "a,b" after the second.
			if (FingerPrint == null){
				FingerPrint = msg.getFingerPrintOfProtocal();
			}else {
				FingerPrint = FingerPrint + ","+msg.getFingerPrintOfProtocal();
			}
			// Logs the fingerprints gathered so far.
			Log.e(TAG, "delmsg:---删除消息 "+FingerPrint);
			chattingDatas.remove(msg,true);
		}
		// Sent once, after the loop, with all the fingerprints.
		sendDeletePlainTextMessageImpl("需要删除的信息",FingerPrint,null);
	}
}
