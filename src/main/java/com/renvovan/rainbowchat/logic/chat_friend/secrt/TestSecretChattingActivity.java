/*
 * Runs a one-to-one chat screen whose message list comes from the messages provider's secret store
 * and whose deletions also go to SecretChatHisrtoryTable and, through SecretMessageHelper, to the
 * peer. initViews reads friendUIDForInit, which initDataFromIntent fills from the launch intent,
 * and builds the views, the adapter and the wrappers that the listeners set in initListeners then
 * use. onResume installs this screen's observers on the app-wide IM client manager and onPause
 * clears most of them, so calls, file progress and front-chat marking reach this screen only while
 * it is in front. The inner adapter marks incoming messages read while rows are drawn and, in
 * setupDeleteStatusForGetView, starts per-message countdowns whose end calls delmsg. delmsg
 * removes each message from the provider, the history table and the observable list, then sends
 * the peer one comma-joined delete notice.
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
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReadingStatus;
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
import com.renvovan.rainbowchat.network.http.async.FriendChattingQueryFriendInfo;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.NewMsgType;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class TestSecretChattingActivity extends DataLoadableActivity {
    private final static String TAG = TestSecretChattingActivity.class.getSimpleName();

    /**
     * Hold-to-record voice input that setVideoText swaps in place of txtMsg; initListeners hands
     * it the friend uid, the chat type and isSecret through initConv.
     */
    protected RecordVoiceButton mBtnVoice;


    /**
     * Action ids for the long-press float menu; the switch in onItemLongClick matches
     * getItemActionId against these, so the values only need to differ from each other.
     */
    private final int CONTEXT_MENU_ID_COPY = 1;
    private final int CONTEXT_MENU_ID_Dell = 2;
    private final int CONTEXT_MENU_Multiple_Dell = 3;


    private ListView listView;
    private FriendChattingListAdapter listAdapter;

    private EditText txtMsg;
    private Button btnSendImage;
    private ImageView btnSendVoice;
    private Button btnSend;
    private ImageView btnOpenPlusFunctions;
    private TextView viewNickName;
    private TextView viewLiveStatus;

    private Button btnBackToFriends;
    private ImageView btnSeeMore;
    private ImageView chatting_list_view_emojBtn;

    private LinearLayout show_select;
    private ImageView select_cancel;
    private ImageView select_del;
    private ImageView select_all;
    private LinearLayout rl_bottom;


    private ModeCallback mCallback;


    private String friendId;
    /**
     * Rewritten by dispatchTouchEvent on every ACTION_DOWN with raw screen coordinates, so the
     * float menu opened by a later long press appears where that finger first touched.
     */
    private Point floatMenuShowPoint = new Point();

    // 屏幕常亮
    private PowerManager powerManager = null;
    /**
     * Created in initViews and acquired in onResume, so initViews must have run before the first
     * resume. Each acquire is matched by the release in onPause; wake locks are reference counted
     * by default, so an unpaired acquire would keep the lock held after the screen leaves the
     * front.
     */
    private PowerManager.WakeLock wakeLock = null;

    private boolean isOpen;

    /**
     * Counts messages that arrive while the last row is off screen: chattingDatasObserver adds one
     * per added incoming message, onScrollToBottom resets it, and tapping the balloon scrolls to
     * the end.
     */
    private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;

    /**
     * Picture chooser bound to the chat root layout; its results come back through
     * onActivityResult with request codes 1001 and 1002 and are passed straight to
     * onParantActivityResult.
     */
    private SendImageWrapper menuWindowForSendPic = null;

    private SendVoiceDialog sendVoiceDialog = null;

    private LinearLayout layoutChattingRoot = null;

    /**
     * Peer uid taken from position 0 of the parsed chat intent; it keys the message list, every
     * roster lookup, the front-chat marking and every message sent from this screen.
     */
    private String friendUIDForInit = null;
    /**
     * True when the screen was opened for an incoming voice call; initViews then either answers
     * through realTimeVoiceChatRequestObserver or, if too much time has passed, offers a canned
     * reply.
     */
    private boolean startupRealTimeVoiceBeCallingForInit = false;
    /**
     * Start time of that incoming call in milliseconds since the epoch, compared with
     * System.currentTimeMillis in initViews.
     */
    private long startupRealTimeVoiceBeCallingTimeForInit = 0;


    /**
     * 消息数据列表
     */
    private ArrayListObservable <Message> chattingDatas = null;
    /**
     * 本界面对应"得到最新消息"的Observer的句柄（主要用于解除监听用）
     */
    private Observer chattingDatasObserver = null;


    private AvatarGetWrapper avatarGetWrapper = null;
    /**
     * Built at field initialization and installed through the static
     * RosterElementEntity.setLiveStatusChangeObs in each onResume; its callbacks rewrite the
     * online label.
     */
    private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();


    private FrameLayout layoutbottomContent = null;
    /**
     * Bottom "more" panel placed in layoutbottomContent; its fireChatFunctionsAction override in
     * initChatFunctionsUI maps each action id to a send or call feature.
     */
    private MoreUIWrapperX moreUIWrapper = null;

    /**
     * Data position (header rows already subtracted) of the message chosen for single deletion
     * from the float menu; it is passed to showPOP.
     */
    private int index = 0;
    /**
     * 礼物面板窗口对象引用
     */
    private GiftsToolsPopupWindow giftsToolsPopupWindow = null;
    /**
     * Registered with the IM client's data listener in onCreate and cleared in onDestroy, so gift
     * notifications reach this screen for its whole lifetime, not only while in front.
     */
    private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);


    /**
     * Built in initViews; onDestroy calls stopNoConfirm on it without a null check, so destruction
     * relies on initViews having completed.
     */
    private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
    /**
     * Created in initViews after realTimeVoiceWrapper because its constructor takes the wrapper
     * and the wrapper's layout; installed in onResume and removed in onPause.
     */
    private Observer realTimeVoiceChatRequestObserver = null;
    private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
    /**
     * Redraws the list when the big-file upload manager reports a status change; installed in
     * onResume and removed in onPause.
     */
    private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
    /**
     * Receiver registered by initBroadCastReciever and unregistered in onDestroy with the same
     * instance.
     */
    private BroadcastReceiver locationMsgPreviewImgUploadedBR = null;

    /**
     * isAll tracks whether select-all is on. isChek is true while multi-select mode is active;
     * that turns off the item-click viewers and makes the showPOP delete actions work on the
     * checked rows instead of one index. isSecret is handed to the voice button, the file sender
     * and the video sender.
     */
    private boolean isAll = false;
    private boolean isChek = false;
    private String isSecret = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The gift observer is installed in onCreate, not onResume, and removed only in onDestroy.
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(this.receivedGiftObserverForCommonUI);
        if (this.giftsToolsPopupWindow != null)
            this.giftsToolsPopupWindow.forParentResume();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Tells the IM client manager which friend's chat is in front; onPause resets this to
        // null.
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(this.friendUIDForInit);


        // Call and video-call request observers are installed on every resume and removed on every
        // pause, so incoming call requests are routed to this screen only while it is visible.
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(this.viodeoChatRequestObserver);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(this.realTimeVoiceChatRequestObserver);

        RosterElementEntity.setLiveStatusChangeObs(this.friendsLiveStatusChangeObs);


        // File status events redraw rows showing upload progress only while the screen is in
        // front; onPause clears this observer.
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(this.fileStatusChangedObserver);


        wakeLock.acquire();


        // Calls the secret alarms provider's resetFlagNum for this friend with fixed arguments
        // each time the screen comes to front.
        MyApplication.getInstance(this).getIMClientManager().getSecretAlarmsProvider()
                .resetFlagNum(4, this.friendUIDForInit, 0, true);


        // Rereads the friend's online state from the roster on each resume, so the label reflects
        // the roster even when no status event arrived while paused.
        refreshLiveStatusUIAuto();

    }

    @Override
    protected void onPause() {
        super.onPause();

        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);

        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);

        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);

        wakeLock.release();

        // Hides the voice dialog if one exists when leaving the front; onDestroy dismisses it for
        // good.
        if (sendVoiceDialog != null)
            sendVoiceDialog.hide();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed first, so no EventBus delivery to onReceiveMsg can touch the list or
        // adapter while the rest of the teardown runs.
        EventBus.getDefault().unregister(this);

        // Both calls assume initViews created the wrappers; they have no null checks.
        this.avatarGetWrapper.releaseAvatarBitmap();


        this.realTimeVoiceWrapper.stopNoConfirm(true);

        if (sendVoiceDialog != null)
            sendVoiceDialog.dismiss();
        if (listAdapter != null)
            listAdapter.forParentDestraoy();

        // Detaches chattingDatasObserver from the provider's message list for this friend, so
        // later list changes no longer call into this destroyed screen.
        deInitToFriend(this.friendUIDForInit);


        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
        if (this.giftsToolsPopupWindow != null)
            this.giftsToolsPopupWindow.forParentPause();


        // Unregisters with the same receiver instance registered in initBroadCastReciever.
        BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, this.locationMsgPreviewImgUploadedBR);


        // Cancels every burn-after-read countdown; without this, a pending onFinish would still
        // call delmsg after the activity is gone.
        if (listAdapter != null) {
            listAdapter.cancelAllTimers();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // While a real-time voice call is active, leaving asks for confirmation: "yes" stops the
        // call and then finishes, "no" keeps the screen. The back button and the not-a-friend
        // dialog in initToFriend both end here.
        if (this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_prompt)
                    .setMessage(getString(R.string.real_time_chat_end_chatting))
                    .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            realTimeVoiceWrapper.stopNoConfirm(true);
                            // super.finish is called by name, because a plain finish() here would
                            // re-enter this override and show the dialog again.
                            TestSecretChattingActivity.super.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.general_no), null)
                    .show();
        } else {

            super.finish();
        }
    }

    @Override
    protected void initDataFromIntent() {

        // The parsed list is read by position: 0 is the friend uid, 1 the incoming-call flag as a
        // Boolean, 2 the call time as a Long. A different type at any slot throws
        // ClassCastException, and a null at slot 1 or 2 throws NullPointerException on unboxing.
        ArrayList <Object> dto = IntentFactory.parseChatIntent(this.getIntent());
        this.friendUIDForInit = (String) dto.get(0);


        this.startupRealTimeVoiceBeCallingForInit = ((Boolean) dto.get(1)).booleanValue();
        this.startupRealTimeVoiceBeCallingTimeForInit = ((Long) dto.get(2)).longValue();

    }

    /**
     * Removes the first message whose protocol fingerprint equals the given one, using
     * chattingDatas.remove(i, true), and stops at that first match. An empty fingerprint does
     * nothing; an empty list only refreshes the adapter.
     */
    public void updataList(String fingerPrint) {

        Log.d(TAG, "msg: " + fingerPrint);
        if (!fingerPrint.equals("")) {
            if (chattingDatas.getDataList().size() != 0) {
                for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
                    Message message = chattingDatas.get(i);
                    Log.d(TAG, "msg: size ==  " + i + " getFingerPrintOfProtocal:" + message.getFingerPrintOfProtocal());
                    if (message.getFingerPrintOfProtocal().equals(fingerPrint)) {
                        chattingDatas.remove(i, true);
                        break;
                    }
                }
            } else {
                Log.d(TAG, "msg: size == 0 " + fingerPrint);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.chatting_list_view);


        txtMsg = findViewById(R.id.chatting_list_view_msgEdit);
        btnSendImage = findViewById(R.id.chatting_list_view_sendImgBtn);
        btnSendVoice = findViewById(R.id.chatting_list_view_voiceRecordBtn);
        btnSend = findViewById(R.id.chatting_list_view_sendBtn);
        btnOpenPlusFunctions = findViewById(R.id.chatting_list_view_plusBtn);


        viewNickName = findViewById(R.id.chatting_list_view_nickNameView);
        viewLiveStatus = findViewById(R.id.chatting_list_view_liveStatusView);

        btnBackToFriends =  findViewById(R.id.chatting_list_view_backToFriendsBtn);
        btnSeeMore = findViewById(R.id.chatting_list_view_seeMoreBtn);
        chatting_list_view_emojBtn = findViewById(R.id.chatting_list_view_emojBtn);
        mBtnVoice = findViewById(R.id.btn_voice);
        show_select = findViewById(R.id.show_select);
        select_cancel = findViewById(R.id.select_cancel);
        select_del = findViewById(R.id.select_del);
        select_all = findViewById(R.id.select_all);


        rl_bottom = findViewById(R.id.rl_bottom);

        layoutChattingRoot = findViewById(R.id.chatting_list_view_rootLL);


        layoutbottomContent = findViewById(R.id.chatting_list_view_bottomContentFL);


        listView = findViewById(R.id.chatting_list_view_listView);
        // The header is added before initListViewAndAdapter calls setAdapter; on Android releases
        // before API 19 addHeaderView after setAdapter throws. The header shifts every list
        // position by getHeaderViewsCount, which the click and check helpers subtract or add back.
        View view = getLayoutInflater().inflate(R.layout.head_secret_chat_view, null);
        listView.addHeaderView(view);

        // Must run before initToFriend, which calls setListData on listAdapter, and before the
        // avatar wrapper is read by the adapter's avatar getters during drawing.
        initListViewAndAdapter();


        // Created before any row is drawn, because the adapter's getLocalAvatarBitmap and
        // getFriendAvatarBitmap read from it.
        this.avatarGetWrapper = new AvatarGetWrapper(this, this.friendUIDForInit);
        this.avatarGetWrapper.refreshAvatar(true);


        initToFriend();


        this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);


        this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this, this.realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), this.realTimeVoiceWrapper);


        // Incoming-call launch: if more than 26000 ms have passed since the call time, a dialog
        // offers to send a fixed reply text instead. Example: launched 30000 ms after the call,
        // 30000 > 26000, so the dialog shows; launched 10000 ms after, the observer is updated
        // with the friend uid as if the request had just arrived.
        if (startupRealTimeVoiceBeCallingForInit) {
            if ((System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit) > 26000)

            {
                new AlertDialog.Builder(this)
                        .setTitle($$(R.string.general_prompt))
                        .setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
                        .setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
                            }
                        })
                        .setNegativeButton($$(R.string.general_cancel), null)
                        .show();
            } else {
                if (this.realTimeVoiceChatRequestObserver != null)
                    this.realTimeVoiceChatRequestObserver.update(null, this.friendUIDForInit);
            }
        }


        this.menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, this.friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // The lock is only created here; onResume acquires it and onPause releases it.
        wakeLock = powerManager.newWakeLock(26, "Rainbowchat:My Lock");


        initChatFunctionsUI();

        initBroadCastReciever();

        // queryData returns null and refreshToView does nothing, and this turns off the base
        // class's data load on create.
        setLoadDataOnCreate(false);

        // Registered last, after chattingDatas and listAdapter exist, because both EventBus
        // subscriber methods use them right away.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListeners() {

        //全选
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAll) {
                    isAll = false;
                    isChek = true;
                    listView.clearChoices();
                    listAdapter.notifyDataSetChanged();
                    select_all.setImageResource(R.mipmap.btn_select_all_p);
                } else {
                    isAll = true; // 保存全选状态

                    getAll();
                    isChek = true;
                    select_all.setImageResource(R.mipmap.btn_select_all_n);
                }
            }
        });


        // 删除选中的消息
        select_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckItem must run before clearChoices, because it reads the checked state
                // that clearChoices wipes. After deleting, the select bar is swapped back for the
                // input bar and checkboxes are hidden.
                delmsg(getCheckItem());
                listView.clearChoices();

                show_select.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
                isChek = false;
                listAdapter.hidCheckBox();


            }
        });


        //点击“取消”按钮事件处理
        select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves multi-select without deleting: choices cleared, input bar restored,
                // checkboxes hidden.
                listView.clearChoices();
                show_select.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
                isChek = false;
                listAdapter.hidCheckBox();
            }
        });


        //查看好友信息
        View.OnClickListener liveStatusClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new FriendChattingQueryFriendInfo(TestSecretChattingActivity.this).execute(Boolean.valueOf(false), null, friendUIDForInit);
            }
        };

        this.viewLiveStatus.setOnClickListener(liveStatusClickListener);
        this.btnSeeMore.setOnClickListener(liveStatusClickListener);

        chatting_list_view_emojBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestSecretChattingActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();

            }
        });

        //发送消息按钮
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendTextMessage();
            }
        });
        //返回按钮
        btnBackToFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Scrolls to the newest message first, so the list ends at the bottom once the chooser
        // closes.
        btnSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listAdapter.showLastItem();
                menuWindowForSendPic.showChoice();
            }
        });

        btnSendVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between text and voice input only after RECORD_AUDIO is granted; the
                // observer runs on grant.
                PermissionManager.requestPermission_RECORD_AUDIO(TestSecretChattingActivity.this, new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        listAdapter.showLastItem();
                        setVideoText();
                    }
                }, null);
            }
        });
        mBtnVoice.initConv((Activity) TestSecretChattingActivity.this, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT, isSecret);
        initChatFunctionsLisnter();

        // Ignores taps on the header, marks the tapped row selected, and, outside multi-select,
        // opens a viewer chosen by message type. In multi-select mode a tap only changes
        // selection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public Activity context = TestSecretChattingActivity.this;
            private boolean needDump = true;

            public void onItemClick(AdapterView <?> adapterView, View view, int position, long l) {
                // Header rows take the first list positions. Example: with one header, tapping
                // list position 3 gives data position 2; tapping the header gives -1 and returns.
                int dataPosition = position - listView.getHeaderViewsCount();
                if (dataPosition < 0)
                    return;
                Message dto = (Message) listAdapter.getItem(dataPosition);

                boolean outgoing = dto.isOutgoing();
                listAdapter.setSelected(dataPosition);
                listAdapter.notifyDataSetChanged();
                if (!isChek) {
                    if (dto.getMsgType() == NewMsgType.TYPE_IMAGE) {

                        // Outgoing images are opened from the local send directory by file name.
                        // Incoming ones are opened from that directory if the file exists;
                        // otherwise the viewer gets a download URL and that directory as the save
                        // location.
                        if (outgoing) {
                            String fileName = dto.getText();
                            if (fileName != null) {
                                Activity act = (Activity) context;

                                act.startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context, SendImageHelper.getSendPicSavedDirHasSlash(context) + fileName));
                            }
                        } else {
                            String fileName = dto.getText();

                            if (fileName != null) {
                                File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + fileName);

                                if (file.exists()) {
                                    Activity act = (Activity) context;
                                    act.startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context, file.getAbsolutePath()));
                                } else {
                                    Activity act = (Activity) context;
                                    act.startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(context, SendImageHelper.getImageDownloadURL(act, fileName, needDump), SendImageHelper.getSendPicSavedDir(context)));
                                }
                            }
                        }
                    } else if (dto.getMsgType() == NewMsgType.TYPE_VOICE) {

                        // A tap on the voice message that is playing stops it. Any other voice
                        // message is marked playing first; if playVoice returns false, the mark is
                        // cleared so the row does not stay in the playing state.
                        if (listAdapter.voicePlayerWrapper.isEntityVoicePlaying(dto))
                            listAdapter.voicePlayerWrapper.stopVoice();
                        else {

                            listAdapter.voicePlayerWrapper.setPlayingStatus(dto, true);

                            if (!listAdapter.voicePlayerWrapper.playVoice(dto, needDump))
                                listAdapter.voicePlayerWrapper.clearPlayingStatus(true);
                        }
                    } else if (dto.getMsgType() == NewMsgType.TYPE_FILE) {
                        FileMeta fm = (FileMeta) dto.getTextObject();
                        if (fm != null) {
                            try {
                                String fileName = fm.getFileName();
                                String fileMd5 = fm.getFileMd5();
                                long fileLength = fm.getFileLength();
                                String filePath = fm.getFilePath();
                                boolean isIncomming = !outgoing;
                                // The viewer gets the folder that holds the file, taken from
                                // FileMeta's path. A null path or a path without a parent throws
                                // here; the catch below logs it and opens nothing.
                                String viewPartFileSavedPath = new File(filePath).getParentFile().getAbsolutePath();

                                Intent it = IntentFactory.createBigFileViewerIntent(context
                                        , fileName, viewPartFileSavedPath
                                        , fileMd5, fileLength, isIncomming);
                                context.startActivity(it);
                            } catch (Exception e) {
                                Log.w(TAG, e);
                            }
                        }
                    } else if (dto.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
                        FileMeta fm = (FileMeta) dto.getTextObject();
                        if (fm != null) {
                            try {
                                String fileName = fm.getFileName();
                                String fileMd5 = fm.getFileMd5();
                                long fileLength = fm.getFileLength();
                                String filePath = fm.getFilePath();
                                File currentVideoFile = new File(filePath);
                                String savedPath = currentVideoFile.getParentFile().getAbsolutePath();

                                // A missing file, or one whose size differs from the recorded
                                // length, is played from its download URL with the parent folder
                                // as save path. Example: recorded length 1000 bytes but 600 on
                                // disk, so it streams; equal sizes play the local file.
                                if (!currentVideoFile.exists() || currentVideoFile.length() != fileLength) {
                                    Log.d(TAG, "点击的视频文件：" + fileName + "不存在或不完整，播放前可能需要下载哦。。。");
                                    Intent it = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(context
                                            , ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fileMd5), savedPath);
                                    context.startActivity(it);
                                } else {
                                    Log.d(TAG, "点击的视频文件：" + fileName + "已经存在，直接播放之！");
                                    Intent it = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(context, filePath);
                                    context.startActivity(it);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, e);
                            }
                        }
                    } else if (dto.getMsgType() == NewMsgType.TYPE_CONTACT) {
                        ContactMeta cm = (ContactMeta) dto.getTextObject();
                        if (cm != null) {
                            new QueryFriendInfo(context).execute(Boolean.valueOf(false), null, cm.getUid());
                        }
                    } else if (dto.getMsgType() == NewMsgType.TYPE_LOCATION) {
                        LocationMeta lm = (LocationMeta) dto.getTextObject();
                        if (lm != null) {
                            context.startActivity(IntentFactory.createViewLocationActivityIntent(context, lm));
                        }
                    }
                }

            }
        });
        // checkIndexValid rejects header rows and out-of-range positions before the list is
        // indexed. The handler returns true in every case, so a long press never also fires the
        // item click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView <?> parent, View view, int listItemPosition, long id) {

                final int dataPosition = listItemPosition - listView.getHeaderViewsCount();
                if (listAdapter.checkIndexValid(dataPosition)) {

                    final Message toCopyMsg = (Message) listAdapter.getListData().get(dataPosition);
                    friendId = toCopyMsg.getSenderId();
                    if (toCopyMsg != null) {
                        final ArrayList <MenuItem> menuItemList = new ArrayList <>();
                        menuItemList.add(new MenuItem().setItem(getString(R.string.copy)).setItemActionId(CONTEXT_MENU_ID_COPY));
                        menuItemList.add(new MenuItem().setItem(getString(R.string.chat_del_msg_title)).setItemActionId(CONTEXT_MENU_ID_Dell));
                        menuItemList.add(new MenuItem().setItem(getString(R.string.chat_del_msg_multiple_choice)).setItemActionId(CONTEXT_MENU_Multiple_Dell));
                        FloatMenu floatMenu = new FloatMenu(TestSecretChattingActivity.this);
                        floatMenu.items(menuItemList);
                        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                MenuItem item = menuItemList.get(position);

                                hidSoftKeyboard();
                                if (item != null) {
                                    switch (item.getItemActionId()) {
                                        case CONTEXT_MENU_ID_COPY:
                                            ToolKits.copyTextToClipborad(TestSecretChattingActivity.this, toCopyMsg.getText());
                                            WidgetUtils.showToast(TestSecretChattingActivity.this, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);
                                            break;
                                        case CONTEXT_MENU_ID_Dell:
                                            // Single delete: remembers the position, sets the send
                                            // and plus buttons from the current input text the
                                            // same way the text watcher does, then opens the
                                            // delete dialog for that message.
                                            index = dataPosition;
                                            String s = txtMsg.getText().toString();
                                            if (s != null && s.length() > 0) {
                                                btnSend.setVisibility(View.VISIBLE);
                                                btnOpenPlusFunctions.setVisibility(View.GONE);
                                            } else {
                                                btnSend.setVisibility(View.GONE);
                                                btnOpenPlusFunctions.setVisibility(View.VISIBLE);
                                            }
                                            showPOP(index);
                                            break;
                                        case CONTEXT_MENU_Multiple_Dell:
                                            // Enters multi-select: the list keeps multiple checked
                                            // rows, checkboxes appear, and the select bar replaces
                                            // the input bar until delete or cancel.
                                            isChek = true;
                                            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                            listAdapter.showCheckBox();
                                            show_select.setVisibility(View.VISIBLE);
                                            rl_bottom.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }
                        });
                        floatMenu.show(floatMenuShowPoint);


                    }
                }
                return true;
            }
        });

    }

    /**
     * Checks every data row at its list position. Example: one header and 5 messages check list
     * positions 1 to 5, leaving the header unchecked.
     */
    private void getAll() {
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listView.setItemChecked(i + listView.getHeaderViewsCount(), true);
        }
    }

    /**
     * Maps each checked list position back to its data index, so the result is in list order and
     * excludes the header.
     */
    public ArrayList <Message> getCheckItem() {
        ArrayList <Message> a = new ArrayList <Message>();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (listView.isItemChecked(i + listView.getHeaderViewsCount())) {
                a.add((Message) listAdapter.getItem(i));
            }
        }
        return a;
    }

    /**
     * Bottom sheet with three targets. fl_dialog_no only closes it. tv_dialog_del deletes locally
     * from the history table and the list and sends no notice. tv_dialo_del_user goes through
     * delmsg, which also deletes through the provider and notifies the peer.
     */
    private void showPOP(int index) {
        AnyLayer.dialog(this)
                .contentView(R.layout.dialog_macth_del)
                .backgroundDimDefault()
                .gravity(Gravity.BOTTOM)
                .contentAnimator(
                        new Layer.AnimatorCreator() {
                            @Override
                            public Animator createInAnimator(View target) {
                                return AnimatorHelper.createBottomInAnim(target);
                            }

                            @Override
                            public Animator createOutAnimator(View target) {
                                return AnimatorHelper.createBottomOutAnim(target);
                            }

                        }
                )
                .onClickToDismiss(R.id.fl_dialog_no)
                .onClick(new Layer.OnClickListener() {
                    @Override
                    public void onClick(Layer layer, View v) {
                        layer.dismiss();
                    }
                }, R.id.fl_dialog_no)
                .onClick(new Layer.OnClickListener() {
                    @Override
                    public void onClick(Layer layer, View v) {


                        // Single mode uses the index parameter captured from the caller; the
                        // history row is looked up by that message's sender id and message id.
                        if (!isChek) {
                            //数据库里删除消息
                            SecretChatHisrtoryTable.getInstance(TestSecretChattingActivity.this).deleteHistory(chattingDatas.get(index).getSenderId(), friendUIDForInit, chattingDatas.get(index).getMsgID());
                            //界面删除消息
                            chattingDatas.remove(index, true);
                        } else {
                            // Multi mode: for each checked message, the list is scanned for the
                            // first entry whose fingerprint equals that message's id; that entry
                            // is deleted from the table and removed, and the scan stops.
                            final ArrayList <Message> checkedItems = getCheckItem();
                            for (int i = 0; i < checkedItems.size(); i++) {

                                String msgID = checkedItems.get(i).getMsgID();
                                //遍历本地list,找到指定 dell的msgID
                                for (int j =0;j < chattingDatas.getDataList().size(); j++){
                                    Message message = chattingDatas.get(j);

                                    Log.d(TAG, "msg: size ==  " + j + " getFingerPrintOfProtocal:" + message.getFingerPrintOfProtocal());
                                     if (message.getFingerPrintOfProtocal().equals(msgID)) {
                                         //数据库里删除消息
                                         SecretChatHisrtoryTable.getInstance(TestSecretChattingActivity.this).deleteHistory(message.getSenderId(), friendUIDForInit, message.getMsgID());
                                         //界面删除消息
                                         chattingDatas.remove(j, true);
                                         break;
                                     }
                                }
                            }

                        }

                        layer.dismiss();
                    }
                }, R.id.tv_dialog_del)
                .onClick(new Layer.OnClickListener() {
                    @Override
                    public void onClick(Layer layer, View v) {
                        // Delete for both sides: one message in single mode, the checked ones in
                        // multi mode, both handled by delmsg.
                        if (!isChek) {
                            ArrayList items = new ArrayList();
                            items.add(chattingDatas.get(index));
                            delmsg(items);
                        } else {
                            delmsg(getCheckItem());
                        }
                        layer.dismiss();
                    }
                }, R.id.tv_dialo_del_user)
                .show();


    }

    private void hidSoftKeyboard() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the focused view's window only when the input method manager
        // reports it active.
        boolean isOpen = imm.isActive();
        if (imm != null && isOpen) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 聊天列表管理
     */
    private void initListViewAndAdapter() {
        // Creates an empty list only if none exists yet, so getChattingDatas is not null before
        // initToFriend replaces the field with the provider's list.
        if (chattingDatas == null)
            chattingDatas = new ArrayListObservable <Message>();
        this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.chatting_list_view_unreadBallonBtn) {
            @Override
            protected void fireOnClickBallon() {
                // Tapping the unread balloon scrolls to the newest message; the adapter's
                // onScrollToBottom then resets the count.
                if (listAdapter != null)
                    listAdapter.showLastItem();
            }
        };
        this.listAdapter = new FriendChattingListAdapter(this, listView, this.friendUIDForInit);
        listView.setAdapter(listAdapter);
    }


    /**
     * 初始化聊天界面功能按钮（发图片、礼物等）
     */
    private void initChatFunctionsUI() {
        // Maps panel action ids to features, and every branch closes the panel with hide(). 1 and
        // 2 go to the picture wrapper; 3 starts location picking for result 1012; 4 starts contact
        // picking for 1010; 5 and 6 start voice and video calls after camera and audio permission;
        // 7 shows the gift window; 8 opens a single-file chooser; 9 starts video recording for
        // 1005 after permission.
        this.moreUIWrapper = new MoreUIWrapperX(this, this.layoutbottomContent) {
            @Override
            protected void fireChatFunctionsAction(int action_id) {
                switch (action_id) {
                    case 1:
                        menuWindowForSendPic.doChoosePhoto();
                        hide();
                        break;
                    case 2:
                        menuWindowForSendPic.doTakePhoto();
                        hide();
                        break;
                    case 3: {
                        Intent intent = IntentFactory.createGetLocationActivityIntent(TestSecretChattingActivity.this);
                        TestSecretChattingActivity.this.startActivityForResult(intent, 1012);
                        hide();
                    }
                    break;
                    case 4: {
                        Intent intent = IntentFactory.createUserChooseActivityIntent(TestSecretChattingActivity.this
                                , 0
                                , Const.CHAT_TYPE_FREIDN$CHAT
                                , friendUIDForInit);
                        TestSecretChattingActivity.this.startActivityForResult(intent, 1010);
                        hide();
                    }
                    break;
                    case 5:
                        PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(TestSecretChattingActivity.this, new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                doRealtimeVoiceChat();
                            }
                        }, null);
                        hide();
                        break;
                    case 6:
                        PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(TestSecretChattingActivity.this, new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                doRealtimeVideoChat();
                            }
                        }, null);
                        hide();
                        break;
                    case 7: {
                        doShowGiftsToolsPopupWindow();
                        hide();
                    }
                    break;
                    case 8: {
                        boolean multiSelect = false;
                        SendFileHelper.openFileChooser(TestSecretChattingActivity.this, multiSelect);
                        hide();
                    }
                    break;
                    case 9:
                        PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(TestSecretChattingActivity.this, new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                TestSecretChattingActivity.this.startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(TestSecretChattingActivity.this), 1005);
                            }
                        }, null);
                        hide();
                        break;
                }
            }
        };
    }


    /**
     * 初始化聊天界面功能按钮的监听器（+号按钮、输入框等）
     */
    private void initChatFunctionsLisnter() {
        // Hides the keyboard, toggles the panel, and picks the plus icon from isOpen. The icon
        // change is limited to API 21 and later because getDrawable(int) on a Context exists only
        // from that level.
        btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolKits.hideInputMethod(TestSecretChattingActivity.this, txtMsg);
                moreUIWrapper.auto();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (isOpen)
                        btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add));
                    else
                        btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add_gray));
                }
                listAdapter.showLastItem();
            }
        });

        txtMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text box scrolls to the newest message and closes the panel, so the
                // keyboard replaces it.
                listAdapter.showLastItem();
                moreUIWrapper.hide();
            }
        });

        txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {




                // Gaining focus closes the panel; losing focus leaves it as it is.
                if (b) {
                    moreUIWrapper.hide();
                }
            }
        });
        /**
         * +号按钮和“发送”按钮自动切换功能
         */
        txtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                autoSwitchSendAndPlusBtn();
            }

            private void autoSwitchSendAndPlusBtn() {

                String s = txtMsg.getText().toString();
                if (s != null && s.length() > 0) {
                    btnSend.setVisibility(View.VISIBLE);
                    btnOpenPlusFunctions.setVisibility(View.GONE);
                } else {
                    btnSend.setVisibility(View.GONE);
                    btnOpenPlusFunctions.setVisibility(View.VISIBLE);
                }
            }
        });
        // Any touch on the list hides the keyboard and the panel. Returning false lets the list
        // still scroll and receive clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        ToolKits.hideInputMethod(TestSecretChattingActivity.this, txtMsg);
                        moreUIWrapper.hide();
                        break;
                }
                return false;
            }
        });
    }


    protected void initBroadCastReciever() {

        // When a location message's map preview is reported saved, the whole list is redrawn so
        // its row can show the image; the file name extra is only logged.
        this.locationMsgPreviewImgUploadedBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String previewImgFileName = intent.getStringExtra("fname");
                Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图" + previewImgFileName + "保存完成的通知！】");


                listAdapter.notifyDataSetChanged();
            }
        };
        BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this, this.locationMsgPreviewImgUploadedBR);
    }

    private Observer createFriendsLiveStatusChangeObs() {
        // Online and offline callbacks rewrite the status label with the given state; the uid is
        // used only in the log line.
        return new ObserverProvider.FriendLiveStatusChangeObs() {
            @Override
            protected void fireOnline(String friend_uid, String friend_nickname) {
                refreshLiveStatusUI(true);
                Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), friend_uid));

            }

            @Override
            protected void fireOffline(String friend_uid, String friend_nickname) {
                refreshLiveStatusUI(false);
                Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), friend_uid));
            }
        };
    }

    private Observer createFileStatusChangedObserver() {
        // Ignores the arguments and redraws every visible row, so upload progress or state changes
        // appear.
        return new Observer() {
            @Override
            public void update(Observable observable, Object data) {

                listAdapter.notifyDataSetChanged();

            }
        };
    }


    /* ---------------------------- 实时语音对讲功能 ---------------------------------------S*/

    private void doRealtimeVoiceChat() {
        // Three cases: a voice call already running gives a failure dialog; a friend present in
        // the roster and online gets a call-out dialog whose accept starts the call toward this
        // friend; otherwise, including a friend missing from the roster, a warning toast shows the
        // title's nickname text.
        RosterElementEntity rse = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
        if (this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking()) {
            new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_faild))
                    .setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
                    .setPositiveButton($$(R.string.general_got_it), null)
                    .show();
        } else if (rse != null && rse.isOnline()) {


            new VoiceCallOutDialog(this, this.friendUIDForInit) {

                @Override
                protected void fireWhenFriendAccept() {

                    TestSecretChattingActivity.this.realTimeVoiceWrapper.start(true, TestSecretChattingActivity.this.friendUIDForInit, -1);
                }

                @Override
                protected void fireEndExtra() {

                }
            }.show();
        } else {
            WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(this.viewNickName.getText())), WidgetUtils.ToastType.WARN);
        }
    }

    private void doRealtimeVideoChat() {
        // An active voice call blocks the video call. Otherwise an online friend gets the video
        // call-out activity and an offline one a warning toast.
        if (this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking()) {
            new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_faild))
                    .setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
                    .setPositiveButton($$(R.string.general_got_it), null)
                    .show();
        } else {
            RosterElementEntity rse = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
            if (rse.isOnline()) {
                startActivity(IntentFactory.createVideoCallOutIntent(this, this.friendUIDForInit));
            } else {
                WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(this.viewNickName.getText())), WidgetUtils.ToastType.WARN);
            }
        }
    }

    /* ---------------------------- 实时语音对讲功能 ---------------------------------------S*/

    private void doSendTextMessage() {
        // Sends the current input text and clears the box in the sent callback, not right away.
        sendPlainTextMessageImpl(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                txtMsg.setText("");
            }
        });
    }

    public void doShowGiftsToolsPopupWindow() {
        // Built once on first use; forParentResume and loadGiftsData run only on that first build.
        // Later calls reuse it and only show it, anchored to the plus button at the bottom centre.
        if (this.giftsToolsPopupWindow == null) {
            this.giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, this.friendUIDForInit);
            this.giftsToolsPopupWindow.forParentResume();
            this.giftsToolsPopupWindow.loadGiftsData();
        }
        this.giftsToolsPopupWindow.showAtLocation(this.btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    protected void sendPlainTextMessageImpl(Observer sentCallback) {
        sendPlainTextMessageImpl(txtMsg.getText().toString(), sentCallback);
    }

    /**
     * Plain text from this screen, including the canned reply offered for a missed call, goes to
     * this friend through SecretMessageHelper.
     */
    public void sendPlainTextMessageImpl(String plainTxt, Observer sentCallback) {
        SecretMessageHelper.sendPlainTextMessageAsync(this, this.friendUIDForInit, plainTxt, sentCallback);
    }

    /**
     * msgIDs is the comma-joined fingerprint list built by delmsg.
     */
    public void sendDeletePlainTextMessageImpl(String plainTxt, String msgIDs,Observer sentCallback) {
        SecretMessageHelper.sendDeletePlainTextMessageAsync(this, this.friendUIDForInit, plainTxt,msgIDs, sentCallback);
    }

    /**
     * Sends one read receipt for the given ids with the fixed argument 52; getView calls it for
     * each incoming message it marks read.
     */
    public void sendReadMessageImpl(String plainTxt, String msgIDs) {
        SecretMessageHelper.sendReadMessage(this, this.friendUIDForInit, plainTxt,msgIDs,52);
    }

    private void initToFriend() {
        RosterElementEntity rse = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
        // A uid missing from the roster means the chat cannot be shown: a dialog explains and its
        // button finishes the screen, and no message list or observer is set up.
        if (rse == null) {
            new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_prompt))
                    .setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), this.friendUIDForInit))
                    .setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TestSecretChattingActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            viewNickName.setText("XXX");
            refreshLiveStatusUI(rse.isOnline());


            // Each list change redraws rows. With a payload: an outgoing message scrolls to the
            // end; otherwise, if the last row is visible the list scrolls, and if not, an add
            // bumps the unread balloon by one. Other update types off screen change nothing else.
            this.chattingDatasObserver = new Observer() {
                @Override
                public void update(Observable o, Object obj) {

                    listAdapter.notifyDataSetChanged();

                    if (obj != null) {
                        ArrayListObservable.UpdateDataToObserver dto = (ArrayListObservable.UpdateDataToObserver) obj;
                        if (dto.getExtraData() != null && ((Message) dto.getExtraData()).isOutgoing()) {
                            if (listAdapter != null)
                                listAdapter.showLastItem();
                        } else {
                            if (!listAdapter.isLastItemVisible()) {

                                if (dto != null && dto.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
                                    if (unreadMessageBallonWrapper != null)
                                        unreadMessageBallonWrapper.addUnreadCount(1);
                                }
                            } else {

                                if (listAdapter != null)
                                    listAdapter.showLastItem();
                            }
                        }
                    }
                }
            };

            // Replaces the empty list made in initListViewAndAdapter. The adapter's
            // getChattingDatas reads this field, so it follows the swap, and setListData points
            // the rows at the new data list.
            this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getSecretMessages(this, rse.getUser_uid());
            chattingDatas.addObserver(this.chattingDatasObserver);
            listAdapter.setListData(chattingDatas.getDataList());
            listAdapter.notifyDataSetChanged();

            listAdapter.showLastItem();


        }
    }

    private void deInitToFriend(String friendUID) {

        // Looks the list up again from the provider for the given uid and detaches the observer
        // from it when both are present.
        this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getSecretMessages(this, friendUID);
        if (chattingDatas != null && this.chattingDatasObserver != null) {
            chattingDatas.removeObserver(this.chattingDatasObserver);
        }
    }

    private void refreshLiveStatusUIAuto() {
        // A friend missing from the roster is shown as offline instead of failing.
        RosterElementEntity rse = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
        if (rse != null) {
            refreshLiveStatusUI(rse.isOnline());
        } else {
            refreshLiveStatusUI(false);
        }
    }

    /**
     * Sets the status text and a matching left icon for the online or offline state.
     */
    private void refreshLiveStatusUI(boolean is_friend_online) {
        if (is_friend_online) {
            viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
            com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(TestSecretChattingActivity.this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
        } else {
            viewLiveStatus.setText(this.getString(R.string.chat_activity_livestatus_offline_desc));
            com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(TestSecretChattingActivity.this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code: 1001 and 1002 to the picture wrapper, 1003 to the gift
        // window, 1004 for a chosen file, 1005 for a recorded video, 1010 for a contact card, 1012
        // for a location. Other codes are ignored.
        if (requestCode == 1001 || requestCode == 1002) {

            menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1003) {

            if (this.giftsToolsPopupWindow != null)
                this.giftsToolsPopupWindow.forParentAvtivityResult();
        } else if (requestCode == 1004) {

            if (data != null) {
                // Only the first chosen path is sent, marked with isSecret; an empty list does
                // nothing.
                List <String> selectedFilePath = data.getStringArrayListExtra("paths");
                if (selectedFilePath != null && selectedFilePath.size() > 0) {
                    Log.i(TAG, "【文件选择】选中了发送的文件" + selectedFilePath.get(0));
                    SendFileProcessor p = new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit, null, selectedFilePath.get(0), this.isSecret);
                    p.doSend();
                }
            } else {
                Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
            }
        } else if (requestCode == 1005) {

            if (data != null) {
                String videoPath = data.getStringExtra("path");
                // Duration is in milliseconds and defaults to 0 when absent; reachedMaxRecordTime
                // tells the sender whether recording hit its limit.
                long videoTime = data.getLongExtra("duration", 0L);
                boolean reachedFull = data.getBooleanExtra("reachedMaxRecordTime", false);
                Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + videoTime + "ms)，存放路径为：" + videoPath);

                SendShortVideoProcessor svp = new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit, null, videoPath, videoTime, reachedFull, this.isSecret);
                svp.doSend();
            } else {
                Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
            }
        } else if (requestCode == 1010) {

            if (data != null) {
                // A friend no longer in the roster stops the contact card flow. The card's confirm
                // view shows this friend's nickname and cached avatar at 90 by 90.
                RosterElementEntity rse = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
                if (rse == null)
                    return;

                final ContactMeta selected_user = (ContactMeta) data.getSerializableExtra("selected_user");

                final String friend_nickname = rse.getNickname();
                final String friend_header_img_name = rse.getUser_uid();


                final String toId = friend_header_img_name;

                new UserChooseResultConfirm(this, friend_nickname, friend_header_img_name, selected_user) {

                    @Override
                    protected void loadHeadIcon(ImageView headImgV) {
                        new ShowUserAvatar(TestSecretChattingActivity.this, toId, headImgV, true, 90, 90).showCahedAvatar();
                    }


                    @Override
                    protected void doClickOK(final String toSayContent) {
                        // The contact is sent first; the optional message typed in the confirm
                        // view follows from the contact's sent callback and is skipped when blank.
                        Observer sentCallback = new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {

                                if (!CommonUtils.isStringEmpty(toSayContent, true))
                                    SecretMessageHelper.sendPlainTextMessageAsync(TestSecretChattingActivity.this, TestSecretChattingActivity.this.friendUIDForInit, toSayContent, null);
                            }
                        };

                        SecretMessageHelper.sendContactMessageAsync(TestSecretChattingActivity.this, TestSecretChattingActivity.this.friendUIDForInit, selected_user, sentCallback);
                    }


                    @Override
                    protected void afterClickOK(EditText toSayContentV) {
                        ToolKits.hideInputMethod(TestSecretChattingActivity.this, toSayContentV);
                        listAdapter.showLastItem();
                    }

                    @Override
                    protected void doClickCancel(EditText toSayContentV) {
                        ToolKits.hideInputMethod(TestSecretChattingActivity.this, toSayContentV);
                    }
                };
            }
        } else if (requestCode == 1012 && data != null) {

            // A friend missing from the roster stops the send; a missing location shows a prompt
            // dialog instead.
            RosterElementEntity rse = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
            if (rse == null)
                return;

            LocationMeta selectLocation = (LocationMeta) data.getSerializableExtra("selected_location");
            if (selectLocation != null) {
                Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> " + selectLocation.getLocationTitle() + " ," + selectLocation.getLocationContent() + " ,经度：" + selectLocation.getLongitude() + "，纬度：" + selectLocation.getLatitude() + ", 图片：" + selectLocation.getPrewviewImgFileName());
                SecretMessageHelper.sendLocationMessageAsync(this, this.friendUIDForInit, selectLocation, null);

            } else {

                WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN updates the point, so a long press anchors the float menu where the
        // touch started, not where it ended.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            floatMenuShowPoint.x = (int) ev.getRawX();
            floatMenuShowPoint.y = (int) ev.getRawY();
        }

        // Any exception thrown while dispatching is logged and the event is reported unhandled
        // instead of crashing the screen.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Log.w(TAG, e);
            return false;
        }
    }


    //接收新消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(Message event) {
        Log.e(TAG, "onReceiveMsg: " + event.getFingerPrintOfProtocal());

        chattingDatas.getDataList().add(event);
        listAdapter.notifyDataSetChanged();


    }

    //订阅消息已读
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReadingStatus event) {
        Log.e(TAG, "onReceiveMsg: " + event.toString());

        for (int i = 0; i < chattingDatas.getDataList().size(); i++) {

            if (event.getMessageID().equals(chattingDatas.getDataList().get(i).getFingerPrintOfProtocal())) {

                chattingDatas.getDataList().get(i).setFriendRead(true);
                listAdapter.notifyDataSetChanged();

            }

        }

    }

    /**
     * The visible text box means text mode: switch to the voice button and show the keyboard icon.
     * Otherwise return to text input with the voice icon.
     */
    public void setVideoText() {

        if (txtMsg.isShown()) {
            btnSendVoice.setBackgroundResource(R.drawable.icon_softkeyboard_nomal);
            showVoice();
        } else {

            showText();
            btnSendVoice.setBackgroundResource(R.drawable.chat_realvoice_btn);
        }
    }

    protected void showVoice() {
        txtMsg.setVisibility(View.GONE);
        mBtnVoice.setVisibility(View.VISIBLE);
    }

    protected void showText() {
        txtMsg.setVisibility(View.VISIBLE);
        mBtnVoice.setVisibility(View.GONE);
    }

    /**
     * Sets the toggle icon to match which input is showing without switching it.
     */
    protected void checkVoice() {
        if (mBtnVoice.isShown()) {
            btnSendVoice.setBackgroundResource(R.drawable.icon_softkeyboard_nomal);
        } else
            btnSendVoice.setBackgroundResource(R.drawable.chat_realvoice_btn);
    }

    /**
     * Copies every message in adapter order, with no filter.
     */
    public ArrayList <Message> getReadItem() {
        ArrayList <Message> a = new ArrayList <Message>();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            a.add((Message) listAdapter.getItem(i));
        }
        return a;
    }

    /**
     * For each message: delete it through the provider and from the history table under the local
     * user's uid, append its fingerprint to msgIds, and remove it from the list. Then one delete
     * notice carries all ids. Example: fingerprints a and b give "a,b"; an empty list still sends
     * the notice with msgIds null.
     */
    protected void delmsg(final ArrayList <Message> items) {

        String msgIds = null;
        RosterElementEntity repe_forMe = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();

        for (int i = 0; i < items.size(); i++) {

            Message message = (Message) items.get(i);

            MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().delSecretMessages(this, this.friendUIDForInit, message.getFingerPrintOfProtocal());
            SecretChatHisrtoryTable.getInstance(this).deleteHistory(repe_forMe.getUser_uid(), this.friendUIDForInit, message.getFingerPrintOfProtocal());
            if (msgIds == null) msgIds = message.getFingerPrintOfProtocal();
            else msgIds += "," + message.getFingerPrintOfProtocal();
            chattingDatas.remove(message, true);
        }
        sendDeletePlainTextMessageImpl("需要删除的信息", msgIds, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }


    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }


    @Override
    protected void refreshToView(Object data) {

    }

    //密聊消息列表适配器（含阅后即焚倒计时）
    private class FriendChattingListAdapter extends AbstractChattingListAdapter {

        /**
         * One countdown per message, keyed by the message's hashCode; the entry stays after it
         * finishes, so a later rebind does not start a second timer.
         */
        private SparseArray <CountDownTimer> countDownCounters = new SparseArray <CountDownTimer>();
        /** The time label each message was bound to last, keyed as countDownCounters. */
        private SparseArray <TextView> countDownViews = new SparseArray <TextView>();

        public FriendChattingListAdapter(Activity context, ListView listView, String friendUID) {
            super(context, listView, friendUID, true);
        }


        @Override
        protected ArrayListObservable <Message> getChattingDatas() {
            return chattingDatas;
        }

        @Override
        protected Bitmap getLocalAvatarBitmap() {
            return avatarGetWrapper.getLocalAvatarBitmap();
        }

        @Override
        protected Bitmap getFriendAvatarBitmap() {
            return avatarGetWrapper.getFriendAvatarBitmap();
        }

        /**
         * 清除所有的阅后即焚倒计时器
         */
        public void cancelAllTimers() {
            // Cancels each stored timer but leaves the map entries in place.
            if (countDownCounters == null) return;

            for (int i = 0, size = countDownCounters.size(); i < size; i++) {

                CountDownTimer cdt = countDownCounters.get(countDownCounters.keyAt(i));
                if (cdt != null)
                    cdt.cancel();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class builds the row. If the drawn message is unread, the whole list is
            // walked: each message not sent by the local user and not yet read gets a read
            // receipt, a read time of now, a read flag and a read-time update in the history
            // table. Example: two such messages give two receipts.
            View rootView = super.getView(position, convertView, parent);
            final Message entity = getChattingDatas().get(position);

            Log.d(TAG, "getView: " + chattingDatas.getDataList().size());

            if (chattingDatas.getDataList().size() != 0) {
                if (!entity.isFriendRead()) {
                    for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
                        Message message = chattingDatas.getDataList().get(i);

                        //未读且不是自己发出的消息，发送"已读"通知
                        if (!message.isFriendRead()&&!message.getSenderId()
                                .equals(MyApplication.getInstance(context)
                                        .getIMClientManager().getLocalUserInfo().getUser_uid())) {
                            sendReadMessageImpl("已读消息ID",chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
                            chattingDatas.getDataList().get(i).setReadTime(System.currentTimeMillis());
                            chattingDatas.getDataList().get(i).setFriendRead(true);
                            SecretChatHisrtoryTable ht = SecretChatHisrtoryTable.getInstance(context);
                            ht.open();
                            ht.updateReadTime(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid(),chattingDatas.getDataList().get(i).getReadTime(),chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
                            ht.close();

                        }
                    }
                }
            }
            int msgType = entity.getMsgType();


            ImageView v = viewHolder.mvUserHead;


            // Every row's avatar is replaced after the base class has set it.
            setUserIconForGetView(entity, v);

            return rootView;
        }

        protected void setUserIconForGetView(Message entity, ImageView iv) {
            // Both sides of the chat get the same fixed drawable, not the avatars from
            // avatarGetWrapper.
            iv.setImageResource(R.drawable.secert_head);
        }

        protected void setupDeleteStatusForGetView(final Message entity, final TextView mvMsgTime, final ImageView mvImgReadStatus) {

            CountDownTimer timer = countDownCounters.get(entity.hashCode());
            // The stored total is in seconds; the timer needs milliseconds. Example: 10 gives
            // 10000 ms with one tick per 1000 ms.
            final long countdown = entity.getDeleteMsgTotalTime() * 1000;
            // A running countdown writes into the label of the row that shows its message now;
            // a label recycled for another message is left alone.
            mvMsgTime.setTag(entity);
            countDownViews.put(entity.hashCode(), mvMsgTime);


            if (entity.isFriendRead()) {

                mvImgReadStatus.setVisibility(View.VISIBLE);
                mvImgReadStatus.setImageResource(R.drawable.read);

                // A countdown starts only for a message the friend has read, with a positive total
                // and no timer yet under its key.
                if (entity.getDeleteMsgTotalTime() > 0 && timer == null) {
                    timer = new CountDownTimer(countdown, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            TextView mvMsgTime = countDownViews.get(entity.hashCode());
                            if (mvMsgTime.getTag() == entity) {
                                mvMsgTime.setVisibility(View.VISIBLE);
                                // The label shows the seconds still stored, and the stored value
                                // is then decreased by one. Example: with 10 the label shows 10s,
                                // then 9s on the next tick, and so on; a row redrawn midway reads
                                // the lower value.
                                mvMsgTime.setText(entity.getDeleteMsgTotalTime() + "s");
                            }
                            entity.setDeleteMsgTotalTime(entity.getDeleteMsgTotalTime() - 1);
                            Log.d(TAG, System.currentTimeMillis()+" : 倒计时XXXXXX");
                            Log.d(TAG, mvMsgTime.hashCode() +" : 倒计时XXXXXX");
                            Log.d(TAG," : 倒计时XXXXXX end");
                        }

                        @Override
                        public void onFinish() {
                            TextView mvMsgTime = countDownViews.get(entity.hashCode());
                            if (mvMsgTime.getTag() == entity)
                                mvMsgTime.setText(getString(R.string.friend_read));

                            // When the time runs out the message is deleted through delmsg:
                            // provider, history table and list, plus a delete notice to the peer.
                            ArrayList items = new ArrayList();

                            items.add(entity);
                            delmsg(items);
                        }
                    };
                    timer.start();
                    countDownCounters.put(entity.hashCode(), timer);
                }

            } else {

                // An unread message gets no countdown and its time label is hidden.
                mvImgReadStatus.setImageResource(R.drawable.read);
                mvMsgTime.setVisibility(View.GONE);
            }
        }

        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int mtype, boolean success, String fullFileName, String shortFileName) {
            // Only successful uploads are sent: type 1 as an image message, type 2 as a voice
            // message; any other type sends nothing.
            if (success) {
                if (mtype == 1) {
                    SecretMessageHelper.sendImageMessageAsync((Activity) context, TestSecretChattingActivity.this.friendUIDForInit, fullFileName, shortFileName, null);
                } else if (mtype == 2)
                    SecretMessageHelper.sendVoiceMessageAsync((Activity) context, TestSecretChattingActivity.this.friendUIDForInit, fullFileName, shortFileName, null);
            }
        }

        @Override
        protected void onScrollToBottom() {
            // Reaching the bottom clears the unread balloon count.
            if (TestSecretChattingActivity.this.unreadMessageBallonWrapper != null)
                TestSecretChattingActivity.this.unreadMessageBallonWrapper.resetUnreadCount();
        }

        @Override
        protected void reSendImpl(Message e) {
            // Resends a failed message to this adapter's friend uid.
            ReSendHelper.reSend((Activity) context, e, this.friendUID);
        }
    }

    /**
     * Multi-choice action-mode callbacks with no actions; onCreateActionMode returns false, and
     * the framework does not start an action mode built on a false return.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode,
                                           Menu menu) {
            return false;
        }

    }
}
