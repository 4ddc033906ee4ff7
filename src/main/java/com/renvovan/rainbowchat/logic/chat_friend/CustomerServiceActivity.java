package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
  * 单聊聊天界面的activity：负责单聊聊天界面UI的显示和处理。
 */
public class CustomerServiceActivity extends DataLoadableActivity
{
	/** 日志TAG */
	private final static String TAG = CustomerServiceActivity.class.getSimpleName();
	private final int              CONTEXT_MENU_ID_COPY = 1;   // 长按菜单：复制
	private final int              CONTEXT_MENU_ID_Dell = 2;
	private final int              CONTEXT_MENU_Multiple_Dell = 3;
	private String 		   		   friendId ;
	private Point floatMenuShowPoint = new Point();

	// 防熄屏时用到的变量
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private Button btnBackToFriends = null;
	private ImageView btnSeeMore = null;
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;
	// 发送图片功能窗口
	private SendImageWrapper menuWindowForSendPic = null;

	private LinearLayout rl_bottom;
	private LinearLayout show_select;
	private ImageView select_cancel;
	private ImageView select_del;
	private ImageView select_all;
	private SendVoiceDialog recordVoiceDlg = null;

	// 根布局
	private LinearLayout layoutChattingRoot = null;


	private String friendUIDForInit = null;

	private boolean startupRealTimeVoiceBeCallingForInit = false;
	private long startupRealTimeVoiceBeCallingTimeForInit = 0;
	/** 标题右上方的昵称View */
	private TextView viewNickName;
	/** 标题右上方的在线状态View */
	private TextView viewLiveStatus;
	/** 聊天内容列表的ListView */
	private ListView listView;
	/** listView的适配器 */
	private FriendChattingListAdapter listAdapter;
	/** listView的数据源 */
	private ArrayListObservable<Message> chattingDatas = null;
	/** 聊天内容listView的数据源大小变化监听器（使得每次刷新列表时，当前聊天界面始终保持显示最后一个item行） */
	private Observer chattingDatasObserver = null;
	private Button btnSend;
	private EditText txtMsg;
	private ImageView chatting_list_view_emojBtn;
	private AvatarGetWrapper avatarGetWrapper = null;
	// 观察朋友在线状态变化通知的观察者
	private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{


		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

        // * 标识用户现在正来到前台聊天界面
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(this.friendUIDForInit);

		// 初始化朋友的最新在线状态
		RosterElementEntity.setLiveStatusChangeObs(this.friendsLiveStatusChangeObs);

		// 强制当前页面设备屏幕保持常亮（超级省电模式不受影响）
		if(this.wakeLock != null)
			this.wakeLock.acquire();
		// 进入聊天界面后，该聊天朋友当前未读消息数清0
		// * TODO: 【本方法作用1】刷新通知条：App在来到后才可台显示（即正在聊天着的时候），那么就删除已读的闪屏文字提示
		// * TODO: 【本方法作用2】刷新通知条：这里是刷新当前用户未读消息数记录的小红点
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(4, this.friendUIDForInit, 0, true);
		
		// 自动该朋友的最新在线状态刷新UI
		this.refreshLiveStatusUIAuto();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

        // * 标识用户已离开聊天界面
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
		if(this.wakeLock != null)
			this.wakeLock.release();
	}

	@Override
	protected void onDestroy()
	{
		// 释放掉头像资源
		this.avatarGetWrapper.releaseAvatarBitmap();

		super.onDestroy();
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	@Override
	protected void initDataFromIntent()
	{
		// 从意图中获取好友ID
		ArrayList<Object> list =(ArrayList<Object>)IntentFactory.parseChatIntent(this.getIntent());
		// 获取对方ID
		this.friendUIDForInit = (String)list.get(0);
		// 获取对方是否是视频邀请
		this.startupRealTimeVoiceBeCallingForInit = (Boolean)list.get(1);
		// 获取对方发出的视频邀请时间戳
		this.startupRealTimeVoiceBeCallingTimeForInit = (Long)list.get(2);

	}

	/**
	 * Removes the first message whose fingerprint equals msg. An empty msg does nothing. The break
	 * stops the loop after one removal, so the indexes shifted by the removal are never read.
	 */
	public void updataList(String msg){
		Log.d(TAG, "msg: "+msg );
		if(!msg.equals("")) {
			if(chattingDatas.getDataList().size() !=0) {
				for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
					Message message = chattingDatas.get(i);
					Log.d(TAG, "msg: size ==  " + i + " getFingerPrintOfProtocal:" + message.getFingerPrintOfProtocal());
					if (message.getFingerPrintOfProtocal().equals(msg)) {
						chattingDatas.remove(i, true);
						break;
					}
				}
			}else{
				// With no messages loaded there is nothing to remove, so the list is only redrawn.
				Log.d(TAG, "msg: size == 0 "+msg );
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.chatting_list_view);

		// 获取相关ui的对象引用
		txtMsg = (EditText)findViewById(R.id.chatting_list_view_msgEdit);
		btnSend = (Button)findViewById(R.id.chatting_list_view_sendBtn);
		viewNickName = (TextView)findViewById(R.id.chatting_list_view_nickNameView);
		viewLiveStatus = (TextView)findViewById(R.id.chatting_list_view_liveStatusView);
		btnBackToFriends = (Button)findViewById(R.id.chatting_list_view_backToFriendsBtn);
		btnSeeMore = (ImageView)findViewById(R.id.chatting_list_view_seeMoreBtn);

		chatting_list_view_emojBtn = (ImageView)findViewById(R.id.chatting_list_view_emojBtn);

		show_select = (LinearLayout)findViewById(R.id.show_select);
		select_cancel = (ImageView)findViewById(R.id.select_cancel);
		select_del = (ImageView)findViewById(R.id.select_del);
		select_all = (ImageView)findViewById(R.id.select_all);
		rl_bottom = (LinearLayout)findViewById(R.id.rl_bottom);

		layoutChattingRoot = (LinearLayout)findViewById(R.id.chatting_list_view_rootLL);
		listView = (ListView)findViewById(R.id.chatting_list_view_listView);
		initListViewAndAdapter();

		// 获取头像（以便聊天记录中显示头像时不用每次都去加载）
		this.avatarGetWrapper = new AvatarGetWrapper(this, this.friendUIDForInit);
		// The avatars are loaded once here so list rows can reuse them. onDestroy releases them
		// before the activity is torn down.
		this.avatarGetWrapper.refreshAvatar(true);

		// Data is not loaded on create. queryData returns null and refreshToView does nothing.
		this.setLoadDataOnCreate(false);
	}
	
	@Override
	protected void initListeners()
	{
		// 显示更多
		View.OnClickListener showSeeMoreListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The nickname, the status text and the more button all share this one click
				// action.
				Toast.makeText(CustomerServiceActivity.this,CustomerServiceActivity.this.getString(R.string.app_name3), Toast.LENGTH_SHORT).show();

			}
		};
		viewLiveStatus.setOnClickListener(showSeeMoreListener);
		viewNickName.setOnClickListener(showSeeMoreListener);
		btnSeeMore.setOnClickListener(showSeeMoreListener);

		chatting_list_view_emojBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CustomerServiceActivity.this,CustomerServiceActivity.this.getString(R.string.not_yet), Toast.LENGTH_SHORT).show();

			}
		});
		// 发送消息
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doSendTextMessage();
			}
		});


		// 返回朋友列表界面
		btnBackToFriends.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	private void hidSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOPen = inputMethodManager.isActive(); //isOpen若返回true，则表示输入法打开
		// The keyboard is hidden only when the input method reports that it is active.
		if (inputMethodManager != null && isOPen) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 列表相关初始化工作包括数据源的准备和listview的创建和初始化以及adapter的设置。
	 */
	private void initListViewAndAdapter()
	{
		// 初始化数据源
		if(this.chattingDatas == null)
		{
			this.chattingDatas = new ArrayListObservable<Message>();
		}
		
		// 未读消息提示气泡
		this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.chatting_list_view_unreadBallonBtn)
		{
			@Override
			protected void fireOnClickBallon()
			{
				// * 有未读消息时滚动到最后一条
				if(listAdapter != null) {
					listAdapter.showLastItem();
				}

			}
		}; 
		
		// 初始化适配器
		this.listAdapter = new FriendChattingListAdapter(this, listView, this.friendUIDForInit);
		
		// 将listview和它的adapter绑定
		this.listView.setAdapter(this.listAdapter);

	}
	
	/**
	 * 用于观察朋友在线状态变化通知的观察者.
	 * 
	 * @return
	 */
	private Observer createFriendsLiveStatusChangeObs()
	{
		return new ObserverProvider.FriendLiveStatusChangeObs()
		{	
			@Override
			protected void fireOnline(String uid, String nickName)
			{
				refreshLiveStatusUI(true);
				
				Log.i(TAG, MessageFormat.format(CustomerServiceActivity.this.$$(R.string.chat_friend_on_line), uid));
			}
			
			@Override
			protected void fireOffline(String uid, String nickName)
			{
				refreshLiveStatusUI(false);
				
				Log.d(TAG, MessageFormat.format(CustomerServiceActivity.this.$$(R.string.chat_friend_off_line), uid));
			}
		};
	}
	
	/**
	 * 创建文件状态变化监控对象。
	 * @return
	 */
	private Observer createFileStatusChangedObserver()
	{
		return new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// Any file status change redraws the whole list.
				CustomerServiceActivity.this.listAdapter.notifyDataSetChanged();
			}
		};
	}
	
	private void doSendTextMessage()
	{
		sendPlainTextMessageImpl(new Observer()
		{	
			@Override
			public void update(Observable observable, Object arg)
			{
				// The input box is cleared only when the sender calls this observer back. It is
				// not cleared when the send starts.
				txtMsg.setText("");
			}
		});
	}
	
	protected void sendPlainTextMessageImpl(Observer observer)
	{
		String txtStr = this.txtMsg.getText().toString();
		sendPlainTextMessageImpl(txtStr, observer);
	}
	

	/**
	 * 发送文本消息的方法实现。
	 *
	 * @param txtStr 要发送界面输入框中的文字内容
	 */
	public void sendPlainTextMessageImpl(String txtStr, Observer observer)
	{
		MessageHelper.sendPlainTextMessageAsync(CustomerServiceActivity.this, this.friendUIDForInit, txtStr, observer);

	}

	public void sendDeletePlainTextMessageImpl(String fingerPrintOfProtocalPic,String fingerPrintOfProtocal,Observer observer)
	{
		MessageHelper.sendDeletePlainTextMessageAsync(CustomerServiceActivity.this, this.friendUIDForInit, fingerPrintOfProtocalPic, fingerPrintOfProtocal, observer);

	}

	private void initToFriend()
	{
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
		// If the peer is not in the friends list, a prompt is shown and the screen closes once it
		// is dismissed.
		if(friend == null)
		{
			new AlertDialog.Builder(CustomerServiceActivity.this)
					.setTitle($$(R.string.general_prompt))
					.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), this.friendUIDForInit))
					.setPositiveButton($$(R.string.general_got_it),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									finish();
								}
							}).show();
		}
		else
		{
			// 设置聊天界面的标题链接为指定的朋友昵称
			viewNickName.setText((friend.getRemarks() != null) ? friend.getRemarks(): friend.getNickname());
			this.refreshLiveStatusUI(friend.isOnline());
			
			// 创建聊天记录的数据源监听器
			this.chattingDatasObserver = new Observer()
			{
				@Override
				public void update(Observable observable, Object data)
				{
					// Every change redraws the list. A null notification carries no details, so
					// only the redraw happens.
					listAdapter.notifyDataSetChanged();
					// * 当收到了消息或发出消息 每次输入框聊天记录实现下拉进屏幕

					if(data != null) {
						ArrayListObservable.UpdateDataToObserver upDataFromObserver = (ArrayListObservable.UpdateDataToObserver) data;

						// * 如果是自己发出的消息，则滚动到底部以方便把消息显示出来
						if (upDataFromObserver.getExtraData() != null && ((Message)upDataFromObserver.getExtraData()).isOutgoing()) {
							if(listAdapter != null){
								listAdapter.showLastItem();
							}
						}
						// * 来自对方的消息
						else {
							// * 如果用户此刻正处于非聊天消息列表的底部
							if (!listAdapter.isLastItemVisible()) {
								// * 如果时新增消息时，就累加未读消息（小红点）
								if (upDataFromObserver != null && upDataFromObserver.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
									if (unreadMessageBallonWrapper != null) {
										unreadMessageBallonWrapper.addUnreadCount(1);
									}
								}
							}
							// * 用户此刻正处于聊天消息的底部
							else{
								// * 实现屏幕下拉（防止消息显示不全）
								if(listAdapter != null){
									listAdapter.showLastItem();
								}
							}
						}
					}

				}
			};
			// 添加刚刚创建的聊天数据源监听器
			chattingDatas.addObserver(chattingDatasObserver);
			
			// 将数据源设置给适配器并刷新聊天界面
			listAdapter.setListData(chattingDatas.getDataList());
			listAdapter.notifyDataSetChanged();
			
			this.listAdapter.showLastItem();	// 展示最后一条消息
		}
	}	
	
	private void deInitToFriend(String toUid)
	{
		// 清理数据源对象
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, toUid);
		if(this.chattingDatas != null && this.chattingDatasObserver != null)
			this.chattingDatas.removeObserver(chattingDatasObserver);
	}
	
	private void refreshLiveStatusUIAuto()
	{
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
		// A peer missing from the friends list is shown as offline.
		if(friend != null)
			this.refreshLiveStatusUI(friend.isOnline());
		else
			this.refreshLiveStatusUI(false);
	}
	
	private void refreshLiveStatusUI(boolean online)
	{
		if(online)
		{
			viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
			ToolKits.setDrawLeft(CustomerServiceActivity.this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
		}
		else
		{
			viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
			ToolKits.setDrawLeft(CustomerServiceActivity.this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// 记录下最后一次手指在屏幕上的位置，以专用于正确显示长按浮动菜单
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.floatMenuShowPoint.x = (int)ev.getRawX();
			this.floatMenuShowPoint.y = (int)ev.getRawY();
		}
		
		// Any exception thrown while dispatching is logged and swallowed, and the event is then
		// reported as not handled.
		try
		{
			return super.dispatchTouchEvent(ev);
		} 
		catch (Exception e)
		{
			Log.w(TAG, e);
			return false;
		}
	}

	private void showMsgPOP(final int position){

	}
	
	@Override
	protected DataFromServer queryData(String... p)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object jsonObject)
	{

	}

	/**
	 * 聊天内容信息列表的适配器类.
	 *
	 */
	private class FriendChattingListAdapter extends AbstractChattingListAdapter
	{
		public FriendChattingListAdapter(Activity context, ListView listView, String uid)
		{
			super(context, listView, uid, true);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas()
		{
			return CustomerServiceActivity.this.chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap()
		{
			return CustomerServiceActivity.this.avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return CustomerServiceActivity.this.avatarGetWrapper.getFriendAvatarBitmap();
		}

		@Override
		protected void onScrollToBottom()
		{
			// Reaching the bottom of the list means the user has seen everything, so the unread
			// balloon count goes back to zero.
			if(CustomerServiceActivity.this.unreadMessageBallonWrapper != null)
				CustomerServiceActivity.this.unreadMessageBallonWrapper.resetUnreadCount();
		}
		
		@Override
		protected void reSendImpl(Message chatMsgEntity)
		{
			// Resending goes to the peer ID the adapter was created with.
			ReSendHelper.reSend((Activity)this.context, chatMsgEntity, this.friendUID);
		}
		
		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int mt, boolean cityIsFake,
				String cityCode, String cityName){}
	}


}
