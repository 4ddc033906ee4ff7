/*
 * Shows the signed-in user's friend list as a tab fragment. queryData pulls the roster from the
 * FriendsListProvider. refreshToView tags each entry with an A–Z or '#' section letter, taken from
 * the pinyin of its remark or nickname, then sorts the list and hands it to RosterListAdapter. The
 * adapter draws each row with its letter header, VIP badge, online state, unread count and avatar.
 * staticListData and rosterListAdapter are shared by the lifecycle methods, observers, the
 * EventBus subscriber, the side bar and the dialogs, and most of these call
 * rosterListAdapter.notifyDataSetChanged, so initViews must create the adapter before any of them
 * run. Deleting goes from a long press through a confirm dialog to DeleteFriendAsync; the scan
 * menu item starts a camera scan whose result comes back through onActivityResult with request
 * code 11002.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.zxing.activity.CaptureActivity;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_friend.customer.CustomerServicrRecycleActivity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.FriendsID;
import com.renvovan.rainbowchat.logic.chat_friend.dto.RefreshDto;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.launch.fragment.BaseFragment;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.FriendChattingQueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.widget.sidebar.CharacterParser;
import com.renvovan.widget.sidebar.PinyinComparator;
import com.renvovan.widget.sidebar.SideBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天界面上tabBar中"聊天联系人列表"tab对应的Fragment视图实现类。
 */
public class FriendsListActivity extends BaseFragment {

	/**
	 * Tag used by every Log call in this fragment.
	 */
	private final static String TAG = "FriendsListActivity";
	/**
	 * Assigned only in onResume. The listeners, the adapter, the async task and showToast all read
	 * it, so they rely on onResume having run at least once.
	 */
	private Context mContext;// Activity对象上下问

	// --------------------------------------------------------------------------------------- 浮动窗口菜单状态
	/** 按下MORE按钮时的浮动菜单：邀请好友 */
	private final int FLOAT_MENU_ID_INVITE_FRIEND = 1;
	/** 按下MORE按钮时的浮动菜单：添加好友 */
	private final int FLOAT_MENU_ID_ADD_USER = 2;
	/** 按下MORE按钮时的浮动菜单：清空当前会话 */
	private final int FLOAT_MENU_ID_Clean_USER = 3;
	/** 按下MORE按钮时的浮动菜单坐标 */
	private Point floatMenuForMore_ShowPoint = new Point();

	// --------------------------------------------------------------------------------------- 视图控件声明
	/** 标题搜索按钮 * */
	private ImageView btnSearch;
	/** 右侧滚动条 */
	private SideBar mSidBar;
	/**
	 * Handed to the SideBar through setTextView in initViews.
	 */
	public TextView dialog;
	/**
	 * A header view is added to this list in initViews, so its item positions run one ahead of
	 * data indexes; the side bar and long-press handlers both correct for that offset.
	 */
	private ListView rosterListView;
	/**
	 * Used once in initViews to inflate the list header.
	 */
	private LayoutInflater infalter;
	/**
	 * The title bar's title view; initViews sets it to the partner-list string.
	 */
	private TextView titleView;
	/**
	 * 添加好友按钮
	 */
	private LinearLayout roster_list_view_addFriendLL;
	/**
	 * Found in the inflated list header, not in the fragment's own layout.
	 */
	private LinearLayout ll_all_hint;
	/**
	 * Also part of the list header; clicking it opens the verification reminders screen.
	 */
	private LinearLayout create_friend_fle;
	/**
	 * Opens SearchActivity with the "friend" type, while the title-bar search button passes
	 * "alarms".
	 */
	private LinearLayout layoutSearch;
	/**
	 * 中英文字符解析
	 */
	private CharacterParser characterParser;
	/**
	 * Sorts staticListData after refreshToView has filled in each entry's letters, and sorts the
	 * result in filterData.
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * 按钮浮动菜单对像
	 */
	private FloatMenu floatMenu = null;

	/**
	 * Anchor view that the gift popup is shown over, at the bottom centre.
	 */
	private ViewGroup contentMainFL = null;

	/**
	 * Holds the same view as roster_list_view_addFriendLL, because both are looked up by the same
	 * id. The adapter shows it when the list is empty and hides it otherwise.
	 */
	private ViewGroup addFriendLL = null;
	/**
	 * Text is set by the adapter's notifyDataSetChanged as "online/total", for example "3/10".
	 */
	private TextView viewLoversCount = null; // 你的朋友，在线数量;
	/** 标题栏更多按钮 * */
	private ImageView btnMore = null;
	/**
	 * 自定义标题栏对象
	 */
	private CustomeTitleBar customeTitleBarResId = null;

	/** 用于标题栏上的背包按钮 * */
	private Button btnPackage = null;
	/** 用于左侧标题栏的头像视图控件 */
	private ImageView headIcon = null;

	// --------------------------------------------------------------------------------------- 礼物相关UI初始化

	/**
	 * 礼物录工具框对象。
	 *
	 */
	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;

	/**
	 * 观察者对象：用于实现有关人收到礼物时的界面UI刷新。
	 *
	 */
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(
			getActivity());

	/** 列表的数据源（基于泛型） */
	private ArrayListObservable<RosterElementEntity> staticListData = null;
	/**
	 * Created in initViews. Its notifyDataSetChanged also toggles the empty-list hint and the
	 * friend count.
	 */
	private RosterListAdapter rosterListAdapter; // 最终显示在界面上的列表适配器

	/**
	 * 容器里的数据变化时的观察者（可直接用于监听{@link AListAdapter2}的变化）
	 */
	private Observer addMessagesObserver = new Observer() {
		// Registered with the TransDataListener in onResume and cleared in onPause, so incoming
		// messages only redraw rows (and their unread badges) while this tab is resumed.
		public void update(Observable o, Object arg) {
			rosterListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 好友状态变化的UI通知观察者。
	 *
	 */
	private Observer friendsLiveStatusChangeObs = new ObserverProvider.FriendLiveStatusChangeObs() {

		// Going online and going offline lead to the same full redraw, because getView reads each
		// friend's live status afresh for every row.
		@Override
		protected void fireOnline(String userUid, String nickname) {
			updateForLiveStatusChanged();
		}

		// 如果某个好友是offline这里应该在好友列表会立即显示下线了哦
		@Override
		protected void fireOffline(String userUid, String nickname) {
			updateForLiveStatusChanged();
		}

		// Redraws every row instead of locating the affected friend, since the row only shows
		// whatever status the entity holds.
		private void updateForLiveStatusChanged() {
			rosterListAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * Set by refreshToView and removed from staticListData in onDestroy; stays null if no data
	 * ever arrived, which is why onDestroy checks it.
	 */
	private Observer listDatasObserver = null;

	/**
	 * No arguments are put into the fragment; callers get a plain instance.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new FriendsListActivity();
		//这里可以根据自己的需要封装参数
		return fragment;
	}

	/**
	 * Hooks the gift observer into the TransDataListener before registering with EventBus.
	 * onDestroy undoes both steps.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置礼物消息接收观察者
		MyApplication.getInstance2().getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
		// 礼物pop选择弹出框的onResume中被调用
		if (giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentResume();
		// EventBus refuses a second registration of the same subscriber, so the check keeps a
		// repeated onCreate on the same instance from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	// 可更新的线程
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(RefreshDto refreshDto) {
		// Delivered on the main thread (ThreadMode.MAIN), so the adapter can be refreshed directly
		// from here.
		rosterListAdapter.notifyDataSetChanged();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(FriendsID friendsID) {

	}
	/**
	 * Layout resource id supplied to BaseFragment for this tab.
	 */
	@Override
	protected int setLayout() {
		return R.layout.friends_list_view;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * mContext must be assigned before the following calls, since each of them goes through
	 * MyApplication.getInstance(mContext) or hands it to a callback.
	 */
	public void onResume() {
		super.onResume();
		mContext = getActivity();
		// Redraws the list on return, so unread counts and online states that changed while the
		// tab was paused are shown.
		rosterListAdapter.notifyDataSetChanged();
		// Paired with the null reset in onPause, so message updates reach this adapter only while
		// the fragment is resumed.
		MyApplication.getInstance(mContext).getIMClientManager().getTransDataListener().setAddMessagesObserver(addMessagesObserver);

		// 设置监听器，以便能在界面上显示好友在线/离线状态
		RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);

		// 设置左侧我的真正头像
		RosterElementEntity currentLoginUserInfo = MyApplication.getInstance(mContext).getIMClientManager().getLocalUserInfo();
		// Without local user info the head icon keeps whatever image the layout gives it.
		if (currentLoginUserInfo != null) {
			// Loads the current user's avatar into headIcon at 120 by 120. The callback rounds the
			// bitmap before showing it.
			ShowUserAvatar showAvatar = new ShowUserAvatar(getActivity(), currentLoginUserInfo.getUser_uid(), headIcon, true, 120,
					120) {
				protected void avatarUpdate(Bitmap avatarBM) {
					// 对象有效才显示（有可能界面已还没有初始化时，本对像就已经回调到这里了哦）
					if (viewAvatar != null)
						// 显示真正的头像（用户有设置头像才有结果哦）
						viewAvatar.setImageBitmap(ToolKits.toRound(mContext,avatarBM));
				}
			};
			// Shows the avatar that is already cached; avatarUpdate delivers the bitmap when it
			// arrives.
			showAvatar.showCahedAvatar();
		}
	}

	/**
	 * Only the message observer is detached here; the gift observer and the EventBus registration
	 * stay until onDestroy.
	 */
	public void onPause() { // 离开本界面时，清空adpater对ChattingActivity的引用
		super.onPause();
		MyApplication.getInstance(mContext).getIMClientManager().getTransDataListener().setAddMessagesObserver(null);
	}

	/**
	 * Releases in turn the EventBus registration, the list-data observer, the gift observer, and
	 * then pauses the gift popup if one was created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		// 删除观察者
		if (listDatasObserver != null) {
			// Detaches the observer from staticListData as it is now, which is the list that
			// refreshToView last assigned.
			staticListData.removeObserver(listDatasObserver);
		}
		MyApplication.getInstance(mContext).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
		// 礼物pop选择弹出框的onPause中被调用
		if (giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentPause();
	}

	/**
	 * 栏目靠右侧的FloatMenu（像弹出气泡对话框样子的）事件响应。
	 */
	private void initFloatMenu(){
		// Kept final so the click handler can map a clicked position back to its item. Position 0
		// is "add friend" (action 2) and position 1 is "scan" (action 1).
		final ArrayList<MenuItem> menuItemList = new ArrayList<>();

		// 创建添加好友按钮
		MenuItem item_addFriend = new MenuItem().setItem(getString(R.string.roster_list_view_search)).setItemResId(R.drawable.common_top_jiahao_addfriend).setItemActionId(FLOAT_MENU_ID_ADD_USER);
		menuItemList.add(item_addFriend);

		// 添加二维码扫一扫
		MenuItem item_scan =  new MenuItem().setItem(getString(R.string.home_menu_add_scanit)).setItemResId(R.drawable.common_top_jiahao_scan).setItemActionId(FLOAT_MENU_ID_INVITE_FRIEND);
		menuItemList.add(item_scan);

		// Anchored to btnMore, which initViews assigns before it calls this method.
		this.floatMenu = new FloatMenu(getActivity(),btnMore);
		this.floatMenu.items(menuItemList);
		this.floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onClick(View v, int position) {
				// The action id is read from the item itself, so the switch still works if the
				// items are reordered.
				MenuItem item =  menuItemList.get(position);
				if(null == item){
					return;
				}
				// Action 1 starts the camera scan and action 2 opens the find-friend screen; any
				// other id does nothing.
				switch (item.getItemActionId()){
					case FLOAT_MENU_ID_INVITE_FRIEND:
						startQrCode();
						break;
					case FLOAT_MENU_ID_ADD_USER:
						startActivity(IntentFactory
								.createFindFriendIntent(getActivity()));
						break;
				}
			}
		});
	}

	/**
	 * Every listener here is set on a view assigned in initViews, so this must run after
	 * initViews.
	 */
	protected void initListeners() {
		create_friend_fle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View jiaview) {
				startActivity(IntentFactory.createVerificationRemindersActivityIntent(mContext));
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View jiaview) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				// The "alarms" type marks a search started from the title bar, while layoutSearch
				// starts one with "friend".
				intent.putExtra("key_is_type", "alarms");
				startActivity(intent);
			}
		});
		// Jumps the list to the first friend whose section letter matches the letter touched on
		// the side bar.
		mSidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = rosterListAdapter.getPositionForSection((s.charAt(0)));
				// -1 means no friend has that letter, so the list stays where it is.
				if (position != -1) {
					Log.e(TAG,"联系人列表---------------onTouchingLetterChanged: " + position);
					// The header count is added because ListView positions include header views.
					// For example, with one header and the first 'B' at data index 3, the
					// selection goes to position 4.
					rosterListView.setSelection(position + rosterListView.getHeaderViewsCount());
				}
			}
		});
		layoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View jiaview) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				intent.putExtra("key_is_type", "friend");
				startActivity(intent);
			}
		});
		// 设置本界面中最右上端按钮 + 事件的响应
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View jiaview) {
				// Shows the menu built in initFloatMenu, anchored to btnMore.
				floatMenu.show();
			}
		});
		// The gift popup is created lazily by showGiftsToolsPopupWindow the first time this button
		// is pressed.
		final View.OnClickListener packageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示一个弹出框，框里会显示礼物（用户点击它，即发送给对方）
				showGiftsToolsPopupWindow();
			}
		};
		// 设置礼物包的事件响应
		btnPackage.setOnClickListener(packageClickListener);
		//添加好友按钮
		roster_list_view_addFriendLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View jiaview) {
				// 打开"添加联系人"页面
				startActivity(IntentFactory
						.createFindFriendIntent(getActivity()));
			}
		});

		// Opens the user's own profile screen.
		headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // 打开个人信息页面
                Intent intent = new Intent(mContext, UserActivity.class);
                startActivity(intent);
			}
		});

		//长按删除
		rosterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// i counts the header view, so i = 0 is the header and i = 3 is data index 2.
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				// 列表第0项是头部视图，数据索引需减1
				final int listposition = i-1 ;
				// Returning false on the header leaves the press unconsumed.
				if (listposition < 0)
					return false;
				// The confirm message is built with MessageFormat from a string resource, filling
				// in the friend's nickname.
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.roster_list_delete_title)
						.setMessage(MessageFormat.format(getString(R.string.roster_list_delete_confirm_message),staticListData.getDataList().get(listposition).getNickname()))
						.setPositiveButton(R.string.general_yes,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each confirmed delete runs its AsyncTask on a newly created
								// cached thread pool.
								new DeleteFriendAsync(mContext).executeOnExecutor(Executors.newCachedThreadPool(),staticListData.getDataList().get(listposition));
							}
						}).setNegativeButton(R.string.general_no, null).show();
				// Returning true consumes the long press, so the item click does not also fire on
				// release.
				return true;
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Shows the local user's nickname, and the whatsUp text when it is non-empty, otherwise the
	 * mail address.
	 */
	private void initMyInfoToUI(View rootView) {
		// 本地信息
		RosterElementEntity localUserInfo = MyApplication.getInstance(mContext).getIMClientManager().getLocalUserInfo();
		if (localUserInfo != null) {
			((TextView) rootView.findViewById(R.id.chatting_list_myinfo_myNickNameView)).setText(localUserInfo.getNickname());
			((TextView) rootView.findViewById(R.id.chatting_list_myinfo_myMailView)).setText(CommonUtils.isStringEmpty(localUserInfo
					.getWhatsUp()) ? localUserInfo.getUser_mail() : localUserInfo.getWhatsUp());
		}
	}

	/**
	 * Binds all views, builds the list header, the adapter and the float menu. btnMore and the
	 * adapter must be set before initFloatMenu and the listeners run.
	 */
	public void initViews(View rootView, Bundle savedInstanceState) {
		customeTitleBarResId = (CustomeTitleBar) rootView.findViewById(R.id.roster_list_view_titleBar);
		customeTitleBarResId.setLeftBackButtonVisible(false);
		customeTitleBarResId.setRightGeneralVisible(true);
		// The title bar's generic right button is hidden; the add and search buttons fetched below
		// take its place.
		customeTitleBarResId.getRightGeneralButton().setVisibility(View.GONE);
		customeTitleBarResId.getRightGeneralButton().setText("");
		customeTitleBarResId.getRightGeneralButton().setBackgroundResource(R.drawable.roster_list_view_more_btn_nomal);

		// 以下是设置带头像的标题栏按钮（"背包"按钮）
		customeTitleBarResId.getLeftGeneralButton().setVisibility(View.GONE);
		customeTitleBarResId.getLeftGeneralButton().setText("");
		customeTitleBarResId.getLeftGeneralButton().setBackgroundResource(R.drawable.roster_list_view_package_btn);

		// btnMore, btnSearch and btnPackage are fetched here and used by initFloatMenu and
		// initListeners.
		btnMore = customeTitleBarResId.getwidget_title_right_addBtn();
		btnSearch = customeTitleBarResId.getwidget_title_right_searchBtn();
		btnPackage = customeTitleBarResId.getLeftGeneralButton();

		btnMore.setImageResource(R.drawable.common_top_jiahao);
		customeTitleBarResId.getwidget_title_right_searchBtn().setVisibility(View.VISIBLE);
		titleView = customeTitleBarResId.getTitleView();
		titleView.setText(R.string.portal_activity_partner);

		// Looked up by the same id as roster_list_view_addFriendLL below, so both fields point to
		// one view.
		addFriendLL = (ViewGroup)rootView.findViewById(R.id.roster_list_view_addFriendLL);
		headIcon = (ImageView) rootView.findViewById(R.id.roster_list_view_myInfoLL_headIconView);
		contentMainFL = (ViewGroup) rootView.findViewById(R.id.roster_list_listView_contentMainFL);
		viewLoversCount = (TextView)rootView.findViewById(R.id.roster_list_localinfo_loversCountView);
		roster_list_view_addFriendLL = (LinearLayout) rootView.findViewById(R.id.roster_list_view_addFriendLL);
		layoutSearch = (LinearLayout) rootView.findViewById(R.id.layoutSearch);
		// Shared instances: the parser produces pinyin for section letters, and the comparator
		// orders the list by them.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = PinyinComparator.getInstance();

		mSidBar = (SideBar)rootView.findViewById(R.id.sidrbar);
		dialog = (TextView)rootView.findViewById(R.id.dialog);
		// The side bar gets the dialog TextView before any touch can happen.
		mSidBar.setTextView(dialog);
		rosterListView = (ListView) rootView.findViewById(R.id.roster_list_listView);
		//头部列表
		infalter = LayoutInflater.from(getActivity());
		// Inflated without a parent and added as a list header below.
		View head = infalter.inflate(R.layout.include_friend_new_top, null);
		ll_all_hint = (LinearLayout) head.findViewById(R.id.ll_all_hint);
		create_friend_fle = (LinearLayout) head.findViewById(R.id.new_create_friend_fle);
		// 列表数据UI对象初始化
		if (staticListData == null)
			staticListData = new ArrayListObservable<>();
		// The adapter's constructor reaches createListData, so staticListData must be non-null
		// first, which the lines above ensure.
		rosterListAdapter = new FriendsListActivity.RosterListAdapter(getActivity());
		// The header is added before setAdapter, which ListView required on older platform
		// versions.
		rosterListView.addHeaderView(head);
		rosterListView.setAdapter(rosterListAdapter);

		// 浮动菜单初始化
		initFloatMenu();
		// 为列表控件创建弹出菜单
		registerForContextMenu(rosterListView);
	}

	/**
	 * 显示礼物工具框对象。
	 */
	public void showGiftsToolsPopupWindow() {
		// The popup is created only once and gets forParentResume at creation. onCreate forwards
		// resume only when a popup already exists.
		if (giftsToolsPopupWindow == null) {
			// 礼物工具框真正初始化
			giftsToolsPopupWindow = new GiftsToolsPopupWindow(true, getActivity(), null);
			// 礼物pop选择弹出框的onResume中被调用
			giftsToolsPopupWindow.forParentResume();
		}

		// 从服务端获取并刷新到界面上
		giftsToolsPopupWindow.loadGiftsData();
		// 在底部居中显示弹出窗口
		giftsToolsPopupWindow.showAtLocation(this.contentMainFL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Wraps the provider's roster in a DataFromServer that is always marked successful.
	 * refreshToView casts its data back to ArrayListObservable of RosterElementEntity.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		DataFromServer d = new DataFromServer();
		d.setSuccess(true);
		// The false argument is passed as is to getRosterData.
		d.setReturnValue(MyApplication.getInstance(getActivity()).getIMClientManager().getFriendsListProvider().getRosterData(getActivity(), false));
		Log.e(TAG,"联系人列表:--queryData--" + d.getReturnValue().toString());
		return d;
	}

	/**
	 * Replaces staticListData with the new list, gives every entry a section letter, sorts the
	 * list, attaches a change observer and hands the list to the adapter.
	 */
	@Override
	protected void refreshToView(Object data) {
		Log.e(TAG,"refreshToView: " + data);

		ArrayListObservable<RosterElementEntity> staticList = (ArrayListObservable<RosterElementEntity>) data;
		staticListData = staticList;
		if(null != staticListData.getDataList() && staticListData.getDataList().size()>0){
			for (int i = 0; i < staticListData.getDataList().size(); i++) {

				Log.e(TAG,"联系人列表: refreshToView----备注--" + staticList.getDataList().get(i).getRemarks());
				// The remark wins over the nickname whenever it is non-null, matching the name
				// getView displays.
				String pinyin = "";
				if (staticListData.getDataList().get(i).getRemarks()!=null){
					pinyin = characterParser.getSelling(staticListData.getDataList().get(i).getRemarks());
				}else {
					// 根据汉字的昵称生成全拼
					pinyin = characterParser.getSelling(staticListData.getDataList().get(i).getNickname());
				}

				// Only the first pinyin character counts. Pinyin starting with "w" gives "W"; a
				// first character outside A–Z, such as a digit, gives "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					staticListData.getDataList().get(i).setLetters(sortString.toUpperCase());
				} else {
					staticListData.getDataList().get(i).setLetters("#");
				}
				Log.e(TAG,"filledData: "+staticListData.getDataList().get(i).getLetters());
			}
		}
		// Sorting comes after every letter is assigned and works on the provider's list in place.
		Collections.sort(staticListData.getDataList(), pinyinComparator);

		// 定义一个观察者，用于在列表数据发生变化时，对UI上的列表进行同步刷新
		listDatasObserver = new Observer() {
			public void update(Observable o, Object arg) {
				rosterListAdapter.notifyDataSetChanged();
				Log.e(TAG,"filledData: "+ arg.toString()+ "--");
			}
		};
		// 添加观察者
		staticListData.addObserver(listDatasObserver);
		//赋值数据
		rosterListAdapter.setListData(staticListData.getDataList());
		rosterListAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新列表中指定好友的昵称，并重新生成其首字母。
	 *
	 * @param user_uid
	 */
	public void updataRoster(String user_uid,String nickname){
		// 遍历查找要更新的好友所在的列表索引
		for (int i = 0; i < rosterListAdapter.getListData().size(); i++) {

			final RosterElementEntity g = rosterListAdapter.getItem(i);
			// 要更新的好友找到了哦
			if (g.getUser_uid().equals(user_uid))
			{
				g.setNickname(nickname);
				// 根据汉字的昵称生成全拼
				String pinyin = characterParser.getSelling(nickname);
				// Same letter rule as refreshToView: the upper-cased first pinyin character if it
				// is A–Z, otherwise "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					g.setLetters(sortString.toUpperCase());
				} else {
					g.setLetters("#");
				}
				break;
			}
		}
		// The list keeps its order; only the changed row's name and letter differ on redraw.
		rosterListAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<RosterElementEntity> filterDateList = new ArrayList<>();
		if (TextUtils.isEmpty(filterStr)) {
			// With an empty filter this is staticListData's own list, so the sort below reorders
			// that list in place.
			filterDateList = staticListData.getDataList();
		} else {
			filterDateList.clear();
			for (RosterElementEntity sortModel : staticListData.getDataList()) {
				String name = sortModel.getNickname();
				// Matching runs against the nickname only; remarks are not searched.
				if (name.indexOf(filterStr.toString()) != -1|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		rosterListAdapter.notifyDataSetChanged();
	}

	private RosterElementEntity filledData(RosterElementEntity rosterEle) {
		RosterElementEntity sortModel = new RosterElementEntity();
		Log.e(TAG,"filledData: "+sortModel.getLetters());
		return sortModel;
	}

	/**
	 * Builds new entities that carry only a section letter, computed from each source nickname
	 * with the same A–Z or "#" rule as refreshToView.
	 */
	private ArrayList<RosterElementEntity> filledData(List<RosterElementEntity> date) {
		ArrayList<RosterElementEntity> mSortList = new ArrayList<>();
		for (int i = 0; i < date.size(); i++) {
			RosterElementEntity sortModel = new RosterElementEntity();
			// 根据汉字的昵称生成全拼并取首字母
			String pinyin = characterParser.getSelling(date.get(i).getNickname());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setLetters(sortString.toUpperCase());
			} else {
				sortModel.setLetters("#");
			}
			Log.e(TAG,"filledData: "+sortModel.getLetters());
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * Code 1003 is forwarded to the gift popup. Code 11002 carries the QR scan started by
	 * startQrCode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1003) {
			if(giftsToolsPopupWindow!=null)
				giftsToolsPopupWindow.forParentAvtivityResult();
		}
		if (requestCode == 11002) {
			if (resultCode == Activity.RESULT_OK) {
				// The "qr_scan_result" extra is used directly as the user uid to look up.
				String uid = data.getExtras().getString("qr_scan_result");
				Log.e(TAG, "onActivityResult: 扫描结果" + uid);
				if (uid != null) {
					FriendChattingQueryFriendInfo queryFriendAsync = new FriendChattingQueryFriendInfo((Activity) mContext);
					// Looks up the scanned user with "2" as the last argument, where
					// HeadIconOnClickListener passes "-1".
					queryFriendAsync.executeOnExecutor(Executors.newCachedThreadPool(), false, null, uid, "2");
				}
			}
		}
	}



	/**
	 * Reads rows from listData in getView and from staticListData in its section helpers.
	 * createListData seeds it with staticListData's list.
	 */
	private class RosterListAdapter extends AListAdapter2<RosterElementEntity> {

		private AsyncBitmapLoader asyncLoader = null;

		/**
		 * 本Adapter的构造方法。
		 *
		 * @param context
		 */
		public RosterListAdapter(Activity context) {
			super(context, R.layout.friends_list_item);
			// Avatars are cached in the user-avatar directory; the trailing "/" is added here.
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context) + "/");
		}

		@Override
		protected ArrayList<RosterElementEntity> createListData() {
			return staticListData.getDataList();
		}

		/**
		 * 根据首字母的ASCII值获取该首字母在数据列表中首次出现的位置
		 * @param section ASCII值
		 * @return 该首字母在数据列表中首次出现的位置
		 * */
		public int getPositionForSection(int section) {
			RosterElementEntity rosterEle;
			for (int i = 0; i < getCount(); i++) {
				rosterEle = staticListData.get(i);
				if (rosterEle.getLetters() != null) {
					if (rosterEle.getLetters().toUpperCase().charAt(0) == section) {
						return i;
					}
				}
			}
			return -1;
		}

		/**
		 * Sums the measured height of every row plus one divider between each pair. Three 100px
		 * rows with a 2px divider give 304px. measure(0, 0) passes UNSPECIFIED specs, so each row
		 * reports its natural size.
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
			RosterListAdapter listAdapter = (RosterListAdapter) listView.getAdapter();

			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			return staticListData.getDataList().get(position).getLetters().charAt(0);
		}
		/**
		 * Parses the stored time string and turns it into TimeToolKit's short display form.
		 */
		public String getDateHuman(String strDateTime){
			return TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(strDateTime), false,false);
		}
		/**
		 * 好友列表中的每个列表项UI的设置。
		 *
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a fresh inflate, which also decides whether listeners must
			// be attached below.
			boolean isNeedInitilize = (convertView == null);
			final RosterElementEntity std = listData.get(position);

			if (isNeedInitilize) {
				convertView = layoutInflater.inflate(itemResId, null);
			}

			final ViewGroup rosterElementItemLL = (ViewGroup) convertView.findViewById(R.id.linearLayout1);
			final ViewGroup rosterElementItemMainLL = (ViewGroup) convertView.findViewById(R.id.roster_list_gotochatFL);
			final ViewGroup rosterElementItemMoreLL = (ViewGroup) convertView.findViewById(R.id.roster_list_deleteLL);

			TextView nickNameView = (TextView) convertView.findViewById(R.id.roster_list_nicknameView);
			ImageView avatarView = (ImageView) convertView.findViewById(R.id.roster_list_avatarView);
			TextView mailView = (TextView) convertView.findViewById(R.id.roster_list_mailView);

			// 小红点
			TextView flagNumView = (TextView) convertView.findViewById(R.id.roster_list_flagNumView);
			// 在线状态
			TextView statusOnlineFlagView = (TextView) convertView.findViewById(R.id.roster_list_statusOnlineFlagView);
			// 离线状态
			TextView statusOfflineFlagView = (TextView) convertView.findViewById(R.id.roster_list_statusOfflineFlagView);
			//首字母筛选
			TextView tvletters = (TextView) convertView.findViewById(R.id.catalog);
			//VIP
			ImageView vip_icon = (ImageView) convertView.findViewById(R.id.vip_icon);

			//根据position获取首字母的ASCII值
			if (staticListData.getDataList().get(position).getLetters() != null) {
				// The letter header shows only on the first row of its letter group; later rows
				// with the same letter hide it.
				int section = getSectionForPosition(position);
				//如果当前位置等于该分类首字母的首次出现位置
				if (position == getPositionForSection(section)) {
					tvletters.setVisibility(View.VISIBLE);
					tvletters.setText(std.getLetters());
				} else {
					tvletters.setVisibility(View.GONE);
				}
			}

			// Happens once per inflated row; a recycled row keeps its listeners and only gets new
			// contentData below.
			if (isNeedInitilize) {
				// 设置左侧“远聊”部分的事件点击监听器
				ContentOnClickListener contentOnClickListener = new ContentOnClickListener();
				rosterElementItemMainLL.setOnClickListener(contentOnClickListener);
				rosterElementItemMainLL.setTag(contentOnClickListener);

				// 设置左侧“远聊”部分的事件长按监听器
				ContentOnLongClickListener contentOnLonglongClickListener = new ContentOnLongClickListener();
				rosterElementItemMainLL.setOnLongClickListener(contentOnLonglongClickListener);

				// 设置右侧“删除”部分的事件长按监听器
				DeleteOnClickListener deleteOnLongClickListener = new DeleteOnClickListener();
				rosterElementItemMoreLL.setOnLongClickListener(deleteOnLongClickListener);
				rosterElementItemMoreLL.setTag(deleteOnLongClickListener);

				// 设置头像的事件点击监听器
				HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
				avatarView.setOnClickListener(headIconOnClickListener);
				avatarView.setTag(headIconOnClickListener);
			}

			// 昵称显示：如果设置了备注，则显示备注名，否则显示昵称
			Log.e(TAG,"getView: ---"+std.getUser_vip()+"-----"+std.getNickname());
			// "1" shows the VIP icon and "2" the SVIP icon, both with red names. Any other value,
			// or null, hides the icon and resets the colour, which recycled rows need.
			if(std.getUser_vip()!=null){
				if (std.getUser_vip().equals("1")){
					nickNameView.setTextColor(getResources().getColor(R.color.VIP_Red));
					vip_icon.setVisibility(View.VISIBLE);
					vip_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_vip));
				}else if(std.getUser_vip().equals("2")){
					nickNameView.setTextColor(getResources().getColor(R.color.VIP_Red));
					vip_icon.setVisibility(View.VISIBLE);
					vip_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
				}else {
					vip_icon.setVisibility(View.GONE);
					nickNameView.setTextColor(getResources().getColor(R.color.gray_dark_for_title));
				}
			}else {
				vip_icon.setVisibility(View.GONE);
				nickNameView.setTextColor(getResources().getColor(R.color.gray_dark_for_title));
			}
			// Shows the remark whenever it is non-null, otherwise the nickname.
			nickNameView.setText((std.getRemarks()!=null )?std.getRemarks():std.getNickname());
			Log.e(TAG, "getView: "+ std.getLatest_login_time()+"-----------"+TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(std.getLatest_login_time()), false,false));
			// The secondary line shows the friend's last login time, not a mail address.
			mailView.setText(getDateHuman(std.getLatest_login_time()));
			// 设置好友在线/离线状态
			if (std.getLiveStatus() == 0) {
				statusOnlineFlagView.setVisibility(View.GONE);
				statusOfflineFlagView.setVisibility(View.VISIBLE);
			} else if (1 == std.getLiveStatus()) {
				statusOnlineFlagView.setVisibility(View.VISIBLE);
				statusOfflineFlagView.setVisibility(View.GONE);
			}
			// 获得当前好友对象对应的聊天信息（主要是消息列表中有的消息条数）
			int flagNum = MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getChatMessageFlagNum(std.getUser_uid());
			if (flagNum > 0) {
				flagNumView.setVisibility(View.VISIBLE);
				flagNumView.setText(flagNum + "");
			} else
				flagNumView.setVisibility(View.GONE);

			// 初始化默认头像
			avatarView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
			// 加载头像（用户有上传头像才有结果哦）
			if (!CommonUtils.isStringEmpty(std.getUserAvatarFileName(), true)) {
				// Returns a cached bitmap at once, or null and calls the callback once the
				// download finishes; the callback also redraws the list.
				Bitmap cacheAvatar = asyncLoader.loadBitmap(avatarView
						, AvatarHelper.getUserAvatarDownloadURL(context,std.getUser_uid())
						, std.getUserAvatarFileName()
						, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						notifyDataSetChanged();
					}
				}
						, 197, 197);
				// 显示缓存中已有的头像（用户有上传头像才有结果哦）
				if (cacheAvatar != null)
					avatarView.setImageBitmap(cacheAvatar);
			}

			// 左侧“远聊”部分的事件点击监听器参数更新，即点击远聊时，事件响应就需要知道是哪个item被点击了
			((ContentOnClickListener)rosterElementItemMainLL.getTag()).setContentData(std);
			// 右侧“删除”部分的事件长按监听器参数更新
			((DeleteOnClickListener)rosterElementItemMoreLL.getTag()).setContentData(std);
			((HeadIconOnClickListener)avatarView.getTag()).setContentData(std);

			return convertView;
		}

		/**
		 * After the normal refresh, swaps the empty-list hint and the list and writes the
		 * "online/total" friend count.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			// 列表为空时显示添加好友的提示，否则显示列表
			if (this.getListData().size() > 0){
				addFriendLL.setVisibility(View.GONE);
				rosterListView.setVisibility(View.VISIBLE);
			}
			else{
				addFriendLL.setVisibility(View.VISIBLE);
				rosterListView.setVisibility(View.GONE);
			}
			//刷新关于 在线、总好友人数
			if(MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider()==null)
				viewLoversCount.setText(MessageFormat.format(getString(R.string.roster_list_view_myfriend_count), "0" +"/"+"0"));
			else
				viewLoversCount.setText(MessageFormat.format(mContext.getString(R.string.roster_list_view_myfriend_count), MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().onlineCount()+"/"+this.getListData().size()));
		}

		/**
		 * 长按好友列表中“删除好友”触发的事件处理器。
		 */
		private class DeleteOnClickListener implements View.OnLongClickListener {
			// 本处理器需要的事件源参数
			private RosterElementEntity contentData = null;

			/**
			 * Called from getView for each row shown, so the dialog always names the friend last
			 * bound to this view.
			 */
			public void setContentData(RosterElementEntity contentData) {
				this.contentData = contentData;
			}

			@Override
			public boolean onLongClick(View v) {
				// Nothing happens until a row has been bound, but the long press is still
				// consumed.
				if (contentData != null) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.roster_list_delete_title)
							.setMessage(MessageFormat.format(getString(R.string.roster_list_delete_confirm_message),contentData.getNickname()))
							.setPositiveButton(R.string.general_yes,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new DeleteFriendAsync(mContext).executeOnExecutor(Executors.newCachedThreadPool(),contentData);
								}
							}).setNegativeButton(R.string.general_no, null).show();
				}
				return true;
			}
		}
			/**
		 * 单击好友列表中"HeadIcon"触发的事件处理器。目前是进入查询远程好友页面。
		 *
		 */
		private class HeadIconOnClickListener implements View.OnClickListener {
			// 本处理器需要的事件源参数
			private RosterElementEntity contentData = null;

			/**
			 * Updated in getView whenever the row is bound.
			 */
			public void setContentData(RosterElementEntity contentData) {
				this.contentData = contentData;
			}
			@Override
			public void onClick(View v) {
				// Both the entity and its uid must be set; the query is then started with "-1" as
				// the last argument.
				if (contentData != null && contentData.getUser_uid() != null) {
					final FriendChattingQueryFriendInfo queryFriendAsync = new FriendChattingQueryFriendInfo((Activity) RosterListAdapter.this.context);
					queryFriendAsync.executeOnExecutor(Executors.newCachedThreadPool(), false, null, contentData.getUser_uid(), "-1");
				}
			}
		}

		/**
		 * 单击好友列表中“真正聊天内容”触发的事件处理器。
		 *
		 */
		private class ContentOnClickListener implements View.OnClickListener {
			// 本处理器需要的事件源参数
			private RosterElementEntity contentData = null;

			/**
			 * Set from getView, so the chat opened is for the friend currently shown in the row.
			 */
			public void setContentData(RosterElementEntity contentData) {
				this.contentData = contentData;
			}

			@Override
			public void onClick(View v) {
				// Opens the chat screen for this friend's uid.
				if (contentData != null)
					startActivity(IntentFactory.createChatIntent(mContext, contentData.getUser_uid()));
			}
		}

		/**
		 * 长按好友列表中“真正聊天内容”触发的事件处理器。
		 *
		 */
		private class ContentOnLongClickListener implements View.OnLongClickListener {
			// 本处理器需要的事件源参数
			private RosterElementEntity contentData = null;

			public void setContentData(RosterElementEntity contentData) {
				this.contentData = contentData;
			}

			@Override
			public boolean onLongClick(View v) {

				// Shows the same delete confirmation as the delete area.
				if (contentData != null) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.roster_list_delete_title)
							.setMessage(MessageFormat.format(getString(R.string.roster_list_delete_confirm_message),contentData.getNickname()))
							.setPositiveButton(R.string.general_yes,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new DeleteFriendAsync(mContext).executeOnExecutor(Executors.newCachedThreadPool(),contentData);
								}
							}).setNegativeButton(R.string.general_no, null).show();
				}
				// Returning false leaves the long press unconsumed, so the click listener on the
				// same view can also fire when the finger lifts.
				return false;
			}
		}

	}

	/**
	 * 删除好友的异步任务：向服务端提交删除请求，成功后移除对应的消息提醒和好友列表中的数据。
	 */
	private class DeleteFriendAsync extends AsyncTask<RosterElementEntity, Integer, DataFromServer> {

		private Context context = null;
		private RosterElementEntity selectedFriend = null;

		public DeleteFriendAsync(Context context) {
			this.context = context;
		}
		@Override
		protected DataFromServer doInBackground(RosterElementEntity... params) {
			// With no argument the task returns null.
			if (params != null && params.length > 0) {
				selectedFriend = params[0];
				// 向服务端提交删除好友请求
				return deleteSelectedFriend(selectedFriend);
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataFromServer result) {
			// HTTP通讯成功"并且"服务端处理成功
			if (result != null && result.isSuccess()) {
				// Finds this uid's alarm under type 4 and removes it through the alarms provider.
				int pos = MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, selectedFriend.getUser_uid());
				MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().removeAlarm(mContext,pos,true,true,true);

				// 好友列表相关操作
				FriendsListProvider fp = MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider();
				if (fp != null) {
					// -1 means the provider no longer lists this uid, so only a warning is logged.
					int index = fp.getIndex(selectedFriend.getUser_uid());
					// 列表中未找到要删除的目标对像（即当前用户的好友中没这个人哦）
					if (index == -1)
						Log.w(TAG, "删除好友没有继续，原因是要删除的好友在列表的index=-1!");
					else {
						//在列表的当前记录中删除指定索引位置的好友数据
						if (fp.remove(index)) {
							WidgetUtils.showToast(mContext, MessageFormat.format(getString(R.string.roster_list_delete_return_success),selectedFriend.getNickname()), WidgetUtils.ToastType.OK);
						}
					}
				}
			}else{
				WidgetUtils.showToast(mContext, MessageFormat.format(getString(R.string.roster_list_delete_return_failure),selectedFriend.getNickname(),result.getReturnValue()), WidgetUtils.ToastType.WARN);
			}
		}

		/**
		 * Sends the local user's uid with the friend's uid; a null friend gives a null result.
		 */
		private DataFromServer deleteSelectedFriend(RosterElementEntity friend) {
			if (friend != null){
				// 提交到服务器
				DataFromServer dfs = HttpRestHelper.submitDeleteFriendToServer(MyApplication.getInstance(mContext).getIMClientManager().getLocalUserInfo().getUser_uid(), friend.getUser_uid());
				return dfs;
			}
			return null;
		}
	}

	/**
	 * 扫码添加好友
	 */
	private void startQrCode(){
		// The observer opens CaptureActivity for result with code 11002, which onActivityResult
		// handles.
		PermissionManager.requestPermission_CARMERA(getActivity(), new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				Intent intent1 = new Intent(mContext, CaptureActivity.class);
				startActivityForResult(intent1, 11002);

			}

		}, null);
	}
    /**
     * 头部入口按钮的点击事件
     */

	public void click(View view){
		// The three header entries all show the same not-yet-available toast; other ids do
		// nothing.
		switch (view.getId()){

			case R.id.friend_group:
				showToast();
				break;
			case R.id.create_friend_customer_service:   //联系客服
				showToast();
				break;
			case R.id.create_friend_group:  //创建群
				showToast();
				break;
			default: break;
		}

	}
	//进入客服界面
	public void ToCustomerService(){
		// Opens the customer-service screen.
		startActivity(new Intent(getActivity(), CustomerServicrRecycleActivity.class));
	}


	private void showToast(){
		// Uses mContext, so it relies on onResume having set it.
		Toast.makeText(mContext,getString(R.string.not_yet) ,Toast.LENGTH_SHORT).show();
	}
}
