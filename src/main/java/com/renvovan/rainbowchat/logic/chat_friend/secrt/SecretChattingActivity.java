/*
 * Runs the one-to-one secret chat screen with a single friend. The friend's id and any
 * incoming-call startup flags are read from the intent into static and instance fields. initViews
 * builds the widgets, the list adapter, the message list and the voice-call wrapper, and
 * initListeners wires the buttons to them, so it depends on those objects already existing. The
 * message list is held in chattingDatas, which the adapter reads and an Observer keeps on screen.
 * EventBus subscribers add incoming messages and apply reading-status events. Deletion always ends
 * in delmsg, which the adapter's burn-after-reading timers also call when they run out.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.lcw.library.imagepicker.ImagePicker;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.Emotion;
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
import com.renvovan.rainbowchat.utils.ActivityUtils;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.GlideLoader;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.NewMsgType;
import com.renvovan.rainbowchat.utils.Timer;
import com.renvovan.rainbowchat.utils.TimerManager;
import com.renvovan.widget.emoji.EmojiAdapter;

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

/**
 * A single instance owns the message list, the adapter, the wake lock and the observers it
 * registers with the IM client manager. The onResume/onPause pair registers and clears those
 * observers, so they are only attached while the screen is in front.
 */
public class SecretChattingActivity extends DataLoadableActivity {

    private static final String TAG = SecretChattingActivity.class.getSimpleName();

    /**
     * Static, so every instance shares one value and the last initDataFromIntent call wins.
     * onResume publishes it as the front chat user, and the EventBus handler reads it back through
     * getFriendUIDForInit when deciding whether to send a read receipt.
     */
    private static String friendUIDForInit = null;

    /**
     * Action ids matched against getItemActionId in the long-press menu switch. Only the delete
     * and multi-select ids are put into that menu's item list.
     */
    private final int CONTEXT_MENU_ID_COPY = 1;
    private final int CONTEXT_MENU_ID_Dell = 2;
    private final int CONTEXT_MENU_Multiple_Dell = 3;

    /**
     * Action ids for the call float menu. They share numeric values with the long-press ids, but
     * each menu has its own listener, so the values never collide.
     */
    private final int FLOAT_MENU_ID_ADD$USER_FOR_VOCI_BUTTON = 1;
    private final int FLOAT_MENU_ID_ADD$USER_FOR_VEDIO_BUTTON = 2;

    /**
     * Filled in dispatchTouchEvent with the raw screen coordinates of each ACTION_DOWN. The
     * long-press menu later opens at this point, so it appears under the finger.
     */
    private Point floatMenuShowPoint = new Point();
    private PowerManager powerManager = null;
    /**
     * Created in initViews as a FULL_WAKE_LOCK, acquired in every onResume and released in every
     * onPause. Keeping those two calls paired keeps the lock's count balanced, so the screen stays
     * on only while the chat is in front.
     */
    private PowerManager.WakeLock wakeLock = null;
    private Button btnBackToFriends = null;
    private ImageView btnSeeMore = null;
    private ImageView btnSendVoice = null;
    /**
     * Read by both plus-button handlers to choose between the normal and the gray plus icon after
     * the extra-function panel is toggled.
     */
    private boolean isOpen = false;

    private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;

    private SwipeRefreshLayout swipeLayout;

    private EditText txtMsg;
    private ImageView chat_msg_ctrl_enlarge,chat_msg_ctrl_shrink;
    private ImageView chatting_list_view_emojBtn;
    private ImageView chat_menu_image,chat_menu_camer,chat_menu_more;
    private ImageView chatting_list_view_call;
    private LinearLayout show_select;

    private ImageView select_cancel, select_del, select_all, select_forward, select_copy;

    /**
     * Hold-to-record voice button. showVoice and showText swap it with txtMsg, so only one of the
     * two is visible at a time.
     */
    protected RecordVoiceButton mBtnVoice;

    private FloatMenu floatMenu_forAddButton = null;

    private TextView viewNickName;
    private ImageView iv_emoji_del;
    private TextView viewLiveStatus;

    private Button btnSend;
    private ImageView btnOpenPlusFunctions;
    private Button btnSendImage;
    private ListView listView;

    private SendVoiceDialog sendVoiceDialog = null;

    private ModeCallback mCallback;

    // 表情相关
    private GridView gvEmotions = null;

    // 用于在当前View里弹出菜单的包裹功能对象
    private SendImageWrapper menuWindowForSendPic = null;

    // 用于获取好友信息头像的包裹功能对象
    private AvatarGetWrapper avatarGetWrapper = null;

    // 当前正在聊天的列表（及界面）适配器
    private FriendChattingListAdapter listAdapter;

    /**
     * Multi-select flag. When true, the delete dialog acts on getCheckItem instead of a single
     * position, and item taps skip opening images, voice, files and other content.
     */
    private boolean isChek = false;

    // 表情字符串
    private List<Emotion> emotions;
    // 表情输入法
    private InputMethodManager inputManager = null;
    // 表情数量
    private int emojiNum = 36;
    /**
     * Drawable ids ee_01 to ee_NN in order, where NN is emojiNum (36), so list index 0 holds
     * ee_01. initEmoji fills it and the grid adapter reads it.
     */
    private List<Integer> mEmojiList = new ArrayList<>();
    private EmojiAdapter emojiAdapter;

    // 表情相关页面基本View
    private RelativeLayout rl_chat_emoji;

    // 底层全局布局容器view
    private LinearLayout layoutChattingRoot = null;

    // 底部输入栏
    private LinearLayout rl_bottom;

    private String friendId;

    // 由通知启动的实时语音被叫参数
    private boolean startupRealTimeVoiceBeCallingForInit = false;
    /**
     * Time in milliseconds at which the incoming-call notification was raised. initViews compares
     * it with the current time against a 26-second limit to decide whether to answer the call or
     * only offer a reply.
     */
    private long startupRealTimeVoiceBeCallingTimeForInit = 0L;

    // 当前聊天的消息数据及其监听Observer
    private ArrayListObservable<Message> chattingDatas = null;
    /**
     * Created in initToFriend and attached to the provider's list there. deInitToFriend detaches
     * it again by fetching the same list and calling removeObserver.
     */
    private Observer chattingDatasObserver = null;

    private FrameLayout layoutbottomContent = null;
    private SecretMoreUIWrapperX moreUIWrapper = null;

    /**
     * Single-delete target: the row's list position minus one for the header view, which is its
     * index in chattingDatas.
     */
    private int index = 0;

    private GiftsToolsPopupWindow giftsToolsPopupWindow = null;
    // 收到了礼物后显示动画的回调Observer
    private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);
    /**
     * Built in initViews. finish and onDestroy call into it, and doRealtimeVoiceChat and
     * doRealtimeVideoChat check isTalking on it before starting a new call.
     */
    private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
    private Observer realTimeVoiceChatRequestObserver = null;                 // 实时语音聊天请求时的UI回调
    private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);

    /**
     * Built while the object is constructed, before listAdapter exists. It is safe only because
     * onResume registers it after initViews has created the adapter, and onPause clears it.
     */
    private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
    /**
     * Select-all toggle state. It flips on each press of select_all and decides whether the next
     * press checks every row or clears them all.
     */
    private boolean isAll = false;

    /**
     * Flag string handed to the voice button, the file sender and the short-video sender so that
     * their messages are sent on the secret chat path.
     */
    private String isSecret = "1";

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // 设置收到礼物时候的回调对象
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI( receivedGiftObserverForCommonUI );

        // giftsToolsPopupWindow is created only by doShowGiftsToolsPopupWindow, so this branch
        // runs only if that method has already run on this instance.
        if(giftsToolsPopupWindow != null)
            giftsToolsPopupWindow.forParentResume();
    }

    private BroadcastReceiver locationMsgPreviewImgUploadedBR = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this friend as the chat in front. onPause sets it back to null, so the value names
        // this friend only while the screen is visible.
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);

        /**
         * 监听好友视频和语音聊天的拨入
         */
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
        // Incoming video and voice call requests are routed to this screen only while it is
        // resumed. onPause sets both observers back to null.
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);
        RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver( fileStatusChangedObserver );

        // wakeLock is created in initViews, so initViews must have run before the first onResume.
        wakeLock.acquire();

        {
            /** 进入会话框肯定代表着已读，所以设置该会话的未读数为0 */
            MyApplication.getInstance(this).getIMClientManager().getSecretAlarmsProvider().resetFlagNum(4, friendUIDForInit, 0, true);
        }

        // 刷新在线状态的ui显示（这样就算万一频繁上线和离线时也能保证页面上显示是最后一次的正确的在线状态）
        refreshLiveStatusUIAuto();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);

        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);

        // Matches the acquire in onResume. Without it the screen would stay forced on after the
        // chat leaves the foreground.
        wakeLock.release();
        if (sendVoiceDialog != null) {
            sendVoiceDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the EventBus register in initViews, so the two onReceiveMsg subscribers stop
        // receiving events once the activity is gone.
        EventBus.getDefault().unregister(this);
        avatarGetWrapper.releaseAvatarBitmap();
        this.realTimeVoiceWrapper.stopNoConfirm(true);

        if(sendVoiceDialog != null)
            sendVoiceDialog.dismiss();

        if(listAdapter != null)
            listAdapter.forParentDestraoy();

        // Detaches chattingDatasObserver from the provider's list. Without this, later list
        // changes would still call notifyDataSetChanged on this destroyed screen's adapter.
        deInitToFriend(friendUIDForInit);

        // 清除本activity保存的收到礼物通知回调
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);

        if(giftsToolsPopupWindow != null)
            giftsToolsPopupWindow.forParentPause();

        // Balances the register in initBroadCastReciever. super.onDestroy runs last, after all of
        // this cleanup.
        BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this ,locationMsgPreviewImgUploadedBR);

        super.onDestroy();
    }

    @Override
    public void finish() {
        // While a real-time voice call is in progress, closing the screen first asks for
        // confirmation. Yes stops the call and then calls super.finish directly, so this override
        // and its prompt are not entered again. No leaves the screen open.
        if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_prompt)
                    .setMessage(getString(R.string.real_time_chat_end_chatting))
                    .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            realTimeVoiceWrapper.stopNoConfirm(true);
                            SecretChattingActivity.super.finish();
                        }
                    }).setNegativeButton(getString(R.string.general_no), null).show();
        } else
            super.finish();
    }

    @Override
    protected void initDataFromIntent(){
        // parseChatIntent returns a positional list: index 0 is the friend UID, 1 a Boolean for
        // "started by an incoming call", and 2 the Long time of that call. The casts throw if an
        // entry has another type, and unboxing throws on a null entry.
        ArrayList<Object> parents = IntentFactory.parseChatIntent(this.getIntent());
        friendUIDForInit = (String)parents.get(0);

        // 非正常启用UI的逻辑方面的参数，用于实时语音聊天被叫时启动的UI
        this.startupRealTimeVoiceBeCallingForInit = (Boolean)parents.get(1);
        this.startupRealTimeVoiceBeCallingTimeForInit = (Long)parents.get(2);

    }

    /**
     * Removes the first message whose fingerprint equals MsgId and stops there, so a duplicated
     * fingerprint loses only its first copy. An empty id does nothing. An empty list only
     * refreshes the adapter.
     */
    public void updataList(String MsgId) {

        if (MsgId.equals("")){
            return;
        }
        if (chattingDatas.getDataList().size() == 0){
            listAdapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
            if (chattingDatas.get(i).getFingerPrintOfProtocal().equals( MsgId)) {
                chattingDatas.remove(i, true);
                break;
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must run before any findViewById below, or every lookup would return null.
        setContentView(R.layout.chatting_list_view);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This id is looked up through another package's R class, unlike the other views, so the
        // layout must contain an id from that R class.
        this.swipeLayout = (SwipeRefreshLayout) findViewById(com.gxapp.hello.R.id.swipeLayout);
        this.txtMsg = (EditText) findViewById(R.id.chatting_list_view_msgEdit);
        this.btnSendImage = (Button) findViewById(R.id.chatting_list_view_sendImgBtn);
        this.btnSendVoice = (ImageView) findViewById(R.id.chatting_list_view_voiceRecordBtn);
        // The voice/keyboard toggle starts hidden, and txtMsg is the input shown at first.
        this.btnSendVoice.setVisibility(View.GONE);
        this.btnSend = (Button) findViewById(R.id.chatting_list_view_sendBtn);
        this.btnOpenPlusFunctions = (ImageView) findViewById(R.id.chatting_list_view_plusBtn);
        this.viewNickName = (TextView) findViewById(R.id.chatting_list_view_nickNameView);
        this.viewLiveStatus = (TextView) findViewById(R.id.chatting_list_view_liveStatusView);
        this.btnBackToFriends = (Button) findViewById(R.id.chatting_list_view_backToFriendsBtn);
        this.btnSeeMore = (ImageView) findViewById(R.id.chatting_list_view_seeMoreBtn);
        chatting_list_view_emojBtn = (ImageView) findViewById(R.id.chatting_list_view_emojBtn);
        mBtnVoice = (RecordVoiceButton) findViewById(R.id.btn_voice);
        show_select = (LinearLayout) findViewById(R.id.show_select);
        select_cancel = (ImageView) findViewById(R.id.select_cancel);
        select_del = (ImageView) findViewById(R.id.select_del);
        select_all = (ImageView) findViewById(R.id.select_all);
        select_forward = (ImageView) findViewById(R.id.select_forward);
        select_copy = (ImageView) findViewById(R.id.select_copy);
        select_forward.setVisibility(View.GONE);
        select_copy.setVisibility(View.GONE);

        chat_msg_ctrl_enlarge = (ImageView) findViewById(R.id.chat_msg_ctrl_enlarge);
        chat_msg_ctrl_shrink = (ImageView) findViewById(R.id.chat_msg_ctrl_shrink);

        chat_menu_image = (ImageView) findViewById(R.id.chat_menu_image);
        chat_menu_camer = (ImageView) findViewById(R.id.chat_menu_camer);
        chat_menu_more = (ImageView) findViewById(R.id.chat_menu_more);
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);

        layoutChattingRoot = (LinearLayout) findViewById(R.id.chatting_list_view_rootLL);
        layoutbottomContent = (FrameLayout) findViewById(R.id.chatting_list_view_bottomContentFL);

        this.listView = (ListView) findViewById(R.id.chatting_list_view_listView);
        View inflate = getLayoutInflater().inflate(R.layout.head_secret_chat_view, null);
        //初始化 EventBus
        EventBus.getDefault().register(this);
        // The header is added before setAdapter (in initListViewAndAdapter). It takes list
        // position 0, so every message row sits one position after its adapter index, which is why
        // getAll, getCheckItem and the single delete shift by one. Passing false makes the header
        // unselectable.
        listView.addHeaderView(inflate, null, false);

        rl_chat_emoji = (RelativeLayout) findViewById(R.id.rl_chat_emoji);
        iv_emoji_del = (ImageView) findViewById(R.id.iv_emoji_del);
        chatting_list_view_call = (ImageView) findViewById(R.id.chatting_list_view_call);
        chatting_list_view_call.setVisibility(View.GONE);
        gvEmotions = (GridView) findViewById(R.id.gv_chat_emoji);
        initEmoji();

        toggleKeyBoard(false);
        toggleEmotionList(false);

        // Must run before initToFriend, which calls setListData and showLastItem on the adapter
        // this creates.
        initListViewAndAdapter();

        // 准备获取头像的包裹对象
        this.avatarGetWrapper = new AvatarGetWrapper(this, friendUIDForInit) ;
        // The avatar wrapper must exist before rows are drawn, because the adapter reads both
        // avatar bitmaps from it.
        this.avatarGetWrapper.refreshAvatar(true);

        // 初始化好友的数据
        this.initToFriend();

        // Anchored to chatting_list_view_call, which is hidden a few lines above, so this menu
        // only opens if that view is made visible again.
        _initFLoatMenu_forAddButton();

        /************ 实时语音通信初始化 Start ***********/
        this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
        // The observer gets the wrapper's call layout and the wrapper itself, so it can show and
        // start a call. onResume registers it and onPause clears it.
        realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this, this.realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr() , this.realTimeVoiceWrapper);
        // Example: if the notification was raised at T and the screen starts at T+30000 ms, 30000
        // > 26000, so the timeout dialog appears and can send a text reply. If it starts at
        // T+10000, update(null, friendUID) is called at once to answer the call.
        if(this.startupRealTimeVoiceBeCallingForInit) {
            // 超过26秒表明用户没有在邀请界面接听，则按照被叫方没接听处理之
            if(System.currentTimeMillis()-this.startupRealTimeVoiceBeCallingTimeForInit>(1000L*26L)) {
                // The positive button only sends a fixed text message with no callback. Cancel
                // just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle($$(R.string.general_prompt))
                        .setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
                        .setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog ,int which) {
                                // 给对方发送一条文本消息
                                sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            // 未超时的情况在语音实时通信就绪后就立即接通
            else if(this.realTimeVoiceChatRequestObserver != null)
                this.realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);
        }
        /************ 实时语音通信初始化 End ***********/

        menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, friendUIDForInit, Const.CHAT_TYPE_SECRET$CHAT);

        // The FULL_WAKE_LOCK made here is only acquired in onResume.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");

        // 单独处理聊天界面上功能相关的UI控件的初始化
        this.initChatFunctionsUI();

        //广播
        initBroadCastReciever();
        // 设置数据自动加载【off】
        this.setLoadDataOnCreate(false);
    }


    /**
     * Builds a two-item menu whose item ids pick the action. Both actions first request camera and
     * record-audio permission, and start the voice or video call only from the callback passed to
     * PermissionManager.
     */
    private void _initFLoatMenu_forAddButton() {
        final List<MenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(new MenuItem().setItem(getString(R.string.chat_menu_voice)).setItemResId(R.drawable.chat_icon_call).setItemActionId(FLOAT_MENU_ID_ADD$USER_FOR_VOCI_BUTTON));
        menuItemList.add(new MenuItem().setItem(getString(R.string.chat_menu_video)).setItemResId(R.drawable.chat_icon_video).setItemActionId(FLOAT_MENU_ID_ADD$USER_FOR_VEDIO_BUTTON));

        floatMenu_forAddButton = new FloatMenu(this, this.chatting_list_view_call);
        floatMenu_forAddButton.items(menuItemList);
        floatMenu_forAddButton.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The position indexes menuItemList, which is final and built once, so item order
                // decides which position means voice and which means video.
                MenuItem menuItem = menuItemList.get(position);
                if (menuItem != null) {
                    switch (menuItem.getItemActionId()) {
                        case FLOAT_MENU_ID_ADD$USER_FOR_VOCI_BUTTON: {
                            PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChattingActivity.this, new Observer() {
                                @Override
                                public void update(Observable o, Object arg) {
                                    doRealtimeVoiceChat();
                                }
                            }, null);

                            break;
                        }
                        case FLOAT_MENU_ID_ADD$USER_FOR_VEDIO_BUTTON: {
                            PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChattingActivity.this, new Observer() {
                                @Override
                                public void update(Observable o, Object arg) {
                                    doRealtimeVideoChat();
                                }
                            }, null);

                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {

        // Plain text watcher that only warns about length.
        txtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit and nothing is trimmed, so each further keystroke at
                // 200 characters or more shows the toast again. For example, typing the 201st and
                // then the 202nd character shows it twice.
                if (s.length() >= 200) {
                    Toast.makeText(SecretChattingActivity.this, getString(R.string.edit_hint), Toast.LENGTH_SHORT).show();
                }
            }
        });

        chat_menu_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images only, up to 9, with a camera entry. Request code 1001 is routed in
                // onActivityResult to menuWindowForSendPic, which handles the picked images.
                ImagePicker.getInstance()
                        .setTitle(" ")//设置标题
                        .showCamera(true)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(false)//设置是否展示视频
                        .setSingleType(true)//设置图片视频不能同时选择
                        .setMaxCount(9)//设置最大选择图片数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .start(SecretChattingActivity.this, 1001);
            }
        });


        chat_menu_camer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindowForSendPic.doTakePhoto();
            }
        });
        chat_menu_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                ToolKits.hideInputMethod(SecretChattingActivity.this, txtMsg);
                // 隐藏表情列表
                toggleEmotionList(false);

                // The keyboard and the emoji grid are hidden first, so the extra-function panel is
                // the only bottom panel shown. Context.getDrawable(int) exists from API 21, hence
                // the version guard.
                moreUIWrapper.auto();
                if (Build.VERSION.SDK_INT >= 21) {
                    if (isOpen) {
                        btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add));
                    } else {
                        btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add_gray));
                    }
                }
                listAdapter.showLastItem();
            }
        });

        chat_msg_ctrl_enlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置EditText的显示方式为多行文本输入
                ViewGroup.LayoutParams params = txtMsg.getLayoutParams(); //取输入框当前的布局参数
                // Layout heights are in pixels, so 800 is a fixed pixel height that ignores screen
                // density. The shrink handler and the send button both restore WRAP_CONTENT and 5
                // lines.
                params.height = 800;// 输入框的高强制设成800
                txtMsg.setLayoutParams(params); //使设置好的布局参数应用到输入框上
                txtMsg.setMaxLines(100);
                btnSendVoice.setVisibility(View.GONE);
                chat_msg_ctrl_enlarge.setVisibility(View.GONE);
                chat_msg_ctrl_shrink.setVisibility(View.VISIBLE);
            }
        });

        chat_msg_ctrl_shrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //恢复EditText的自适应高度
                ViewGroup.LayoutParams params = txtMsg.getLayoutParams(); //取输入框当前的布局参数
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                txtMsg.setLayoutParams(params); //使设置好的布局参数应用到输入框上
                txtMsg.setMaxLines(5);
                chat_msg_ctrl_enlarge.setVisibility(View.VISIBLE);
                chat_msg_ctrl_shrink.setVisibility(View.GONE);
            }
        });

        chatting_list_view_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatMenu_forAddButton.show();
            }
        });

        // Pull-to-refresh loads nothing. It only stops the spinner after 1000 ms, using a Handler
        // bound to the UI thread this listener runs on.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        // 按下表情输入按钮时要执行的代码
        chatting_list_view_emojBtn.setOnClickListener(new View.OnClickListener() {
            // Hiding the keyboard before showing the grid keeps the two from stacking. The new
            // visibility is the inverse of the grid's current one, so each press toggles it.
            @Override
            public void onClick(View v) {
                // 注意：显示表情前请务必要保证键盘已隐藏，否则UI上会有问题哦
                toggleKeyBoard(false);
                // 切换表情列表的显示
                toggleEmotionList(rl_chat_emoji.getVisibility() == View.GONE);

                // 顺便隐藏"更多功能"面板
                moreUIWrapper.hide();
            }
        });

        // 全选/取消全选按钮
        select_all.setOnClickListener(new View.OnClickListener() {
            // isChek is set true in both branches, so a following delete acts on whatever is
            // checked. The icon swaps between the select-all and the deselect-all images.
            @Override
            public void onClick(View v) {
                if (isAll) {
                    isAll = false;
                    isChek = true;
                    listView.clearChoices();
                    listAdapter.notifyDataSetChanged();
                    select_all.setImageResource(R.mipmap.btn_select_all_p);
                } else {
                    isAll = true;
                    getAll();
                    isChek = true;
                    select_all.setImageResource(R.mipmap.btn_select_all_n);
                }
            }
        });

        // 删除多选按钮
        select_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isChek set true just after, the dialog's buttons use the checked rows, so
                // the 0 passed here is ignored. The dialog reads isChek only when a button is
                // pressed, which is after this handler finishes.
                showPOP(0);
                show_select.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
                isChek = true;
                // The checkboxes are hidden at once, but the checked state stays in listView until
                // a dialog button calls clearChoices.
                listAdapter.hidCheckBox();
            }
        });
        // 退出多选按钮
        select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving multi-select clears all checks and sets isChek false, so taps open
                // content again.
                listView.clearChoices();
                show_select.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
                isChek = false;
                listAdapter.hidCheckBox();
            }
        });

        //防点击穿透
        View.OnClickListener emptyClickListener = new View.OnClickListener() {
            // Consumes taps on these two views without doing anything, so the taps do not reach
            // the views underneath.
            @Override
            public void onClick(View v) {

            }
        };
        this.viewLiveStatus.setOnClickListener(emptyClickListener);
        this.btnSeeMore.setOnClickListener(emptyClickListener);

        // The input size is reset before sending, so an enlarged box returns to normal.
        // doSendTextMessage clears the text only from its success callback.
        this.btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //恢复EditText的自适应高度
                ViewGroup.LayoutParams params = txtMsg.getLayoutParams(); //取输入框当前的布局参数
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                txtMsg.setLayoutParams(params); //使设置好的布局参数应用到输入框上
                txtMsg.setMaxLines(5);
                chat_msg_ctrl_enlarge.setVisibility(View.VISIBLE);
                chat_msg_ctrl_shrink.setVisibility(View.GONE);
                doSendTextMessage();
            }
        });

        // 返回键的监听事件
        this.btnBackToFriends.setOnClickListener(new View.OnClickListener() {
            // Goes through the finish override, so an active voice call is confirmed first.
            @Override
            public void onClick(View view) {
                // 自动关闭本页面（即==按返回键效果）
                finish();
            }
        });

        // "发送图片"按钮的监听事件
        this.btnSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listAdapter.showLastItem();
                menuWindowForSendPic.showChoice();
            }
        });

        //判断是否录音
        btnSendVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle between text and voice input happens only in the permission callback,
                // so the voice button is never shown without record-audio permission.
                PermissionManager.requestPermission_RECORD_AUDIO(SecretChattingActivity.this, new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        listAdapter.showLastItem();
                        setVideoText();
                    }
                }, null);
            }
        });


        // mBtnVoice must already be found in initViews. It records for this friend with the secret
        // chat type and flag.
        this.mBtnVoice.initConv(this, friendUIDForInit, Const.CHAT_TYPE_SECRET$CHAT,isSecret);
        initChatFunctionsLisnter();


        // 设置消息列表项的点击监听器（点击列表中某一条item后的响应代码）
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /** Activity实例，用户下面要响应本对象 */
            Activity context = SecretChattingActivity.this;
            // 查看图片和播放语音时是否需要dump文件
            private boolean needDump = true;

            // A tap opens the tapped message's content by type. Only text messages have no tap
            // action.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header-wrapping adapter's item id is used as the index into listAdapter.
                // This relies on listAdapter returning the row index as its id.
                int selectIndex = (int) parent.getAdapter().getItemId(position);// 得到当前点击item的index
                Message chattingDataEntity = (Message) listAdapter.getItem(selectIndex);

                boolean isOutgoing = chattingDataEntity.isOutgoing();

                // 手动设置单选按钮(选中)状态
                listAdapter.setSelected(selectIndex);
                // The selection is marked and redrawn before the isChek check. In multi-select the
                // tap therefore only toggles the row's check, since CHOICE_MODE_MULTIPLE toggles
                // on each click.
                listAdapter.notifyDataSetChanged();

                if(!isChek) {
                    // 图片消息？
                    if(chattingDataEntity.getMsgType() == NewMsgType.TYPE_IMAGE) {
                        // 自己的图片（压缩后的原图）
                        if(isOutgoing) {
                            // An outgoing image's text is a file name relative to the send-picture
                            // directory, so the full path is that directory plus this name.
                            String localRelativePic = (String) chattingDataEntity.getText();
                            if (localRelativePic != null) {
                                // 启动内置浏览器查看大图
                                context.startActivity(com.selsatec.android.IntentFactory
                                        .createImageViewActivityIntent_fromFile(context, SendImageHelper.getSendPicSavedDirHasSlash(context) + localRelativePic));
                            }
                        }
                        // 收到的对方图片
                        else {
                            // An incoming image opens from the local copy if a file with that name
                            // already exists in the send-picture directory. Otherwise it opens
                            // from its download URL and saves into the same directory.
                            String smallRemotePic = (String) chattingDataEntity.getText();
                            if(smallRemotePic != null) {
                                // 默认先检查本地是否已经存在该大图
                                File f = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + smallRemotePic);
                                if (f.exists())
                                    // 启动内置浏览器查看大图
                                    context.startActivity(com.selsatec.android.IntentFactory
                                            .createImageViewActivityIntent_fromFile(context, f.getAbsolutePath()));
                                    // 不存在则直接从网络下载并在联网状态下显示出来
                                else {
                                    // 启动内置浏览器查看大图
                                    context.startActivity(com.selsatec.android.IntentFactory
                                            .createImageViewActivityIntent_fromUrl(context,
                                                    SendImageHelper.getImageDownloadURL(context, smallRemotePic, needDump), SendImageHelper.getSendPicSavedDir(context)));
                                }
                            }
                        }
                    }
                    // 语音消息？
                    else if(chattingDataEntity.getMsgType() == NewMsgType.TYPE_VOICE) {
                        // 正在播放则停止
                        if(listAdapter.voicePlayerWrapper.isEntityVoicePlaying(chattingDataEntity)) {
                            // Tapping a voice message that is already playing stops it and
                            // returns, so every tap toggles playback.
                            listAdapter.voicePlayerWrapper.stopVoice();
                            return;
                        }

                        // 首先无论如何都先把播放状态设为true
                        listAdapter.voicePlayerWrapper.setPlayingStatus(chattingDataEntity, true);

                        // 然后创建并开启新播放器对象
                        boolean palyOK = listAdapter.voicePlayerWrapper.playVoice(chattingDataEntity, needDump);
                        // The playing flag is set before playVoice so the row shows as playing at
                        // once. If playback fails, the flag is cleared again.
                        if(!palyOK)
                            listAdapter.voicePlayerWrapper.clearPlayingStatus(true);
                    }
                    // 大文件消息
                    else if(chattingDataEntity.getMsgType() == NewMsgType.TYPE_FILE) {
                        // Opens the big-file viewer with the file's name, MD5, length and
                        // directory, and flags it as received when the message is incoming. A null
                        // path or a path with no parent directory throws, which the catch below
                        // logs.
                        FileMeta fm = (FileMeta)chattingDataEntity.getTextObject();
                        if(fm != null) {
                            try {
                                String fileName = fm.getFileName();
                                String fileMd5 = fm.getFileMd5();
                                long fileLength = fm.getFileLength();
                                String savedPath = fm.getFilePath();
                                // 不是自己发出的文件即为接收方
                                boolean isReceiver = !isOutgoing;

                                // 提取目标文件所在的目录
                                String dirHasSlash = new File(savedPath).getParentFile().getAbsolutePath();

                                Intent i = IntentFactory.createBigFileViewerIntent(context,
                                        fileName, dirHasSlash, fileMd5, fileLength, isReceiver);
                                context.startActivity(i);
                            } catch (Exception e) {
                                Log.w(TAG, e);
                            }
                        }
                    }
                    // 短视频消息
                    else if(chattingDataEntity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
                        FileMeta fm = (FileMeta)chattingDataEntity.getTextObject();
                        if(fm != null) {
                            try {
                                String fileName = fm.getFileName();
                                String fileMd5 = fm.getFileMd5();
                                long fileLength = fm.getFileLength();
                                String savedPath = fm.getFilePath();

                                // The video plays locally only if the file exists and its length
                                // equals the recorded length. For example, a partial download of
                                // 500 bytes out of 1000 goes to the URL player, which saves into
                                // the same directory.
                                File targetFile = new File(savedPath);
                                // 提取目标文件所在的目录
                                String dirHasSlash = targetFile.getParentFile().getAbsolutePath();

                                if(targetFile.exists() && targetFile.length() == fileLength) {
                                    Log.d(TAG, "点击的视频文件："+fileName+"已经存在，直接播放之！");

                                    // 启动short video播放器Activity
                                    context.startActivity(com.selsatec.android.IntentFactory
                                            .createShortVideoPlayerActivityIntent_fromFile(context, savedPath));
                                } else {
                                    Log.d(TAG, "点击的视频文件："+fileName+"不存在或不完整，播放前可能需要下载哦。。。");

                                    // 启动short video播放器Activity
                                    android.content.Intent intent = com.selsatec.android.IntentFactory
                                            .createShortVideoPlayerActivityIntent_fromUrl(context
                                                    , ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fileMd5)
                                                    , dirHasSlash);
                                    context.startActivity(intent);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, e);
                            }
                        }
                    }
                    // 名片消息
                    else if(chattingDataEntity.getMsgType() == NewMsgType.TYPE_CONTACT) {
                        // A contact card opens the card user's info through an async query on that
                        // user's uid.
                        ContactMeta cm = (ContactMeta)chattingDataEntity.getTextObject();
                        if(cm != null) {
                            // 查询该用户信息并显示
                            QueryFriendInfo qfi = new QueryFriendInfo(context);
                            qfi.execute(false, null, cm.getUid());
                        }
                    }
                    // 位置消息
                    else if(chattingDataEntity.getMsgType() == NewMsgType.TYPE_LOCATION) {
                        // A location message opens the location viewer with its LocationMeta. A
                        // null meta does nothing.
                        LocationMeta cm = (LocationMeta)chattingDataEntity.getTextObject();
                        if(cm != null) {
                            // 启动查看位置的Activity
                            context.startActivity(IntentFactory.createViewLocationActivityIntent(context, cm));
                        }
                    }
                }

            }

        });
        //=====================================
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            int listItemPosition;

            // Returning true consumes the long press, so onItemClick does not also fire for it.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int selectIndex = (int) parent.getAdapter().getItemId(position);// 得到当前点击item的index

                // The index is checked before the list is read, so a press on an invalid row shows
                // no menu.
                if(listAdapter.checkIndexValid(selectIndex)) {
                    Message selectItemData = (Message) listAdapter.getListData().get(selectIndex);
                    // friendId holds the sender of the most recently long-pressed message.
                    friendId = selectItemData.getSenderId();
                    if (selectItemData != null) {
                        final List<MenuItem> menuItemList = new ArrayList<>();

                        menuItemList.add(new MenuItem().setItem(getString(R.string.chat_del_msg_title)).setItemActionId(CONTEXT_MENU_ID_Dell));
                        menuItemList.add(new MenuItem().setItem(getString(R.string.chat_del_msg_multiple_choice)).setItemActionId(CONTEXT_MENU_Multiple_Dell));

                        FloatMenu floatMenu = new FloatMenu(SecretChattingActivity.this);
                        floatMenu.items(menuItemList);
                        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                            @Override
                            public void onClick(View v, int menuPosition) {
                                MenuItem menuItem = menuItemList.get(menuPosition);
                                // The keyboard is hidden before any action, so the bottom dialog
                                // is not covered.
                                hidSoftKeyboard();
                                if (menuItem != null) {
                                    switch (menuItem.getItemActionId()) {
                                        case CONTEXT_MENU_ID_COPY:// 拷贝文本到剪贴板
                                            ToolKits.copyTextToClipborad(SecretChattingActivity.this, selectItemData.getText());
                                            WidgetUtils.showToast(SecretChattingActivity.this, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);
                                            break;
                                        case CONTEXT_MENU_ID_Dell: // 删除本地信息
                                            // 减去列表头部View所占的位置
                                            index = position - 1;

                                            // Both branches leave the send button visible. Only
                                            // non-empty text also hides the plus button.
                                            String s = txtMsg.getText().toString();
                                            if (s != null && s.length() > 0) {
                                                btnSend.setVisibility(View.VISIBLE);
                                                btnOpenPlusFunctions.setVisibility(View.GONE);
                                            } else {
                                                btnSend.setVisibility(View.VISIBLE);
                                            }

                                            Log.e(TAG, "删除消息---位置: "+index );
                                            // Clearing isChek makes the dialog delete the single
                                            // message at index instead of the checked rows.
                                            isChek = false;
                                            showPOP(index);
                                            break;
                                        case CONTEXT_MENU_Multiple_Dell: //多项选择
                                            isChek = true;
                                            // Switches the list to multiple choice, shows the
                                            // checkboxes and swaps the input bar for the selection
                                            // bar. Taps now check rows instead of opening content.
                                            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                            listAdapter.showCheckBox();
                                            show_select.setVisibility(View.VISIBLE);
                                            rl_bottom.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }
                        });
                        // Opens at the last ACTION_DOWN point recorded in dispatchTouchEvent.
                        floatMenu.show(floatMenuShowPoint);// 在手指指触屏时显示菜单
                    }
                }
                // 返回true表示不再派发本次事件
                return true;
            }
        });
    }


    private void getAll() {

        // List position 0 is the header, so the messages occupy positions 1 through count. For
        // example, with 3 messages this checks positions 1, 2 and 3.
        for (int i = 1; i < listAdapter.getCount() + 1; i++) {
            listView.setItemChecked(i, true);
        }

    }

    /**
     * 控制键盘的显示与隐藏
     *
     * @param isShow true 显示，false 隐藏
     */
    private void toggleKeyBoard(boolean isShow) {
        // The tag on txtMsg records the keyboard state: 1 after showing it, null after hiding it.
        if (isShow) {
            inputManager.showSoftInput(txtMsg, 0);
            txtMsg.setTag(1);
        } else {
            inputManager.hideSoftInputFromWindow(txtMsg.getWindowToken(), 0);
            txtMsg.setTag(null);
        }
    }

    /**
     * 控制表情列表的显示与隐藏
     *
     * @param isShow true 显示，false 隐藏
     */
    private void toggleEmotionList(boolean isShow) {
        rl_chat_emoji.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * 初始化表情
     */
    private void initEmoji() {
        // Numbers below 10 are padded, so index 7 gives ee_07 and index 12 gives ee_12.
        // getIdentifier returns 0 for a name with no drawable, and that 0 is still added, which
        // keeps grid positions aligned with numbers.
        for (int index = 1; index <= emojiNum; index++) {
            int resourceId;
            if (index < 10) {
                // 不够2位的，补齐0
                resourceId = getResources().getIdentifier("ee_0" + index, "drawable", getPackageName());
            } else {
                resourceId = getResources().getIdentifier("ee_" + index, "drawable", getPackageName());
            }
            mEmojiList.add(resourceId);
        }

        //  适配器
        emojiAdapter = new EmojiAdapter(this, mEmojiList);
        gvEmotions.setAdapter(emojiAdapter);
        // Each tap inserts the tapped emoji's tag text at the cursor, with an image span covering
        // it.
        gvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions are 0-based and tags 1-based. Position 35 gives 36, which equals
                // emojiNum, so the last cell inserts nothing.
                int number = position + 1;
                if (number == emojiNum) {
                    return;
                }
                String str;
                // 不够2位的，补齐0
                if (number < 10) {
                    str = "ee_0" + number;
                } else {
                    str = "ee_" + number;
                }
                // 对应表情图片的Id
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mEmojiList.get((number - 1) % mEmojiList.size()));
                // 创建ImageSpan，用于图文混排
                ImageSpan imageSpan = new ImageSpan(SecretChattingActivity.this, bitmap);
                SpannableString spannableString = new SpannableString(str);//str就是那个emoji标签，如ee_01
                // 5 is the length of ee_ plus two digits, so the span covers the whole tag only
                // while emojiNum stays at 99 or below.
                int emojiLength = 5;
                spannableString.setSpan(imageSpan, 0, emojiLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Editable get = txtMsg.getText();
                int index = txtMsg.getSelectionStart();
                // Inserting into the Editable at the selection start puts the spanned tag at the
                // cursor without replacing the existing text.
                get.insert(index, spannableString);
            }
        });
    }

    /**
     * Returns the checked messages in list order, in a new list.
     */
    public ArrayList<Message> getCheckItem() {
        ArrayList<Message> checkList = new ArrayList<>();

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Adapter index i is list position i+1 because of the header. For example, a checked
            // position 3 adds the message at adapter index 2.
            if (listView.isItemChecked(i + 1)) {
                checkList.add((Message) listAdapter.getItem(i));
            }
        }
        return checkList;
    }

    /**
     * Shows a bottom dialog with three buttons: cancel, delete locally, and delete and also notify
     * the friend. position is used only in single mode (isChek false). Multi-select mode uses the
     * checked rows instead.
     */
    private void showPOP(int position) {

        AnyLayer.dialog(SecretChattingActivity.this)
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
                .onClickToDismiss(new int[]{R.id.fl_dialog_no})
                .onClick(
                        new Layer.OnClickListener() {
                            // Cancel leaves multi-select, clears all checks and closes the dialog.
                            // Nothing is deleted.
                            @Override
                            public void onClick(Layer layer, View v) {
                                isChek = false;
                                listView.clearChoices();
                                layer.dismiss();
                            }
                        },
                        R.id.fl_dialog_no
                )
                .onClick(
                        new Layer.OnClickListener() {
                            @Override
                            public void onClick(Layer layer, View v) {
                                // Local single delete removes the history row for this user,
                                // friend and fingerprint, then removes the entry from
                                // chattingDatas. chattingDatas.get(position) is read when the
                                // button is pressed, so position must still point at the same
                                // message then.
                                if (!isChek) {
                                    SecretChatHisrtoryTable.getInstance(SecretChattingActivity.this).deleteHistory(MyApplication.getInstance(SecretChattingActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid(), friendUIDForInit, chattingDatas.get(position).getFingerPrintOfProtocal());
                                    chattingDatas.remove(position, true);
                                } else {
                                    // Checked rows are collected before clearChoices, and delmsg
                                    // is called with false, so the friend is not told.
                                    ArrayList<Message> delItem = getCheckItem();
                                    delmsg(delItem, false);
                                    isChek = false;
                                    listView.clearChoices();
                                }

                                layer.dismiss();
                            }
                        },
                        R.id.tv_dialog_del
                )
                .onClick(new Layer.OnClickListener() {
                             @Override
                             public void onClick(Layer layer, View v) {

                                 // Both branches go through delmsg with true, so the deleted
                                 // fingerprints are also sent to the friend in one delete message.
                                 if (!isChek) {
                                     ArrayList<Message> delItem = new ArrayList<>();
                                     delItem.add(chattingDatas.get(position));
                                     delmsg(delItem, true);
                                 } else {

                                       delmsg(getCheckItem(), true);
                                       isChek = false;
                                       listView.clearChoices();
                                 }
                                 layer.dismiss();
                             }
                         },
                        R.id.tv_dialo_del_user
                )
                .show();
    }


    /**
     * 隐藏软键盘(只有在软键盘显示时调用才会隐藏)
     */
    private void hidSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果软键盘已经显示，则隐藏
        boolean isOpen = imm.isActive();
        // The keyboard is only hidden while the input method is active. The window token comes
        // from the current focus.
        if (imm != null && isOpen) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initListViewAndAdapter() {
        // 消息数据容器初始化
        if (this.chattingDatas == null)
            this.chattingDatas = new ArrayListObservable<Message>();

        // Tapping the unread balloon scrolls to the last message. The adapter's onScrollToBottom
        // then resets the count.
        this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.chatting_list_view_unreadBallonBtn) {
            @Override
            protected void fireOnClickBallon() {
                // "新消息"提示气球被点中时，直接让用户快速滚动到最底部所在位置
                if(listAdapter != null)
                    listAdapter.showLastItem();
            }
        };

        // 显示聊天内容的listview的数据适配器
        this.listAdapter = new FriendChattingListAdapter(this, this.listView, friendUIDForInit);
        this.listView.setAdapter(this.listAdapter);
    }

    /**
     * 聊天界面关于各功能按钮的初始化UI部分的实现。
     */
    private void initChatFunctionsUI() {
        // Numeric actions from the extra-function panel map to send picture (1), take photo (2),
        // location (3), contact card (4), voice call (5), video call (6), gift (7), file (8) and
        // short video (9). Each branch closes the panel afterwards.
        moreUIWrapper = new SecretMoreUIWrapperX(this, this.layoutbottomContent){
            @Override
            protected void fireChatFunctionsAction(int action) {
                // 发送图片
                if (action == 1) {
                    menuWindowForSendPic.doChoosePhoto();
                    hide();
                }
                // 拍照
                else if (action == 2) {
                    menuWindowForSendPic.doTakePhoto();
                    hide();
                }
                // 发送位置
                else if (action == 3) {
                    Intent intent = IntentFactory.createGetLocationActivityIntent(SecretChattingActivity.this);
                    // The location screen returns under 1012, where onActivityResult sends the
                    // chosen location.
                    startActivityForResult(intent, 1012);
                    hide();
                }
                // 发送名片
                else if (action == 4) {
                    // 让用户在联系人界面选择要发送的好友
                    Intent intent = IntentFactory.createUserChooseActivityIntent(SecretChattingActivity.this, 0, Const.CHAT_TYPE_SECRET$CHAT, friendUIDForInit);
                    // The contact chooser returns under 1010, where onActivityResult shows a
                    // confirmation before sending the card.
                    startActivityForResult(intent, 1010);
                    hide();
                }
                // 实时语音
                else if (action == 5) {
                    // The call starts only from the permission callback. The panel is closed
                    // immediately, whatever the permission result.
                    PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChattingActivity.this, new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            doRealtimeVoiceChat();
                        }
                    }, null);
                    hide();
                }
                // 实时视频
                else if (action == 6) {
                    PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChattingActivity.this, new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            doRealtimeVideoChat();
                        }
                    }, null);
                    hide();
                }
                // 发送礼物
                else if (action == 7) {
                    doShowGiftsToolsPopupWindow();
                    hide();
                }
                // 发送文件
                else if (action == 8) {
                    SendFileHelper.openFileChooser(SecretChattingActivity.this, false);
                    hide();
                }
                // 录制短视频
                else if (action == 9) {
                    PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChattingActivity.this, new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            // The recorder returns the path, duration and max-time flag under
                            // 1005.
                            startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(SecretChattingActivity.this), 1005);
                        }
                    }, null);
                    hide();
                }
            }
        };
    }

    private void initChatFunctionsLisnter() {
        //表情删除按钮的点击事件
        iv_emoji_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simulates pressing and releasing the hardware delete key on txtMsg, so text is
                // deleted exactly as the keyboard's delete key would.
                KeyEvent keyEvent01 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent keyEvent02 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                txtMsg.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent01);
                txtMsg.onKeyUp(KeyEvent.KEYCODE_DEL, keyEvent02);

            }
        });


        this.btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // 隐藏软键盘
                ToolKits.hideInputMethod(SecretChattingActivity.this, txtMsg);
                // 隐藏表情列表
                toggleEmotionList(false);

                // Same panel toggle as chat_menu_more, without scrolling the list to the bottom.
                moreUIWrapper.auto();
                if (Build.VERSION.SDK_INT >= 21) {
                    if (isOpen) {
                        btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add));
                    } else {
                        btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add_gray));
                    }
                }
            }
        });
        // 消息输入框的点击事件代码
        this.txtMsg.setOnClickListener(new View.OnClickListener() {
            // Tapping the input scrolls to the newest message and closes the extra-function panel
            // and the emoji grid, because the keyboard is about to cover the list.
            @Override
            public void onClick(View v) {
                // 软键盘一旦被按出来就代表着输入框肯定会被遮住聊天界面
                // 此处顺便确保"新消息"气球是隐藏的（避免它浮到屏幕当中）
                listAdapter.showLastItem();

                // 隐藏"更多功能"配置界面
                moreUIWrapper.hide();

                // 隐藏表情列表
                toggleEmotionList(false);
            }
        });
        // 消息输入框的焦点改变事件监听代码
        this.txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes both bottom panels. Losing focus leaves them as they are.
                if (hasFocus) {
                    moreUIWrapper.hide();
                    // 隐藏表情列表
                    toggleEmotionList(false);
                }
            }
        });
        // 消息输入框文本内容发生改变的事件监听器实现
        this.txtMsg.addTextChangedListener(new TextWatcher() {

            // The same check runs in all three callbacks, so the buttons follow the text on every
            // edit.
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

            /**
             * 根据具体情况自动切换【发送】和【更多功能】按钮。
             */
            private void autoSwitchSendAndPlusBtn() {
                String s = txtMsg.getText().toString();
                // Non-empty text hides the plus button. The send button is set visible in both
                // branches.
                if (s != null && s.length() > 0) {
                    btnSend.setVisibility(View.VISIBLE);
                    btnOpenPlusFunctions.setVisibility(View.GONE);
                } else {
                    btnSend.setVisibility(View.VISIBLE);
                }
            }
        });

        // 消息列表的触摸事件代码
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down, move and up all close the keyboard and both panels. Returning false leaves
                // scrolling and item clicks to the list.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // 隐藏软键盘
                        ToolKits.hideInputMethod(SecretChattingActivity.this, txtMsg);
                        // 隐藏"更多功能"配置界面
                        moreUIWrapper.hide();
                        // 隐藏表情列表
                        toggleEmotionList(false);
                        break;
                }
                return false;
            }
        });
    }


    protected void initBroadCastReciever() {
        // 注册本界面需要用到的广播接听器
        // 【接收】位置消息中的预览图片上传成功的广播
        locationMsgPreviewImgUploadedBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The file-name extra is read but not used. Any such broadcast redraws the whole
                // list.
                intent.getStringExtra("fname");
                listAdapter.notifyDataSetChanged();
            }
        };
        BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this, locationMsgPreviewImgUploadedBR);
    }

    /**
     * 好友在线离线状态发生变化时的回调通知实现.
     */
    private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();

    /**
     * Created when the object is constructed. It touches viewLiveStatus only when fired, and
     * onResume registers it after the views exist.
     */
    private Observer createFriendsLiveStatusChangeObs() {
        return new ObserverProvider.FriendLiveStatusChangeObs() {
            @Override
            protected void fireOnline(String userUid, String message) {
                refreshLiveStatusUI(true);
                Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), userUid));
            }

            @Override
            protected void fireOffline(String userUid, String message) {
                refreshLiveStatusUI(false);
                Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), userUid));
            }
        };
    }

    /**
     * Any status change from the big-file upload manager redraws the whole list, with no check of
     * which file changed.
     */
    private Observer createFileStatusChangedObserver() {
        return new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // 刷新之
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 实时语音通话。
     */
    private void doRealtimeVoiceChat() {
        // Three outcomes. A call already in progress gets an error dialog. An online friend gets a
        // calling dialog that starts the voice call on acceptance. Otherwise a warning toast is
        // shown, formatted with the text currently in viewNickName.
        RosterElementEntity rcde = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

        // 已在实时语音视频通话中时不允许再次发起
        if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking()) {
            new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_faild))
                    .setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
                    .setPositiveButton($$(R.string.general_got_it), null).show();
        } else if(rcde != null && rcde.isOnline()) {
            // 界面弹出拨号中Dialog
            new VoiceCallOutDialog(this, friendUIDForInit) {
                @Override
                protected void fireWhenFriendAccept() {
                    // 实际语音通话的初始化、启动逻辑就是调用这个方法即可
                    realTimeVoiceWrapper.start(true, friendUIDForInit, -1);
                }
                @Override
                protected void fireEndExtra() {
                }
            }.show();
        } else {
            WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(this.viewNickName.getText())), WidgetUtils.ToastType.WARN);
        }
    }

    /**
     * 实时视频通话
     */
    private void doRealtimeVideoChat() {
        // 已在实时语音视频通话中时不允许再次发起
        if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking()) {
            // The in-progress check runs before the friend lookup. An online friend gets the video
            // call-out screen, and an offline or unknown one gets the same warning toast.
            new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_faild))
                    .setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
                    .setPositiveButton($$(R.string.general_got_it), null).show();
        } else {
            RosterElementEntity rcde = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
            if (rcde != null && rcde.isOnline()) {
                this.startActivity(IntentFactory.createVideoCallOutIntent(this, friendUIDForInit));
            } else {
                WidgetUtils.showToast(this, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(this.viewNickName.getText())), WidgetUtils.ToastType.WARN);
            }
        }
    }

    /**
     * 给好友发送聊天文本消息。
     */
    private void doSendTextMessage() {
        // Sends the current text of txtMsg. The box is cleared only in the callback, so the text
        // stays if that callback never runs. No empty check is made here.
        sendPlainTextMessageImpl(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                txtMsg.setText("");
            }
        });
    }

    /**
     * 显示礼物菜单。
     */
    public void doShowGiftsToolsPopupWindow() {
        // The popup is created, resumed and loaded once on first use, then reused at the bottom
        // centre on later calls.
        if (giftsToolsPopupWindow == null) {
            giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, friendUIDForInit);
            giftsToolsPopupWindow.forParentResume();
            giftsToolsPopupWindow.loadGiftsData();
        }
        giftsToolsPopupWindow.showAtLocation(this.btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 初始化与当前好友的聊天界面及消息数据。
     */
    private void initToFriend() {
        // If the friend is not in the local roster, a dialog closes the screen on confirm.
        // Otherwise the messages are loaded and the list is set up.
        RosterElementEntity rcde = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
        // 好友可能已经不在通信录中了（本地删除了该好友的记录）
        if(rcde == null) {
            // 友好退出
            new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_prompt))
                    .setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), friendUIDForInit))
                    .setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog ,int which) {
                            finish();
                        }
                    }).show();
        }
        else {
            // The name view gets this fixed text, not the friend's name. The offline toasts format
            // whatever text this view holds.
            this.viewNickName.setText("XXX");
            // 根据在线情况，设置一些相关UI显示
            refreshLiveStatusUI(rcde.isOnline());
            // 初始化"消息聊天数据"的监听Observer（当聊天数据发生变化时将会被调用）
            chattingDatasObserver = new Observer() {
                // The adapter is always refreshed. For an outgoing message it scrolls to the
                // bottom. For an incoming add while the last row is off screen, it adds 1 to the
                // unread balloon. Otherwise it scrolls to the bottom.
                @Override
                public void update(Observable o, Object arg) {
                    listAdapter.notifyDataSetChanged();
                    if (arg != null) {
                        // arg is cast to UpdateDataToObserver, so any non-null argument of another
                        // type would throw ClassCastException here.
                        ArrayListObservable.UpdateDataToObserver uo = (ArrayListObservable.UpdateDataToObserver) arg;
                        Message msg = (Message) uo.getExtraData();
                        if (msg != null && msg.isOutgoing()) {
                            if (listAdapter != null)
                                listAdapter.showLastItem();
                        } else {
                            // 最后一条消息不可见时，新增的消息计入"未读消息浮动气球按钮"，
                            // 否则直接滚动到最底部显示新消息
                            if (!listAdapter.isLastItemVisible()) {
                                // 如果可以在此检测到新消息类型是"添加"，则更新未读消息数量
                                if (uo != null
                                        && uo.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
                                        && unreadMessageBallonWrapper != null)
                                    unreadMessageBallonWrapper.addUnreadCount(1);
                            } else {
                                if (listAdapter != null)
                                    listAdapter.showLastItem();
                            }
                        }
                    }
                }
            };
            // Replaces the empty list from initListViewAndAdapter with the provider's list for
            // this friend, which deInitToFriend later fetches again to detach the observer.
            this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getSecretMessages(this, rcde.getUser_uid());
            Log.e(TAG, "initToFriend:加载后 "+chattingDatas.getDataList().size() );
            // Delivery receipts go out first, then read receipts and the read-time updates, both
            // before the observer is attached and before duplicates are removed.
            updateReceiveList();
            updateReadList();
            // 将"消息聊天数据"的监听Observer附加到data上
            this.chattingDatas.addObserver(chattingDatasObserver);
            ArrayListObservable<Message> mFilteredMsg = new ArrayListObservable<Message>();

            final ArrayListObservable<Message> sources;
            if (mFilteredMsg.getDataList().size() > 0) {
                sources = mFilteredMsg;
            } else {
                sources = chattingDatas;
            }

            for (Message data : sources.getDataList()) {
                if (sources.getDataList().contains(data.getFingerPrintOfProtocal()))
                    continue;

            }

            // Duplicates are removed before the list is given to the adapter, so each fingerprint
            // shows once.
            removeDuplicate();
            // 将聊天所需要的数据源设置给适配器，就可以看到数据啦
            this.listAdapter.setListData(this.chattingDatas.getDataList());
            // 数据刷新一下，让程序自动把数据都加载出来
            this.listAdapter.notifyDataSetChanged();
            // 显示到最底部
            this.listAdapter.showLastItem();
        }
    }

    /**
     * Keeps the first occurrence of each fingerprint and removes later ones from the backing list.
     * For example, fingerprints [a,b,a,a] become [a,b]: at i=0, index 2 is removed and i1 steps
     * back, so the a that moves into index 2 is removed too. Every pair compared is logged.
     */
    public void removeDuplicate() {

        for (int i = 0; i < chattingDatas.getDataList().size(); i =i+1) {
            for (int i1 = i+1; i1 < chattingDatas.getDataList().size(); i1++) {
                Log.e(TAG, chattingDatas.getDataList().get(i).getText()+"===="+chattingDatas.getDataList().get(i).getFingerPrintOfProtocal()+"----removeDuplicate: ------"+chattingDatas.getDataList().get(i1).getText()+"===="+chattingDatas.getDataList().get(i1).getFingerPrintOfProtocal());
                if (chattingDatas.getDataList().get(i).getFingerPrintOfProtocal().equals(chattingDatas.getDataList().get(i1).getFingerPrintOfProtocal())) {
                    chattingDatas.getDataList().remove(i1);
                    // Steps back after a removal because the next element has moved into index i1
                    // and still has to be compared.
                    i1--;
                }
            }
        }
    }

    /**
     * Collects the fingerprints of every message not yet marked received into two &-joined
     * strings: messages from others go into who and the local user's into me. For example, f1
     * (friend), f2 (mine) and f3 (friend) give who="f1&f3" and me="f2". Each non-empty string is
     * sent as one receipt message.
     */
    private void updateReceiveList(){

        if (chattingDatas.getDataList().size()!=0){
            String who="";
            String me="";
            for (int i = 0; i < chattingDatas.getDataList().size(); i++) {

                    Message data = chattingDatas.getDataList().get(i);
                    if (!data.isReceive()) {
                        if (!data.getSenderId().equals(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid())) {

                            who = who + (who.equals("") ? chattingDatas.getDataList().get(i).getFingerPrintOfProtocal() : "&" + chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
                        } else {
                            me = me + (me.equals("") ? chattingDatas.getDataList().get(i).getFingerPrintOfProtocal() : "&" + chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
                        }
                    }
                }
            if (!who.equals("")) {
                SecretMessageHelper.sendReadMessage(this, friendUIDForInit, "已送达", who, 60);
            }
            if (!me.equals("")) {
                SecretMessageHelper.sendReadMessage(this, friendUIDForInit, "已送达", me, 65);


            }

        }

    }

    /**
     * Fetches the same provider list for this friend and removes chattingDatasObserver from it.
     * This relies on the provider returning the list the observer was added to in initToFriend.
     */
    private void deInitToFriend(String rcFriendUid) {
        this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider()
                .getSecretMessages(this, rcFriendUid);
        if (this.chattingDatas != null) {
            if (this.chattingDatasObserver != null)
                this.chattingDatas.removeObserver(this.chattingDatasObserver);
        }
    }

    /**
     * 自动刷新好友在线离线状态UI。
     *
     * @see #refreshLiveStatusUI(boolean)
     */
    private void refreshLiveStatusUIAuto() {
        // A friend missing from the roster is shown as offline.
        RosterElementEntity rcde = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
        if (rcde != null)
            refreshLiveStatusUI(rcde.isOnline());
        else
            refreshLiveStatusUI(false);
    }

    /**
     * 刷新好友在线离线状态UI。
     *
     * @see #refreshLiveStatusUIAuto()
     */
    private void refreshLiveStatusUI(boolean isOnline) {
        // Sets the status text and the matching online or offline icon on the left of
        // viewLiveStatus.
        if (isOnline) {
            this.viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
            com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, this.viewLiveStatus);
        } else {
            this.viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
            com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, this.viewLiveStatus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择图片或拍照的回调
        if(requestCode == 1001) {
            // Request codes 1001 and 1002 are both handed to the picture wrapper, which handles
            // picked and captured images itself.
            menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1002) {
            menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1003) {
            if (giftsToolsPopupWindow != null) {
                giftsToolsPopupWindow.forParentAvtivityResult();
            }
        }
        // 点击了“发送文件”按钮后所显示的选择文件界面的回调处理
        else if(requestCode == 1004) {
            // Only the first returned path is sent. For example, 3 selected paths send just the
            // first. A null data intent only logs a warning.
            if(data != null) {
                List<String> pathList = data.getStringArrayListExtra("paths");
                if (pathList != null && pathList.size() > 0) {
                    // 发送文件
                    new SendFileProcessor(this, Const.CHAT_TYPE_SECRET$CHAT, friendUIDForInit, null, pathList.get(0),isSecret).doSend();
                }
            } else {
                Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
            }
        } else if(requestCode == 1005) {
            // The duration defaults to 0 and the max-time flag to false when the extras are
            // missing. The path is passed on as received.
            if(data != null) {
                // 录制完成的绝对路径（已含文件名）
                String path = data.getStringExtra("path");
                // 录制完成的文件时长（单位：ms）
                long duration = data.getLongExtra("duration", 0);
                // 是否是达到了最大录制时长
                boolean isReachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

                Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+duration+"ms)，存放路径为："+path);
                // 处理聊天页面中对视频文件的发送
                new SendShortVideoProcessor(this, Const.CHAT_TYPE_SECRET$CHAT, friendUIDForInit, null, path, duration , isReachedMaxRecordTime,isSecret).doSend();
            } else {
                Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
            }
        }
        // 点击了"发送名片"后所显示的通信录用户界面，当选中要发送的好友后这个回调代码逻辑将被执行
        else if(requestCode == 1010) {
            // The card is addressed to the current friend. If the friend is no longer in the
            // roster, the result is dropped without any message.
            if(data != null) {
                final RosterElementEntity rcde = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
                if(rcde == null)
                    return;

                final ContactMeta selectedContactUser = (ContactMeta)data.getSerializableExtra("selected_user");
                // The friend's remark name is preferred, and the nickname is used when there is
                // none.
                String smShowNickName = rcde.getRemarks() != null?rcde.getRemarks():rcde.getNickname();
                final String toId = rcde.getUser_uid();
                final String toNickName = smShowNickName;
                new UserChooseResultConfirm(this ,toNickName, toId, selectedContactUser) {
                    @Override
                    protected void loadHeadIcon(ImageView ivHeadImg) {
                        // 显示头像
                        new ShowUserAvatar(SecretChattingActivity.this, toId, ivHeadImg, true, 90, 90)
                                .showCahedAvatar();
                    }
                    // 当用户点击"确定"按钮后要执行的记录
                    @Override
                    protected void doClickOK(final String toSayContent) {
                        Observer okAction = new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                // 有附言时再发送一条文本消息
                                if (!CommonUtils.isStringEmpty(toSayContent, true)) {
                                    // The note goes out as a separate text message, only from the
                                    // callback of the contact-card send and only if it is not
                                    // empty.
                                    SecretMessageHelper.sendPlainTextMessageAsync(SecretChattingActivity.this, friendUIDForInit, toSayContent, null);
                                }
                            }
                        };
                        // 【需要】本地显示的同时发送给对方
                        SecretMessageHelper.sendContactMessageAsync(SecretChattingActivity.this, friendUIDForInit, selectedContactUser, okAction);
                    }
                    @Override
                    protected void afterClickOK(EditText et) {
                        ToolKits.hideInputMethod(SecretChattingActivity.this, et);
                        listAdapter.showLastItem();
                    }
                    @Override
                    protected void doClickCancel(EditText et) {
                        ToolKits.hideInputMethod(SecretChattingActivity.this, et);
                    }
                };
            }
        }
        // 点击了"发送位置"后在地图界面点击了"发送"按钮后回到这里的情况处理
        else if(requestCode == 1012) {
            // The location is sent only if the friend is still in the roster and the result
            // carries a LocationMeta. A null meta shows a dialog instead.
            if(data != null) {
                RosterElementEntity rcde = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
                if(rcde == null)
                    return;
                LocationMeta ltm = (LocationMeta)data.getSerializableExtra("selected_location");
                if (ltm != null) {
                    Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> "+ltm.getLocationTitle()+" ,"+ltm.getLocationContent()+" ,经度："+ltm
                            .getLongitude()+"，纬度："+ltm.getLatitude()+", 图片："+ltm.getPrewviewImgFileName());
                    // 【需要】本地显示的同时发送给对方
                    SecretMessageHelper.sendLocationMessageAsync(SecretChattingActivity.this, friendUIDForInit, ltm, null);
                } else {
                    WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
                }
            }
        }
    }

    /**
     * For each message with no read time that was not sent by the local user, it sets the read
     * time to now in memory and in the history table. A read receipt goes out only for messages
     * from this friend. The adapter is then reset and redrawn.
     */
    private void updateReadList(){
        if (chattingDatas.getDataList().size()!=0) {
            for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
                Message data = chattingDatas.getDataList().get(i);
                if ((data.getReadTime() < 0) && (!data.getSenderId().equals(MyApplication.getInstance(SecretChattingActivity.this)
                        .getIMClientManager()
                        .getLocalUserInfo().getUser_uid()))) {
                    if (chattingDatas.getDataList().get(i).getSenderId().equals(friendUIDForInit)) {
                        // Reading happens on opening the chat, so each of the friend's unread
                        // messages gets its own receipt here.
                        sendReadMessageImpl("已读消息ID", chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
                    }
                    chattingDatas.getDataList().get(i).setReadTime(System.currentTimeMillis());

                    // The table is opened and closed once for each updated message, not once for
                    // the whole loop.
                    SecretChatHisrtoryTable mdh = SecretChatHisrtoryTable.getInstance(SecretChattingActivity.this);
                    mdh.open();
                    mdh.updateReadTime(MyApplication.getInstance(SecretChattingActivity.this)
                            .getIMClientManager()
                            .getLocalUserInfo().getUser_uid(), chattingDatas.getDataList().get(i).getReadTime(), chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
                    mdh.close();
                }
            }
            // The refresh is posted to the UI thread so the adapter is touched only there,
            // whichever thread this runs on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    listAdapter.setListData(chattingDatas.getDataList());
                    listAdapter.notifyDataSetChanged();
                }
            });
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 记录手指按下的位置，用于长按菜单的显示位置
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are relative to the screen, which is what the float menu expects for
            // its show point.
            floatMenuShowPoint.x = (int) ev.getRawX();
            floatMenuShowPoint.y = (int) ev.getRawY();
        }
        // Any exception thrown while dispatching is logged and the event is reported as not
        // handled, instead of crashing the screen.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Log.w(TAG, e);
            return false;
        }
    }

    /**
     * 给好友发送聊天文本消息。
     *
     * @param afterSendAction 消息发送成功后的回调
     */
    protected void sendPlainTextMessageImpl(Observer afterSendAction) {
        // Sends whatever txtMsg holds now, so the text must be read before the box is cleared.
        sendPlainTextMessageImpl(txtMsg.getText().toString(), afterSendAction);
    }

    /**
     * 发送纯文本消息.
     *
     * @param text 要发送的纯文本消息内容
     * @param afterSendAction 消息发送成功后的回调
     */
    public void sendPlainTextMessageImpl(String text, Observer afterSendAction) {
        // Every plain text goes to the current static friend UID through the secret message
        // helper.
        SecretMessageHelper.sendPlainTextMessageAsync(this, friendUIDForInit, text, afterSendAction);
    }

    /**
     * 通知好友删除指定的消息.
     *
     * @param text 消息内容
     * @param afterSendAction 要删除的消息指纹码
     * @param observer 消息发送后的回调
     */
    public void sendDeletePlainTextMessageImpl(String text, String afterSendAction, Observer observer) {
        // The second argument carries the comma-joined fingerprints built in delmsg, not a
        // callback.
        SecretMessageHelper.sendDeletePlainTextMessageAsync(this, friendUIDForInit, text, afterSendAction, observer);
    }

    /**
     * 通知好友已读某消息.
     */
    public void sendReadMessageImpl(String text, String afterSendAction) {
        // Sends one read receipt for a single fingerprint to the current friend.
        SecretMessageHelper.sendReadMessage(this, friendUIDForInit, text, afterSendAction, 52);
    }

    public static String getFriendUIDForInit() {
        return friendUIDForInit;
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // Returns no server data. The messages are loaded directly in initToFriend.
        return null;
    }

    @Override
    protected void refreshToView(Object fromServerObj) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    /**
     * 密聊界面的消息列表适配器（含阅后删除的倒计时显示）。
     */
    private class FriendChattingListAdapter extends AbstractChattingListAdapter {

        /**
         * The adapter draws each row through the base adapter, then adds the burn-after-reading
         * countdown, the read tick and a fixed secret avatar. myId tells the local user's own
         * messages apart from the friend's.
         */
        private String myId = null;
        // 记录需要删除的信息的倒计时
        private SparseArray<CountDownTimer> countDownCounters;
        /**
         * Overwritten on every getView call, so it holds the position of the most recently drawn
         * row, not of any one timer's message.
         */
        int position;

        public FriendChattingListAdapter(Activity _context, ListView _mListView, String _CurrentChattingUserUID) {
            super(_context, _mListView, _CurrentChattingUserUID, true);

            myId = MyApplication.getInstance(_context).getIMClientManager().getLocalUserInfo().getUser_uid();

            countDownCounters = new SparseArray<>();
        }

        @Override
        protected ArrayListObservable<Message> getChattingDatas() {
            // Returns the activity's current field, so the adapter sees the provider list once
            // initToFriend has swapped it in.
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

        // 取消所有倒计时
        public void cancelAllTimers() {
            if (countDownCounters == null) {
                return;
            }
            // Iterates by index over the SparseArray keys and cancels each non-null timer. An
            // empty array does nothing.
            for (int i = 0, length = countDownCounters.size(); i < length; i++) {
                CountDownTimer cdt = countDownCounters.get(countDownCounters.keyAt(i));
                if (cdt != null) {
                    cdt.cancel();
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView builds the row and fills viewHolder, which the code below then
            // adjusts.
            convertView = super.getView(position, convertView, parent);
            this.position = position;


            // 获取对应的位置
            final Message data = chattingDatas.get(position);


            // The avatar is disabled, so tapping it does nothing in secret chat.
            viewHolder.mvUserHead.setEnabled(false);
            // 文本、图片、语音消息
            if ((data.getMsgType() == NewMsgType.TYPE_TEXT) || (data.getMsgType() == NewMsgType.TYPE_IMAGE) ||
                    (data.getMsgType() == NewMsgType.TYPE_VOICE)) {
                //本代码主要是控制 阅读后消息的倒计时
                viewHolder.mvFriendIsRead.setVisibility(View.VISIBLE);
                // The countdown view and the delete status appear for text, image and voice
                // messages once a delete time is set or the message has been read. Other message
                // types keep only the base row.
                if ((data.deleteMsgTotalTime > 0) || (data.getReadTime() > 0) ) {
                    viewHolder.mCvCountdownView.updateShow(data.getDeleteMsgTotalTime());
                    viewHolder.mCvCountdownView.setVisibility(View.VISIBLE);
                    setupDeleteStatusForGetView(data, viewHolder.mvUserReadTime, viewHolder.mvFriendIsRead);
                    // The read tick stays only on the local user's own messages and is hidden on
                    // the friend's.
                    if (!data.getSenderId().equals(myId)) {
                        viewHolder.mvFriendIsRead.setVisibility(View.GONE);
                    } else {
                        viewHolder.mvFriendIsRead.setVisibility(View.VISIBLE);
                    }
                }

            }
            setUserIconForGetView(data, viewHolder.mvUserHead);
            return convertView;
        }

        /**
         * 密聊中统一显示的用户头像。
         */
        protected void setUserIconForGetView(Message data, ImageView ivUserHeader) {
            // Every row gets the same secret-chat avatar drawable, whoever sent the message.
            ivUserHeader.setImageResource(R.drawable.secert_head);
        }

        /**
         * 在{@link #getView(int, View, ViewGroup)}方法中显示消息的已读及阅后删除状态。
         * 已读且设置了删除时长的消息会开启计时器，计时结束后删除该消息。
         *
         * @param data 消息
         * @param viewHolder 显示阅读时间的控件
         * @param read 显示已读标识的控件
         */
        protected void setupDeleteStatusForGetView(Message data, TextView viewHolder, ImageView read) {
            // Timers are kept in TimerManager under each message's fingerprint. getView runs many
            // times per row, and this lookup makes sure at most one timer is started for each
            // message.
            Timer tp = TimerManager.getInstance().get(data.getFingerPrintOfProtocal());

            if (data.isFriendRead() || data.getReadTime() > 0 ) {
                read.setVisibility(View.VISIBLE);
                read.setImageResource(R.drawable.read);
                if (data.deleteMsgTotalTime > 0) {
                    viewHolder.setVisibility(View.VISIBLE);
                    if (tp == null) {
                        // The delete time is kept in seconds. For example, 10 seconds becomes a
                        // 10000 ms timer ticking every 1000 ms, and the next line writes 10 back
                        // unchanged.
                        long millisInFuture = data.deleteMsgTotalTime * 1000;
                        long countDownInterval = 1000;
                        data.deleteMsgTotalTime = millisInFuture / 1000;

                        Timer timer = new Timer(millisInFuture, countDownInterval,SecretChattingActivity.this){
                            @Override
                            public void onTick(long millisUntilFinished, Object[] tags) {
                                TextView tvReadTime = (TextView) tags[0];
                                Message data = (Message) tags[1];
                                // Each tick takes one second off the message's remaining time and
                                // redraws the list, so the countdown view shows the new value.
                                data.setDeleteMsgTotalTime(data.getDeleteMsgTotalTime() - 1);
                                // 通知数据源发生变化，以便页面刷新
                                FriendChattingListAdapter.this.notifyDataSetChanged();

                                int vposi = SecretChattingActivity.this.listView.getFirstVisiblePosition();
                                SecretChattingActivity.this.listView.getLastVisiblePosition();
                                if (FriendChattingListAdapter.this.position >= vposi){
                                    int currentPosition = FriendChattingListAdapter.this.position;
                                }
                            }

                            @Override
                            public void onFinish(Object[] tags) {
                                TextView tvReadTime = (TextView) tags[0];
                                final Message data1 = (Message) tags[1];
                                // When the time is up, the read-time text is blanked and the
                                // message is deleted through delmsg without notifying the friend.
                                tvReadTime.setText(" ");
                                ArrayList<Message> delItems = new ArrayList<>();
                                delItems.add(data1);
                                SecretChattingActivity.this.delmsg(delItems, false);
                            }
                        };
                        // The tags are the read-time TextView of the row that started the timer
                        // and the message itself. onTick and onFinish read them back in this
                        // order.
                        timer.setObject(new Object[]{viewHolder, data});

                        TimerManager.getInstance().add(data.getFingerPrintOfProtocal(), timer);
                    }
                }
            }
            // Whatever branch ran above, the method ends by hiding the read-time view.
            viewHolder.setVisibility(View.GONE);
        }

        /**
         * 发送图片或语音消息.
         *
         * @param _msgType          消息类型：1 图片，2 语音
         * @param isUpdateRecentChatEntity 为true时才发送
         * @param data              消息内容
         * @param dataExtra         消息内容的补充信息
         */
        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int _msgType, boolean isUpdateRecentChatEntity, String data, String dataExtra) {
            // Nothing is sent unless the flag is true. Type 1 sends an image and 2 a voice
            // message, and any other type is ignored.
            if (isUpdateRecentChatEntity) {
                if (_msgType == 1) {
                    SecretMessageHelper.sendImageMessageAsync((Activity) context, friendUIDForInit, data, dataExtra, null);
                } else if (_msgType == 2) {
                    SecretMessageHelper.sendVoiceMessageAsync((Activity) context, friendUIDForInit, data, dataExtra, null);
                }
            }
        }


        @Override
        protected void onScrollToBottom() {
            // Reaching the bottom of the list clears the unread balloon count.
            if(unreadMessageBallonWrapper != null)
                unreadMessageBallonWrapper.resetUnreadCount();
        }

        @Override
        protected void reSendImpl(Message output) {
            // The message is sent again through the resend helper, then the old copy is deleted
            // with notice true, so the friend is also asked to delete its fingerprint.
            ReSendHelper.reSecretSend((Activity) context, output, friendUID);
            ArrayList<Message> delItems = new ArrayList<>();
            delItems.add(output);
            delmsg(delItems, true);
        }
    }

    public void setVideoText(){
        // If the text box is showing, the voice button replaces it. Otherwise the text box
        // returns. The background icon is swapped to match.
        if (txtMsg.isShown()){
            btnSendVoice.setBackgroundResource(R.drawable.icon_softkeyboard_nomal);
            showVoice();
        }else {
            showText();
            btnSendVoice.setBackgroundResource(R.drawable.chat_realvoice_btn);
        }
    }

    /**
     * 声音按钮可见，文字框不可见
     */
    protected void showVoice() {

        this.txtMsg.setVisibility(View.GONE);
        this.mBtnVoice.setVisibility(View.VISIBLE);
    }

    /**
     * 文字框可见，声音不可见
     */
    protected void showText() {

        this.txtMsg.setVisibility(View.VISIBLE);
        this.mBtnVoice.setVisibility(View.GONE);
    }

    /**
     * 根据录音按钮是否显示切换按钮图标
     */
    protected void checkVoice() {

        // isShown also turns false when an ancestor view is hidden, so the icon follows actual
        // visibility on screen, not just the button's own setting.
        if (this.mBtnVoice.isShown()) {
            this.btnSendVoice.setBackgroundResource(R.drawable.icon_softkeyboard_nomal);
        } else {
            this.btnSendVoice.setBackgroundResource(R.drawable.chat_realvoice_btn);
        }
    }

    /**
     * 获取ListView中的全部消息
     */
    public ArrayList<Message> getReadItem() {
        ArrayList<Message> mReadlist = new ArrayList<>();

        // Returns every adapter item in order, in a new list.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            mReadlist.add((Message) listAdapter.getItem(i));
        }
        return mReadlist;
    }

    // 删除指定的消息，isnotice为true时同时通知对方删除
    protected void delmsg(ArrayList<Message> delItem, boolean isnotice ) {

        // The local user info is read once and supplies the user id used in each history delete.
        RosterElementEntity re = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();

        String who = null;
        for (int i = 0; i < delItem.size(); i++) {
            Message message = delItem.get(i);
            // Each message is removed from the provider, from the history table and from
            // chattingDatas, and its fingerprint is added to a comma-joined list. For example,
            // [f1,f2] gives "f1,f2".
            MyApplication.getInstance(this)
                    .getIMClientManager()
                    .getMessagesProvider()
                    .delSecretMessages(this, this.friendUIDForInit, message.getFingerPrintOfProtocal());
            SecretChatHisrtoryTable sdh = SecretChatHisrtoryTable.getInstance(this);
            sdh.deleteHistory(re.getUser_uid(), friendUIDForInit, message.getFingerPrintOfProtocal());
            if (who == null) {
                who = message.getFingerPrintOfProtocal();
            } else {
                who = who + "," + message.getFingerPrintOfProtocal();
            }

            Log.e(TAG, "delmsg:---删除消息 "+who );
            chattingDatas.remove(message, true);
        }
        // One delete notice carries all the fingerprints. An empty delItem leaves who null, and
        // with isnotice true that null is what gets sent.
        if (isnotice) {
            Log.e(TAG, "删除对方消息" );
            sendDeletePlainTextMessageImpl("需要删除的信息", who, null);
        }
        return;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onReceiveMsg(Message message) {
        Log.e(TAG, "onReceiveMsg: "+message.getFingerPrintOfProtocal());
        // Runs on the main thread. The message is added straight to the backing list and the
        // adapter is refreshed here, with no duplicate check against existing fingerprints.
        chattingDatas.getDataList().add(message);
        listAdapter.notifyDataSetChanged();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReadingStatus readingStatus){

        // Status "0" marks the first message that matches the event's ID and has no read time as
        // received. It sends a read receipt only if this screen is in front and the friend sent
        // the message, persists the flag, and stops at that first match.
        if (readingStatus.getReadStatus().equals("0")) {

            for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
                Message data = chattingDatas.getDataList().get(i);
                if ((data.getReadTime() < 0) && (readingStatus.getMessageID().equals(data.getFingerPrintOfProtocal()))) {
                    // A message already marked received is skipped, so a repeated event sends no
                    // second receipt and writes nothing.
                    if (!data.isReceive) {
                        data.setReceive(true);
                        if (ActivityUtils.isForeground(SecretChattingActivity.this) && chattingDatas.getDataList().get(i).getSenderId().equals(SecretChattingActivity.getFriendUIDForInit())) {
                            sendReadMessageImpl( "已读消息ID", data.getFingerPrintOfProtocal());
                        }

                        SecretChatHisrtoryTable mdh = SecretChatHisrtoryTable.getInstance(SecretChattingActivity.this);
                        mdh.open();
                        mdh.updateReceive(MyApplication.getInstance(SecretChattingActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid(), data.isReceive(), data.getFingerPrintOfProtocal());
                        mdh.close();

                    }
                    break;

                }
            }
        } else if (!readingStatus.getReadStatus().equals("0")){

            // Any other status, with a non-empty list, sends feedback for the event's message ID.
            // The first list entry and the event's message are only fetched and logged.
            if (chattingDatas.getDataList().size() > 0) {
                Message originalData = chattingDatas.getDataList().get(0);
                Message message = readingStatus.getMessage();
                Log.e(TAG, "onReceiveMsg: "+message );
                SecretMessageHelper.sendReadMessage(this, friendUIDForInit, "已读反馈", readingStatus.getMessageID(), 64);
            }

        }
        // The adapter is reset and redrawn in both branches, including when nothing matched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                listAdapter.setListData(chattingDatas.getDataList());
                listAdapter.notifyDataSetChanged();
            }
        });

    }

    private Runnable runnable;

    /**
     * Created during construction on the main thread, so it posts to the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Every 1000 ms this takes one second off each message in the adapter whose delete time is
     * still positive, collects those at zero or below, and schedules itself again on mHandler.
     */
    private void Countdown() {

        runnable = new Runnable() {

            @Override
            public void run() {
                ArrayListObservable<Message> delMessage = null;

                List<Message> datas = listAdapter.getDatas();


                for (int i = 0; i < datas.size() ; i++) {
                    Message data = datas.get(i);
                    if (data.deleteMsgTotalTime > 0){

                        data.setDeleteMsgTotalTime(data.getDeleteMsgTotalTime() - 1);
                        datas.set(i,data);
                    } else {
                        if (delMessage == null)
                            delMessage = new ArrayListObservable<>();
                        delMessage.add(data);

                    }
                }
                if (delMessage != null && delMessage.getDataList().size() != 0){
                    for (int i = 0; i < delMessage.getDataList().size(); i++) {
                    }
                }

                // Re-posting from inside run keeps the loop going once a second until the runnable
                // is removed from mHandler.
                mHandler.postDelayed(runnable, 1000);

            }
        };
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * Multi-choice callbacks for the list.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false from onCreateActionMode aborts the action mode, so no contextual
            // action bar appears through this callback.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }
}
