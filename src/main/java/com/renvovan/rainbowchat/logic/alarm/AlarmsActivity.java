/*
 * Shows the home list of conversations and notices ("alarms") held by the IM client's alarms
 * provider, and routes taps and long-presses on each row to chat screens or to pin, read and
 * delete actions. Rows come from the provider's observable alarms data. A registered Observer,
 * EventBus events and a broadcast receiver call notifyDataSetChanged or patch single rows, then
 * write changes back through AlarmsHistoryTable. A static Handler and Runnable, shared with the
 * network banner wrapper and the adapter, re-check the server connection and retry loading history
 * while the list stays empty. initListeners dereferences the buttons and ListView bound in
 * initViews, so initViews must run first; onDestroy undoes each registration made during setup.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.chenzhou.qx.library.PreferencesUtils;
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
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.SearchActivity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.AlarmsRefreshDto;
import com.renvovan.rainbowchat.logic.chat_friend.dto.RefreshName;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretReceiveListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.SecurityCodeBean;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReceiveMessage;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.NavigationActivity;
import com.renvovan.rainbowchat.logic.launch.fragment.BaseFragment;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.network.http.async.FriendChattingQueryFriendInfo;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.AutostartSettingUtils;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.EmojiUtil;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.NewMsgType;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment (despite the name) hosted by NavigationActivity; BaseFragment supplies mContext and the
 * initViews/initListeners lifecycle hooks.
 */
public class AlarmsActivity extends BaseFragment {
	private static final String TAG = AlarmsActivity.class.getSimpleName();
	public static final String is_history_cleared = "history_cleared";
	/**
	 * Preference key read by setAutostartSetting; while it holds true the autostart dialog is
	 * offered.
	 */
	public static final String AutostartSetting = "AutostartSetting";

	/**
	 * Action ids for the long-press menu; they only need to differ from each other because
	 * fireContextMenuItemSelected_forListView switches on them.
	 */
	private final int CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW = 1;
	private final int CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW = 2;
	private final int CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW = 3;
	private final int CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW = 4;
	private final int CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW = 5;

	/**
	 * Action ids for the add-button menu, a separate menu from the long-press one, so reusing 1
	 * and 2 causes no clash; only ids 1 and 4 are put into that menu.
	 */
	private final int FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON = 1;
	private final int FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON = 2;
	private final int FLOAT_MENU_ID_ADD$USER_FOR_GB_BUTTON = 3;
	private final int FLOAT_MENU_ID_CREATE$GROUP_FOR_QR_BUTTON = 4;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, written by the activity touch listener and
	 * by dispatchTouchEvent; the long-press menu is shown at this point.
	 */
	private Point floatMenuShowPoint_forListView = new Point();
	private FloatMenu floatMenu_forAddButton = null;
	/**
	 * Static so the static runnable and Reload can reach them; they point at whatever the most
	 * recent call to initViews created.
	 */
	private static NetConnectionFaildHintWrapper netConnectionFaildHintWrapper;
	private static AlarmsListAdapter listAdapter;
	/**
	 * Kept in a field so onDestroy can remove exactly this observer from the provider's alarms
	 * data.
	 */
	private Observer listDatasObserver = null;
	private TextView titleView;
	private ListView listView;
	private LinearLayout llNoAlarms = null;
	private ImageView btnSearch,btnAdd,btnSecret;
	private BBSAlarmUIWrapper bbsAlarmUIWrapper = null;
	/**
	 * Position saved on long-press and read later by the menu handler and the delete dialog; -1
	 * until a row is long-pressed.
	 */
	private int current_position_index = -1;
	private BroadcastReceiver resetGroupAvatarCacheBR = null;
	private LinearLayout main_alarms_list_noAlarmsLL;
	CustomeTitleBar customeTitleBarResId;
	/**
	 * Uid of the last type 4 row tapped; the adapter's type 1 branch reads it to drop a matching
	 * request once that user is a friend.
	 */
	private String friendUid;
	/**
	 * Set true when the secret button is tapped and back to false by a ReceiveMessage event with
	 * isReload false.
	 */
	private boolean isOpen = false;
	private boolean isPassWord = false;

	public static Fragment newInstance() {
		AlarmsActivity mine = new AlarmsActivity();
		return mine;
	}

	@Override
	protected void initViews(View inflate, Bundle savedInstanceState) {
		// The title bar shows the search and add icons; the back button and the secret button
		// start hidden.
		customeTitleBarResId = (CustomeTitleBar) inflate.findViewById(R.id.main_alarms_list_titleBar);
		titleView = customeTitleBarResId.getTitleView();
		titleView.setText(R.string.portal_activity_news);
		customeTitleBarResId.setRightGeneralVisible(true);
		customeTitleBarResId.getwidget_title_right_addBtn().setImageResource(R.drawable.common_top_jiahao);
		customeTitleBarResId.setLeftBackButtonVisible(false);
		customeTitleBarResId.getRightGeneralButton().setVisibility(View.GONE);
		customeTitleBarResId.getwidget_title_right_searchBtn().setVisibility(View.VISIBLE);
		customeTitleBarResId.getRightGeneralButton().setText("");
		customeTitleBarResId.setWidget_title_right_secretBtnVisible(false);
		customeTitleBarResId.getRightGeneralButton().setBackgroundResource(R.drawable.main_alarms_head_right_btn);

		btnSearch = customeTitleBarResId.getwidget_title_right_searchBtn();
		btnAdd = customeTitleBarResId.getwidget_title_right_addBtn();
		btnSecret = customeTitleBarResId.getWidget_title_right_secretBtn();

		// Both fields hold the same empty-state layout; the adapter toggles llNoAlarms, and the
		// click listener below is attached through the other field.
		llNoAlarms = (LinearLayout) inflate.findViewById(R.id.main_alarms_list_noAlarmsLL);
		main_alarms_list_noAlarmsLL = (LinearLayout) inflate.findViewById(R.id.main_alarms_list_noAlarmsLL);
		main_alarms_list_noAlarmsLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty placeholder reloads saved history into the provider's alarms
				// data and redraws, a manual retry when nothing loaded.
				MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().loadAlarmHistory(mContext, MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getAlarmsData());
				listAdapter.notifyDataSetChanged();
			}
		});
		//列表
		_initListView(inflate);
		//其它额外数据加载
		_initExtraDatas();
		//其它控件(如果多了，建议用wrap类包装）
		_initOtherUI(inflate);
		//加号按钮的浮动菜单
		_initFLoatMenu_forAddButton();

		//注册监听
		_initBroadCastReciever();

		// Requested each time views are built; PermissionManager decides whether a prompt actually
		// appears.
		PermissionManager.requestPermission_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS(getActivity());

		setAutostartSetting();

		// The host activity forwards touches through this listener so the long-press menu can open
		// where the finger went down; the cast requires the host to be a NavigationActivity.
		NavigationActivity.MyTouchListener myTouchListener = new NavigationActivity.MyTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					floatMenuShowPoint_forListView.x = (int) event.getRawX();
					floatMenuShowPoint_forListView.y = (int) event.getRawY();
				}
			}

		};
		//注册接口监听
		((NavigationActivity)getActivity()).registerMyTouchListener(myTouchListener);
	}


	/**
	 * Shows the autostart dialog only while the AutostartSetting flag is true, then clears the
	 * flag at once, so the dialog appears once per time the flag is set, whichever button is
	 * pressed.
	 */
	public void setAutostartSetting(){
		if (PreferencesUtils.getBoolean(mContext, AutostartSetting)) {
			new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.autostart_setting_title))
					.setMessage(getString(R.string.autostart_setting_content))
					.setPositiveButton(getString(R.string.general_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AutostartSettingUtils.startToAutoStartSetting(mContext);
								}
							})
					.setNegativeButton(getString(R.string.general_cancel), null).show();
			// Written as soon as the dialog is shown, not from a button handler.
			PreferencesUtils.putBoolean(mContext, "defualt", true);
			PreferencesUtils.putBoolean(mContext, AutostartSetting, false);
		}
	}

	/**
	 * Counts how often the adapter found the list empty; the runnable stops reloading once it
	 * reaches 5.
	 */
	static int AlarmTime;
	private static CountDownTimer timer;
	/**
	 * Handler() binds to the looper of the thread that first initializes this class; the runnable
	 * touches views, so that must be the main thread.
	 */
	static Handler handler = new Handler();
	/**
	 * Posted 30 s after a disconnect by the banner wrapper and 1 s after an empty refresh by the
	 * adapter. It shows or hides the banner by the current connection state, then reloads if the
	 * list is still empty. Trace: an empty refresh sets AlarmTime to 1; the runnable reloads,
	 * which empties again and sets 2, and so on; at 5 reloading stops, after four reloads.
	 */
	static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!ClientCoreSDK.getInstance().isConnectedToServer()) {
				netConnectionFaildHintWrapper.layoutOfNetFaild.setVisibility(View.VISIBLE);
			} else {
				netConnectionFaildHintWrapper.layoutOfNetFaild.setVisibility(View.GONE);
			}

			if (listAdapter.getCount() == 0) {
				if (AlarmTime < 5) {
					Reload();
				}
			}
		}
	};

	/**
	 * Updates the preview of the first row whose dataId equals m_uid from that chat's newest
	 * message, persists it, then re-sorts and redraws; rows for other uids are untouched.
	 */
	public void updatalistAdapter(String m_uid, boolean isme) {
		for (int i = 0; i < listAdapter.getListData().size(); i++) {
			AlarmDto alarmDto = listAdapter.getItem(i);
			if (alarmDto.getDataId().equals(m_uid)) {
				ArrayListObservable<Message> messages = MyApplication.getInstance(mContext).getIMClientManager().getMessagesProvider().getMessages(mContext, m_uid);
				if (messages.getDataList().size() > 0) {
					// The last element of the message list is taken as the newest; its text is
					// replaced by a bracketed label for file, image, short video and voice types.
					Message message = messages.get(messages.getDataList().size() - 1);
					String text = message.getText();
					// 消息类型：5 文件，1 图片，6 视频，2 语音
					if (message.getMsgType() == NewMsgType.TYPE_FILE) {
						text = "[" + getString(R.string.chat_menu_file) + "]";
					} else if (message.getMsgType() == NewMsgType.TYPE_IMAGE) {
						text = "[" + getString(R.string.chat_menu_photo) + "]";
					} else if (message.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
						text = "[" + getString(R.string.chat_menu_video) + "]";
					}
					if (message.getMsgType() == NewMsgType.TYPE_VOICE) {
						text = "[" + getString(R.string.chat_menu_voice) + "]";
					}
					alarmDto.setAlarmContent(text);
				} else if (!isme) {
					alarmDto.setAlarmContent(getString(R.string.history_cleared));
				} else {
					alarmDto.setAlarmContent("");
				}
				AlarmsHistoryTable.getInstance(mContext).updateHistory(alarmDto);
				break;
			}
		}
		// Sorts ascending by the "yyyy-MM-dd HH:mm:ss" text of getDateHuman, so older rows come
		// first. If either side fails to parse, the pair compares equal; Collections.sort is
		// stable, so such rows keep their relative order.
		Collections.sort(listAdapter.getListData(), new Comparator<AlarmDto>() {
			@Override
			public int compare(AlarmDto lhs, AlarmDto rhs) {
				try {
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lhs.getDateHuman()).compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rhs.getDateHuman()));
				} catch (ParseException e) {
					return 0;
				}
			}
		});
		listAdapter.notifyDataSetChanged();
		refreshUnreadNumOnTitle();
	}

	private void _initListView(View rootView) {
		// Any change the provider announces on its alarms data redraws the list and refreshes the
		// unread title.
		listDatasObserver = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				listAdapter.notifyDataSetChanged();
				refreshUnreadNumOnTitle();
			}
		};
		MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getAlarmsData().addObserver(listDatasObserver);

		listView = (ListView) rootView.findViewById(R.id.main_alarms_list_listView);

		getLayoutInflater().inflate(R.layout.layout_alarms_head, null);

		// Assigning the static adapter here is what Reload and the runnable later use.
		listAdapter = new AlarmsListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		// EventBus throws if the same subscriber registers twice, so the guard lets views be
		// rebuilt without failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Static so the runnable can call it; it uses the application instance instead of mContext,
	 * reloads history into the provider's alarms data, then redraws through the static adapter.
	 */
	public static void Reload() {
		Log.e(TAG, "Reload: 触发刷新");
		MyApplication.getInstance2().getIMClientManager().getAlarmsProvider().loadAlarmHistory(MyApplication.getInstance2(), MyApplication.getInstance2().getIMClientManager().getAlarmsProvider().getAlarmsData());
		listAdapter.notifyDataSetChanged();
	}


	/**
	 * Creating the wrapper immediately runs its refreshUI, so a disconnected state already
	 * schedules the delayed check.
	 */
	private void _initOtherUI(View rootView) {
		netConnectionFaildHintWrapper = new NetConnectionFaildHintWrapper(rootView);

		// Each network status change re-runs refreshUI, which hides the banner when connected or
		// schedules a re-check.
		Observer networkObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (netConnectionFaildHintWrapper != null) {
					netConnectionFaildHintWrapper.refreshUI();
				}
			}
		};
		MyApplication.getInstance(mContext).getIMClientManager().getBaseEventListener().setNetworkStatusObserver(networkObserver);

		// Refreshes the BBS header only for non-null data and only when a wrapper object exists.
		Observer bbsObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (data != null && bbsAlarmUIWrapper != null) {
					bbsAlarmUIWrapper.refreshData((AlarmDto) data);
				}
			}
		};
		MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(bbsObserver);
	}


	/**
	 * Opens search in "alarms" mode for the view with id layoutSearch; clicks on other views are
	 * ignored.
	 */
	public void click(View view) {//搜索
		if (view.getId() == R.id.layoutSearch) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			intent.putExtra("key_is_type", "alarms");
			startActivity(intent);
		}
	}

	@Override
	protected void initListeners() {
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				intent.putExtra("key_is_type", "alarms");
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item id is used as the index into the list data, so the adapter's item ids
				// must equal positions; checkIndexValid rejects an index outside the list.
				int selectedListViewIndex = (int) adapterView.getAdapter().getItemId(position);
				if (listAdapter.checkIndexValid(selectedListViewIndex)) {
					current_position_index = selectedListViewIndex;
					listAdapter.setSelectedListViewIndex(current_position_index);

					// Items depend on the row: chat rows get pin/unpin and read/unread entries,
					// every row gets delete.
					final AlarmDto alarmInfo = listAdapter.getListData().get(current_position_index);
					ArrayList<MenuItem> menuItemList = new ArrayList<>();
					addContextMenuItems_forListView(menuItemList, alarmInfo);
					FloatMenu floatMenu = new FloatMenu(getActivity());
					floatMenu.items(menuItemList);
					floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
						@Override
						public void onClick(View v, int position) {
							// The callback position indexes menuItemList, the list this menu was
							// built from.
							MenuItem item = menuItemList.get(position);
							if (item != null) {
								fireContextMenuItemSelected_forListView(item);
							}
						}
					});
					floatMenu.show(floatMenuShowPoint_forListView);
				}
				// Returning true consumes the long-press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Routes by alarm type: type 1 opens verification reminders, types 4 and 8 open a
				// full chat when the uid is in the roster and a temporary chat otherwise, type 2
				// runs a friend-info query, type 9 opens the group chat, types 6 and 7 show "not
				// yet".
				int selectedListViewIndex = (int) adapterView.getAdapter().getItemId(position);
				listAdapter.setSelectedListViewIndex(selectedListViewIndex);
				final AlarmDto alarmInfo = listAdapter.getItem(listAdapter.getSelectedListViewIndex());
				if (alarmInfo == null)
					return;
				if (alarmInfo.getAlarmType() == 1) {
					startActivity(IntentFactory.createVerificationRemindersActivityIntent(getActivity()));
				} else if (alarmInfo.getAlarmType() == 8) {
					String chattingWith = alarmInfo.getDataId();
					String chattingWithNickName = alarmInfo.getTitle();
					if (chattingWith != null) {
						if (MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(chattingWith)) {
							startActivity(IntentFactory.createChatIntent(getActivity(), chattingWith));
						} else {
							startActivity(IntentFactory.createTempChatIntent(getActivity(), chattingWith, chattingWithNickName));
						}
					}

				} else if (alarmInfo.getAlarmType() == 4) {
					// Stored in the field, not a local, so the adapter's type 1 branch can use it
					// on a later redraw.
					friendUid = alarmInfo.getDataId();
					String chattingWithNickName = alarmInfo.getTitle();
					if (friendUid != null) {
						if (MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(friendUid)) {
							startActivity(IntentFactory.createChatIntent(getActivity(), friendUid));
						} else {
							startActivity(IntentFactory.createTempChatIntent(getActivity(), friendUid, chattingWithNickName));
						}
					}
				} else if (alarmInfo.getAlarmType() == 2) {
					new QueryFriendInfo(getActivity()).execute(false, null, alarmInfo.getDataId(), "-1");
				} else if (alarmInfo.getAlarmType() == 9) {
					String gid = alarmInfo.getDataId();
					String gname = alarmInfo.getTitle();
					Log.i(TAG, "从首页点击进入群聊：gid=" + gid + ", gname=" + gname);
					// Both the group id and the title are required; a row missing either does
					// nothing.
					if (gid != null && gname != null) {
						startActivity(IntentFactory.createGroupChatIntent(getActivity(), gid, gname));
					}
				} else if (alarmInfo.getAlarmType() == 6) {
					Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
				} else if (alarmInfo.getAlarmType() == 7) {
					Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();

				} else {
					WidgetUtils.showToast(mContext, "Temporarily do not have this function.");
				}
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is built in _initFLoatMenu_forAddButton, which initViews runs before
				// listeners are set.
				floatMenu_forAddButton.show();
			}
		});

		btnSecret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the secret list as opened and swaps the icon; a later ReceiveMessage event
				// with isReload false swaps it back.
				isOpen = true;
				btnSecret.setImageResource(R.drawable.secert);
				SharePreferenceUtils.setIsClick(false);
				Intent secretAlarmsActivity = new Intent(mContext, SecretReceiveListActivity.class);
				startActivity(secretAlarmsActivity);
			}
		});
	}

	private void _initFLoatMenu_forAddButton() {
		ArrayList<MenuItem> menuItemList = new ArrayList<>();
		// Two entries: add friend and scan QR; the menu is anchored to btnAdd.
		menuItemList.add(new MenuItem().setItem(getString(R.string.home_menu_add_friends)).setItemResId(R.drawable.common_top_jiahao_addfriend).setItemActionId(FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON));
		menuItemList.add(new MenuItem().setItem(getString(R.string.home_menu_add_scanit)).setItemResId(R.drawable.common_top_jiahao_scan).setItemActionId(FLOAT_MENU_ID_CREATE$GROUP_FOR_QR_BUTTON));
		floatMenu_forAddButton = new FloatMenu(mContext, btnAdd);
		floatMenu_forAddButton.items(menuItemList);
		floatMenu_forAddButton.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onClick(View v, int position) {
				MenuItem item = menuItemList.get(position);
				if (item != null) {
					switch (item.getItemActionId()) {
						case FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON: {
							startActivity(IntentFactory.createFindFriendIntent(getActivity()));
							break;
						}
						case FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON: {
							Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
							break;
						}
						case FLOAT_MENU_ID_ADD$USER_FOR_GB_BUTTON: {
							Toast.makeText(mContext, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
							break;
						}
						case FLOAT_MENU_ID_CREATE$GROUP_FOR_QR_BUTTON: {
							startQrCode();
							break;
						}
						default:
							break;
					}
				}
			}
		});
	}

	/**
	 * The activity starts only from the permission observer, so nothing opens without camera
	 * permission; the request code must match the one checked in onActivityResult.
	 */
	private void startQrCode() {
		PermissionManager.requestPermission_CARMERA(getActivity(), new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				startActivityForResult(intent, 11002);
			}
		}, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11002) {
			if (resultCode == Activity.RESULT_OK) {
				String uid = data.getExtras().getString("qr_scan_result");
				if (uid != null) {
					boolean isFromGCM = false;
					new FriendChattingQueryFriendInfo(getActivity()).executeOnExecutor(Executors.newCachedThreadPool(), isFromGCM, null, uid, "2");
				}
			}
		}
	}

	/**
	 * The three subscribers run on the main thread because they touch the adapter and views; the
	 * AlarmsRefreshDto message field carries the uid of the chat to refresh.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(AlarmsRefreshDto event) {
		Log.e(TAG, "onReceiveMsg:离线删除处罚-- " + event.message);
		if (event != null) {
			updatalistAdapter(event.message, event.isMe);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(RefreshName event) {
		if (event != null) {
			updateName(event.getUserid(), event.getNickname());
		}
	}

	/**
	 * isReload true reloads the whole list; false only resets the secret-button state and icon.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(ReceiveMessage event) {
		Log.e(TAG, "onReceiveMsg: " + event.isReload);
		if (event.isReload) {
			Reload();
		} else {
			isOpen = false;
			btnSecret.setImageResource(R.drawable.secert_p);
		}
	}

	/**
	 * The local user uid is turned into a String by concatenation, and the security code field is
	 * set to "0".
	 */
	public SecurityCodeBean getFormData() {
		SecurityCodeBean dto = new SecurityCodeBean();
		dto.setUser_uid(MyApplication.getInstance(mContext).getIMClientManager().getLocalUserInfo().getUser_uid() + "");
		dto.setUser_securitycode(0 + "");
		return dto;
	}

	protected void _initExtraDatas() {
		int AlarmTime = 0;
		Log.e(TAG, "_initExtraDatas:加载次数---- " + AlarmTime);
		// Loads the provider's data; what "once" guarantees is decided inside AlarmsProvider.
		MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().loadDatasOnce();
	}


	protected void _initBroadCastReciever() {
		// Clears the cached avatar for the broadcast's gid so the next draw of that group row
		// loads it afresh.
		resetGroupAvatarCacheBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String gid = intent.getStringExtra("gid");
				listAdapter.clearGroupAvatarCache(gid);
			}
		};
		BroadcastToolKits.resetGroupAvatarCache_REGISTER(mContext, resetGroupAvatarCacheBR);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Redraws on each resume so changes made while other screens were open become visible.
		listAdapter.notifyDataSetChanged();
		refreshUnreadNumOnTitle();
		refreshSecretUnreadNumOnTitle();
	}


	@Override
	public void onDestroy() {
		// handler and runnable are static, so this removes pending posts made by any instance, not
		// only this one.
		handler.removeCallbacks(runnable);

		// Each step undoes one registration from setup: network observer, EventBus, alarms
		// observer, BBS observer, then the broadcast receiver.
		MyApplication.getInstance(mContext).getIMClientManager().getBaseEventListener().setNetworkStatusObserver(null);
		EventBus.getDefault().unregister(this);
		ArrayListObservable<AlarmDto> alarmsData = MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getAlarmsData();
		if (alarmsData != null && listDatasObserver != null) {
			alarmsData.removeObserver(listDatasObserver);
		}

		MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(null);

		BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(mContext, resetGroupAvatarCacheBR);
		super.onDestroy();

	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Same capture as the activity touch listener, kept so the menu point is current when this
		// path receives the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			floatMenuShowPoint_forListView.x = (int) event.getRawX();
			floatMenuShowPoint_forListView.y = (int) event.getRawY();
		}
		return false;
	}

	/**
	 * Builds the long-press menu for one row. Example: an unpinned friend chat (type 4) with flag
	 * "3" gets pin, mark read, delete; a pinned group chat with no unread gets unpin, mark unread,
	 * delete; a type 2 row gets only delete.
	 */
	protected void addContextMenuItems_forListView(ArrayList<MenuItem> menuItemList, AlarmDto alarmsDto) {
		if (menuItemList == null)
			return;
		// 群聊(9)、好友聊天(4)、临时聊天(8)
		if (alarmsDto.getAlarmType() == 9 || alarmsDto.getAlarmType() == 4 || alarmsDto.getAlarmType() == 8) {
			if (alarmsDto.isAlwaysTop()) {
				menuItemList.add(new MenuItem().setItem(getString(R.string.unpink)).setItemResId(R.drawable.main_alarms_menu_item_uptop_ico).setItemActionId(CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW));
			} else {
				menuItemList.add(new MenuItem().setItem(getString(R.string.top)).setItemResId(R.drawable.main_alarms_menu_item_top_ico).setItemActionId(CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW));
			}
			if (CommonUtils.getIntValue(alarmsDto.getFlagNum(), 0) > 0) {
				menuItemList.add(new MenuItem().setItem(getString(R.string.read)).setItemResId(R.drawable.main_alarms_menu_item_read_ico).setItemActionId(CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW));
			} else {
				menuItemList.add(new MenuItem().setItem(getString(R.string.unread)).setItemResId(R.drawable.main_alarms_menu_item_unread_ico).setItemActionId(CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW));
			}
		}
		menuItemList.add(new MenuItem().setItem(getString(R.string.general_delete)).setItemResId(R.drawable.main_alarms_menu_item_del_ico).setItemActionId(CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW));
	}

	/**
	 * Retitles the first row for user_id whose title differs from nickName, preferring the
	 * friend's remark when present, persists it, then redraws.
	 */
	public void updateName(String user_id, String nickName) {
		RosterElementEntity friendInfo = MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(user_id);
		for (int i = 0; i < listAdapter.getListData().size(); i++) {
			AlarmDto alarmDto = listAdapter.getItem(i);
			if (alarmDto.getDataId().equals(user_id) && !alarmDto.getTitle().equals(nickName)) {
				alarmDto.setTitle(friendInfo.getRemarks() != null ? friendInfo.getRemarks() : nickName);
				AlarmsHistoryTable.getInstance(mContext).updateHistory(alarmDto);
				break;
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	protected void fireContextMenuItemSelected_forListView(MenuItem menuItem) {
		// Indexes the provider's alarms data with the position saved on long-press, so it relies
		// on that list having the same order as the adapter's rows.
		final AlarmDto alarmsChatDto = MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList().get(current_position_index);
		switch (menuItem.getItemActionId()) {
			case CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW: {
				// System-defined alarm types cannot be deleted; the user gets an info toast and no
				// dialog.
				if (alarmsChatDto != null && AlarmsProvider.isSystemDefineAlarm(alarmsChatDto.getAlarmType())) {
					WidgetUtils.showToast(mContext, mContext.getString(R.string.main_alarms_list_view_cant_delete_systemdefine), WidgetUtils.ToastType.INFO);
					break;
				}

				new AlertDialog.Builder(mContext).setTitle(getString(R.string.general_are_u_sure)).setMessage(getString(R.string.main_alarms_list_view_delete_item_hint)).setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is read when OK is pressed; the trailing true is passed
						// through to the provider.
						MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().removeAlarm(mContext, current_position_index, true);
					}
				}).setNegativeButton(getString(R.string.general_cancel), null).show();
				break;
			}
			case CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW: {
				// Pin, unpin, read and unread all go through the provider and then redraw, so the
				// change appears at once.
				MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().setAlwaysTop(mContext, true, alarmsChatDto);
				listAdapter.notifyDataSetChanged();
				break;
			}
			case CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW: {
				MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().setAlwaysTop(mContext, false, alarmsChatDto);
				listAdapter.notifyDataSetChanged();
				break;
			}
			case CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW: {
				MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().setupReadOrUnread(mContext, alarmsChatDto, true);
				listAdapter.notifyDataSetChanged();
				break;
			}
			case CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW: {
				MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().setupReadOrUnread(mContext, alarmsChatDto, false);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void refreshSecretUnreadNumOnTitle() {
		getString(R.string.portal_activity_news);
		MyApplication.getInstance(mContext).getIMClientManager().getSecretAlarmsProvider().loadDatasOnce();
		MyApplication.getInstance(mContext).getIMClientManager().getSecretAlarmsProvider().getTotalFlagNum();
	}

	private void refreshUnreadNumOnTitle() {
		getString(R.string.portal_activity_news);
		MyApplication.getInstance(mContext).getIMClientManager().getAlarmsProvider().getTotalFlagNum();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {

	}

	/**
	 * 内部类：用于包装"网络连接失败"的UI提示控制处理
	 */
	private static class NetConnectionFaildHintWrapper {
		private Activity parentActivity = null;

		private ViewGroup layoutOfNetFaild = null;

		/**
		 * Binds the banner, makes a tap open the system settings screen, then applies the current
		 * connection state right away.
		 */
		public NetConnectionFaildHintWrapper(View parent2) {
			initViews(parent2);
			initListeners();
			refreshUI();
		}

		private void initViews(View parent2) {
			layoutOfNetFaild = (ViewGroup) parent2.findViewById(R.id.main_alarms_list_netFaildRL);
		}

		private void initListeners() {
			layoutOfNetFaild.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.getContext().startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}
			});
		}

		public void refreshUI() {

			//未连上服务器时，30秒后再检查并显示无网络连接提示
			if (!ClientCoreSDK.getInstance().isConnectedToServer()) {
				// The banner is never shown from here; only the runnable shows it, so a disconnect
				// that recovers within 30 s never shows it.
				handler.postDelayed(runnable, 30000);
			} else {
				layoutOfNetFaild.setVisibility(View.GONE);
			}



		}


	}

	/**
	 * 内部类：通用的普通消息聊天信息列表适配器。
	 */

	private class AlarmsListAdapter extends AListAdapter2<AlarmDto> {
		/**
		 * Only feeds the log output in getView.
		 */
		int getViewCount = 0;
		protected int selectedListViewIndex = -1;
		/**
		 * Avatar loader for user and group icons; clearGroupAvatarCache evicts its entries by URL.
		 */
		private AsyncBitmapLoader asyncLoader = null;

		public AlarmsListAdapter(Activity context) {
			super(context, R.layout.main_alarms_list_item2);
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
		}

		@Override
		protected ArrayList<AlarmDto> createListData() {

			// Rows come from the provider's alarms data; the count is logged only when the SDK
			// debug flag is on.
			ArrayListObservable<AlarmDto> alarms = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData();
			if (ClientCoreSDK.DEBUG) {
				Log.e(TAG, "loadAlarmHistory:--查询出来的消息记录-- " + alarms.getDataList().size());
			}
			return alarms.getDataList();
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			boolean isLoadAvatar = false;
			// Reuses convertView when given; the shared visibility resets below stop a recycled
			// row from keeping the previous row's state.
			boolean needNewView = convertView == null;
			// 取得该行数据
			final AlarmDto alarmInfo = listData.get(position);
			View rowView = needNewView ? layoutInflater.inflate(itemResId, null) : convertView;
			TextView viewTitle = (TextView) rowView.findViewById(R.id.main_alarms_list_item_titleView);
			TextView viewMsg = (TextView) rowView.findViewById(R.id.main_alarms_list_item_msgView);
			TextView viewDate = (TextView) rowView.findViewById(R.id.main_alarms_list_item_dateView);
			TextView viewFlagNum = (TextView) rowView.findViewById(R.id.main_alarms_list_item_flagNumView);
			ImageView viewIcon = (ImageView) rowView.findViewById(R.id.main_alarms_list_item_iconView);
			ImageView viewIcon2_silent = (ImageView) rowView.findViewById(R.id.main_alarms_list_item_silentIconView);
			ImageView viewIcon3 = (ImageView) rowView.findViewById(R.id.main_alarms_list_item_alwayTopIconView);
			TextView viewLeftFlag = (TextView) rowView.findViewById(R.id.main_alarms_list_item_titleLeftFlagView);
			ImageView iv_vip = rowView.findViewById(R.id.btn_govip);

			viewTitle.setText(alarmInfo.getTitle());
			String content = alarmInfo.getAlarmContent();
			// Replaces every occurrence of each emoji map value with its key; getExpressionString
			// then renders substrings matching "ee_" plus two digits, or "ee_" plus one digit from
			// 0 to 7, as images.
			for (Map.Entry<String, String> entry : MyApplication.mEmojiMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (content.contains(value)) {
					content = content.replace(value, key);
				}
			}
			SpannableString spannableString = EmojiUtil.getExpressionString(context, content, "ee_[0-9]{2}|ee_[0-7]");
			// This literal notice is shown as the localized screenshot string instead of the raw
			// text.
			if (content.equals("The other party took a screenshot")) {
				viewMsg.setText(context.getString(R.string.screenshot));
			} else {
				viewMsg.setText(spannableString);
			}
			viewDate.setText(alarmInfo.getDateHuman());

			// The badge appears only for a non-empty count above zero: "0" hides it, "12" shows
			// "12".
			if (alarmInfo.getFlagNum() != null && alarmInfo.getFlagNum().length() > 0 && Integer.parseInt(alarmInfo.getFlagNum()) > 0) {
				viewFlagNum.setVisibility(View.VISIBLE);
				viewFlagNum.setText(alarmInfo.getFlagNum());
			} else {
				viewFlagNum.setVisibility(View.GONE);
			}

			// Pin icon follows the row; guest flag and silent icon are hidden here and re-shown
			// only by the type 8 and type 9 branches.
			viewIcon3.setVisibility(alarmInfo.isAlwaysTop() ? View.VISIBLE : View.GONE);
			viewLeftFlag.setVisibility(View.GONE);
			viewIcon2_silent.setVisibility(View.GONE);

			String dataId = null;
			String extraString1 = null;
			Observer fileNameObserver = null;

			if (alarmInfo.getAlarmType() == 2) {
				viewIcon.setImageResource(R.drawable.main_alarms_sns_addfriendreject2r_message_icon);
			} else if (alarmInfo.getAlarmType() == 4) {
				viewIcon.setImageResource(R.drawable.main_alarms_chat_message_icon);
				dataId = alarmInfo.getDataId();
				if (dataId != null) {
					try {
						RosterElementEntity friend = MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(dataId);
						if (friend != null) {
							// 使用最新的从roster列表中获得的avatar文件名
							extraString1 = friend.getUserAvatarFileName();
							Log.e(TAG, "getView:--- " + MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(friend.getUser_uid()) + "----" + friend.getVv_id());
							Log.e(TAG, "getView: " + getViewCount++ + "---" + friend.getUser_vip() + "-----" + friend.getNickname());
							if (friend.getUser_vip() != null) {
								// VIP level "1" and "2" both use the red title colour and differ
								// only in the badge image; other values use the normal title
								// colour.
								if (friend.getUser_vip().equals("1")) {
									viewTitle.setTextColor(getResources().getColor(R.color.VIP_Red));
									iv_vip.setVisibility(View.VISIBLE);
									iv_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_vip));
								} else if (friend.getUser_vip().equals("2")) {
									viewTitle.setTextColor(getResources().getColor(R.color.VIP_Red));
									iv_vip.setVisibility(View.VISIBLE);
									iv_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
								} else {
									viewTitle.setTextColor(getResources().getColor(R.color.gray_dark_for_title));
									iv_vip.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception e) {
						Log.w(TAG, e);
					}

					if (extraString1 == null)
						extraString1 = alarmInfo.getExtraString1();

					if (!CommonUtils.isStringEmpty(extraString1, true))
						isLoadAvatar = true;
				}
			} else if (alarmInfo.getAlarmType() == 8) {
				// Temporary chat: a guest label is shown and the avatar always loads; the observer
				// writes a newly downloaded file name back to the row so later draws reuse it.
				viewLeftFlag.setVisibility(View.VISIBLE);
				viewLeftFlag.setText(mContext.getString(R.string.main_alarms_list_view_item_title_flag_guest));
				viewLeftFlag.setBackgroundResource(R.drawable.main_alarms_item_flag_guest_bg_ico);

				viewIcon.setImageResource(R.drawable.main_alarms_tenpchat_message_icon);

				dataId = alarmInfo.getDataId();
				if (dataId != null) {
					extraString1 = alarmInfo.getExtraString1();
					Log.e(TAG, "getView: " + dataId);

					isLoadAvatar = true;
					fileNameObserver = new Observer() {
						@Override
						public void update(Observable observable, Object data) {
							String newDownLoadFileName = (String) data;
							if (newDownLoadFileName != null) {
								alarmInfo.setExtraString1(newDownLoadFileName);
							}
						}
					};
				}
			} else if (alarmInfo.getAlarmType() == 9) {
				dataId = alarmInfo.getDataId();
				viewIcon.setImageResource(R.drawable.groupchat_groups_icon_default);
				if (dataId != null) {
					// The silent icon shows when this group's message tone is off.
					if (PreferencesToolkits.isGroupMsgToneOpen(mContext, dataId))
						viewIcon2_silent.setVisibility(View.GONE);
					else
						viewIcon2_silent.setVisibility(View.VISIBLE);

					// A cached group avatar is returned and set at once; otherwise the callback
					// sets it later and redraws the list.
					Bitmap bmy = asyncLoader.loadBitmap(viewIcon, GroupsActivity.getGroupAvatarDownloadURL(mContext, dataId), null, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
							AlarmsListAdapter.this.notifyDataSetChanged();
						}
					}, null, 100, 100, true);
					if (bmy != null) {
						viewIcon.setImageBitmap(bmy);
					}
				}
			} else if (alarmInfo.getAlarmType() == 1) {
				// friendUid is the uid last opened from a type 4 row. Once that user is in the
				// roster, the type 1 alarm for the same uid is looked up and removed after the
				// current layout pass.
				if (MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(friendUid)) {
					// Copied into a final local so the posted task removes the uid as it was when
					// this row was drawn, even if friendUid changes before it runs.
					final String removedUid = friendUid;
					listView.post(new Runnable() {
						@Override
						public void run() {
							int index = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(1, removedUid);
							MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeAlarm(context, index, true, true, true);
						}
					});
				}
				viewIcon.setImageResource(R.drawable.main_alarms_sns_addfriendrequest_message_icon);
				iv_vip.setVisibility(View.GONE);
				viewTitle.setTextColor(getResources().getColor(R.color.gray_dark_for_title));

			} else if (alarmInfo.getAlarmType() == 6) {
				viewIcon.setImageResource(R.drawable.icon_news_batser);
			} else if (alarmInfo.getAlarmType() == 7) {
				viewIcon.setImageResource(R.drawable.ic_system_notice);
			} else {
				// Any type without its own branch gets the generic system icon.
				viewIcon.setImageResource(R.drawable.main_alarms_system_message_icon);
				viewTitle.setTextColor(getResources().getColor(R.color.gray_dark_for_title));
			}

			// Shared avatar path for types 4 and 8: a cached bitmap is applied now, a downloaded
			// one later through the callback.
			if (isLoadAvatar && dataId != null) {
				Bitmap bm = asyncLoader.loadBitmap(viewIcon, AvatarHelper.getUserAvatarDownloadURL(context, dataId), extraString1, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						AlarmsListAdapter.this.notifyDataSetChanged();
					}
				}, fileNameObserver, 100, 100, false);
				if (bm != null) {
					viewIcon.setImageBitmap(bm);
				}
			}

			return rowView;
		}

		public int getSelectedListViewIndex() {
			return selectedListViewIndex;
		}

		public void setSelectedListViewIndex(int selectedListViewIndex) {
			this.selectedListViewIndex = selectedListViewIndex;
		}

		@Override
		public void notifyDataSetChanged() {
			// After the base refresh, an empty list shows the placeholder, hides the ListView,
			// schedules the runnable 1 s later and increments AlarmTime; a non-empty list shows
			// the ListView again.
			super.notifyDataSetChanged();
			if (getCount() <= 0) {
				handler.postDelayed(runnable, 1000);
				AlarmTime++;
				llNoAlarms.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				llNoAlarms.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

		}

		public void clearGroupAvatarCache(String gid) {
			// Builds the same URL getView passes for type 9 rows, so the evicted entry is exactly
			// the one those rows load.
			String avatarURL = GroupsActivity.getGroupAvatarDownloadURL(mContext, gid);
			asyncLoader.clearCache(avatarURL);
		}
	}

	/**
	 * 内部类：用于包装BBS提醒的UI提示控制处理
	 */
	private static class BBSAlarmUIWrapper {

		private Activity parentActivity = null;

		private ViewGroup layoutOfBBSAlarm = null;
		private ViewGroup layoutOfMessage = null;
		private ViewGroup layoutOfClickHint = null;
		private ImageView viewMessageAlarmHeadIcon = null;
		private TextView viewMessageAlarmDate = null;
		private TextView viewMessageAlarmFlagNum = null;
		private TextView viewMessageAlarmTitle = null;
		private TextView viewMessageAlarmMsg = null;
		private ImageView viewSilence = null;

		protected AsyncBitmapLoader asyncLoader = null;

		public BBSAlarmUIWrapper(Activity parentActivity) {
			this.parentActivity = parentActivity;
			// 头像的"异步加载处理类"初始化
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity), 1024);

			this.initViews();
			this.initListeners();
		}

		private void initViews() {
			layoutOfBBSAlarm = (ViewGroup) parentActivity.findViewById(R.id.main_alarms_bbs_layout);
			layoutOfMessage = (ViewGroup) parentActivity.findViewById(R.id.main_alarms_bbs_message_alarmRL);
			layoutOfClickHint = (ViewGroup) parentActivity.findViewById(R.id.main_alarms_bbs_click_hintRL);
			viewMessageAlarmHeadIcon = (ImageView) parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_headIconView);
			viewMessageAlarmDate = (TextView) parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_dateView);
			viewMessageAlarmFlagNum = (TextView) parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_flagNumView);
			viewMessageAlarmTitle = (TextView) parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_titleView);
			viewMessageAlarmMsg = (TextView) parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_msgView);
			viewSilence = (ImageView) parentActivity.findViewById(R.id.main_alarms_bbs_silenceImageView);
		}

		private void initListeners() {
			// 先设成隐藏状态
			layoutOfBBSAlarm.setVisibility(View.GONE);
			layoutOfBBSAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GroupEntity bbsGroupEntity = GroupsProvider.getDefaultWordChatEntity();
					parentActivity.startActivity(IntentFactory.createGroupChatIntent(parentActivity, bbsGroupEntity.getG_id(), bbsGroupEntity.getG_name()));
				}
			});
		}

		private void refreshSilenceUI() {
			// Member icon when this group's tone is on, silence icon when it is off.
			boolean bbsIsOpen = PreferencesToolkits.isGroupMsgToneOpen(parentActivity, "-1");
			if (bbsIsOpen) {
				viewSilence.setImageResource(R.drawable.bbs_chatting_layout_member_icon);
			} else {
				viewSilence.setImageResource(R.drawable.bbs_chatting_layout_silence_icon);
			}
		}

		private void onParentResume() {
			refreshSilenceUI();
		}

		private void setMessageAlarmVisible(boolean visible) {
			// The message block and the click hint are shown one at a time, never together.
			if (visible) {
				layoutOfMessage.setVisibility(View.VISIBLE);
				layoutOfClickHint.setVisibility(View.GONE);
			} else {
				layoutOfMessage.setVisibility(View.GONE);
				layoutOfClickHint.setVisibility(View.VISIBLE);
			}
		}

		public void refreshData(AlarmDto refreshedAlarmsDto) {
			// A non-null alarm fills the block and shows it; null switches to the click hint.
			if (refreshedAlarmsDto != null) {
				viewMessageAlarmDate.setText(refreshedAlarmsDto.getDateHuman());
				viewMessageAlarmFlagNum.setText(refreshedAlarmsDto.getFlagNum());
				viewMessageAlarmTitle.setText(refreshedAlarmsDto.getTitle());
				viewMessageAlarmMsg.setText(refreshedAlarmsDto.getAlarmContent());

				// A count of zero or less hides the badge; a positive count shows it.
				if (CommonUtils.getIntValue(refreshedAlarmsDto.getFlagNum()) <= 0) {
					viewMessageAlarmFlagNum.setVisibility(View.GONE);
				} else {
					viewMessageAlarmFlagNum.setVisibility(View.VISIBLE);
				}

				Bitmap bm = asyncLoader.loadBitmap(viewMessageAlarmHeadIcon, AvatarHelper.getUserAvatarDownloadURL(parentActivity, refreshedAlarmsDto.getDataId()), null, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(ToolKits.toRound(parentActivity, bitmap));
					}
				}, 100, 100);

				// A cached avatar is rounded immediately; when toRound gives null, the default
				// round avatar is used until the callback supplies a downloaded one.
				Bitmap round = ToolKits.toRound(parentActivity, bm);
				if (round == null) {
					viewMessageAlarmHeadIcon.setImageResource(R.drawable.default_avatar_yuan_50_3x);
				} else {
					viewMessageAlarmHeadIcon.setImageBitmap(round);
				}
				setMessageAlarmVisible(true);
			} else {
				setMessageAlarmVisible(false);
			}
		}
	}

	@Override
	protected int setLayout() {
		// Layout that initViews reads its views from.
		return R.layout.main_alarms_list_view;
	}

	@Override
	protected void refreshToView(Object o) {

	}

	@Override
	protected DataFromServer queryData(String... strings) {
		return null;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

}
