/*
 * Chat screen for a single friend. It shows the stored conversation and sends text, reply, image,
 * voice, short-video, file, location and contact-card messages. It also handles copy, forward,
 * multi-select and delete of messages, delivery and read receipts, screenshot notices and outgoing
 * voice or video calls. The message list is an ArrayListObservable taken from the IM client's
 * messages provider: initToFriend attaches chattingDatasObserver to it, so each notified change
 * redraws the adapter and decides whether to scroll or raise the unread balloon, and
 * deInitToFriend detaches it in onDestroy. onResume registers the call, file-status and
 * live-status observers and acquires the wake lock, while onPause clears the call and file-status
 * registrations and releases the lock, so the two must stay paired. Read-status events arrive
 * through EventBus, which is registered in initViews and unregistered in onDestroy.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.lcw.library.imagepicker.ImagePicker;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.framewok.ScreenShotListenManager;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.AlarmsRefreshDto;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretFindFriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretMessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.Emotion;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReadingStatus;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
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
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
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
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.ActivityUtils;
import com.renvovan.rainbowchat.utils.BitmapUtilts;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.DownloadUtil;
import com.renvovan.rainbowchat.utils.EmojiUtil;
import com.renvovan.rainbowchat.utils.GlideLoader;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.NewMsgType;
import com.renvovan.widget.emoji.EmojiAdapter;
import com.renvovan.widget.imageviewer.ImageViewer;
import com.renvovan.widget.imageviewer.loader.GlideImageLoader;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * Chat screen for one friend. The friend's uid sits in a static field that the adapter, the
 * observers and getFriendUIDForInit all read; each instance sets it from its intent when it is
 * created and again when it comes back to the front.
 */
public class FriendChattingActivity extends DataLoadableActivity
{
	private static final String TAG = "FriendChattingActivity";
	
	// 进入本界面时必须要携带的参数
	private static String friendUIDForInit;
	

	// 更多界面相关定义
	private MoreUIWrapperX moreUIWrapper = null;

	// 从其它界面传过来的，表示要处理实时语音呼叫
	private boolean startupRealTimeVoiceBeCallingForInit = false;
	// 本次通话是否由自已发起的标记
	public boolean Initiater;
	// 从其它界面传过来的，携带的实时呼叫通知发出的时间戳
	private long startupRealTimeVoiceBeCallingTimeForInit = 0;

    private ImageView iv_chatting_reply;
	private ImageView btn_govip;
	private ImageView chatting_list_view_emojBtn;
	private ImageView chatting_list_view_call;
	private List<Emotion> emotions;
	private EmojiAdapter emojiAdapter;
	private ImageView iv_emoji_del;
	AlertDialog dialog;
	private TextView viewNickName;
	private TextView viewLiveStatus;
	private RelativeLayout rl_chat_emoji;
	private LinearLayout rl_bottom;
	private ImageView select_all;
    private ImageView select_forward;
	private ImageView select_del;
	private ImageView select_cancel;
	private ImageView select_copy;
	private LinearLayout show_select;
	private int firstVisiblePositionTop;
	private int firstVisiblePosition;
	private String friendId;
	/**
	 * Each pull-to-refresh load sets this to true and the send button sets it back to false. While
	 * it is true, chattingDatasObserver keeps outgoing updates at the loaded page by calling
	 * setSelection(page*pageSize - pageSize), instead of scrolling to the newest message.
	 */
	private boolean isRefresh = false;
	private LinearLayout tel_ctrl;
	private TextView reply_content;
	private LinearLayout ll_reply;
	private ImageView quit;
	private ImageView chat_msg_ctrl_shrink;//缩小对话框
	private ImageView chat_msg_ctrl_enlarge;
	private ImageView btnOpenPlusFunctions;


	// 弹出菜单的菜单项id
	private final int CONTEXT_MENU_ID_COPY = 1;
    private final int CONTEXT_MENU_ID_Dell = 2;
    private final int CONTEXT_MENU_Multiple_Dell = 3;
    private final int CONTEXT_MENU_Multiple_Forward = 4;
	/**
	 * Holds the raw screen coordinates of the latest ACTION_DOWN. dispatchTouchEvent writes them
	 * before the touch reaches any view, so a float menu shown by setFloatMenuShowPoint appears
	 * where the finger went down.
	 */
	private Point floatMenuShowPoint = new Point();

	private LinearLayout chatting_list_view_realtime_voice_opr_sublayout;
	protected RecordVoiceButton mBtnVoice;
	/**
	 * Action ids for the call button's float menu, built in _initFLoatMenu_forAddButton. They
	 * reuse the values 1 and 2 of the context-menu ids, but each menu switches only over its own
	 * item list.
	 */
	private final int FLOAT_MENU_ID_ADD$USER_FOR_VOCI_BUTTON = 1;
    private final int FLOAT_MENU_ID_ADD$USER_FOR_VEDIO_BUTTON = 2;
	//点击弹出菜单
	private FloatMenu floatMenu_forAddButton = null;

	/**
	 * Passed unchanged as the secret flag to the voice button, the forward entity factories and
	 * the file and short-video processors; nothing in this class assigns it another value.
	 */
	private String isSecret = "0";
	/**
	 * Select-all toggle state: when true, the next tap on select_all clears every check; when
	 * false, it checks every row through getAll.
	 */
	private boolean isAll = false;
	/**
	 * Multi-select mode flag. While it is true, row taps only update the selection, and the delete
	 * buttons in showPOP and showChatingPop act on getCheckItem() rather than on the row index
	 * they were opened for.
	 */
	private boolean isChek = false;
	private ModeCallback mCallback;
	private boolean isNigth;
	/**
	 * Row index that the context menu's delete entry remembers before it opens showPOP.
	 */
	private int index = 0;
	/**
	 * Number of history pages already pulled in. The refresh handler increments it before each
	 * query, and the data observer and getRefreshDatas combine it with pageSize to compute list
	 * offsets.
	 */
	private int page = 0;
	private int pageSize = 20;
	/**
	 * Protocol fingerprint of the message being replied to. showReply sets it, and
	 * doSendTextMessage passes it to sendRelayPlainTextMessageImpl while isRelay is true.
	 */
	private String sendRelay = null;
	/**
	 * Texts of all image messages in list order, rebuilt by getImage. The image viewer receives
	 * this list and opens at the index of the tapped message.
	 */
	private ArrayList<String> mImagePaths = new ArrayList<>();
	private PictureParameterStyle mPictureParameterStyle;
	private PictureSelectorUIStyle mSelectorUIStyle;

	/**
	 * Removes the first list entry whose protocol fingerprint equals the argument and stops
	 * searching. An empty argument does nothing, and an empty list only triggers an adapter
	 * redraw.
	 */
	public void updataList(String fingerPrintsFromMe){
		if(!fingerPrintsFromMe.equals("")){
			if(chattingDatas.getDataList().size()!=0){
			for(int i=0;i<chattingDatas.getDataList().size();i++){
				if(chattingDatas.get(i).getFingerPrintOfProtocal().equals(fingerPrintsFromMe)){
					chattingDatas.remove(i, true);
					break;
				}
			}
			}else {
				listAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Hides the soft keyboard attached to the window that currently has focus. The float-menu
	 * click handler calls it before acting on the chosen item.
	 */
	private void hidSoftKeyboard(){

		InputMethodManager mInputMgr = (InputMethodManager)
				getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		boolean isOpen = mInputMgr.isActive();

		if( mInputMgr != null && isOpen ) {
			mInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Returning false from onCreateActionMode tells the framework not to start the action mode, so
	 * this listener never produces a contextual action bar. Its other callbacks do nothing.
	 */
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode,
											  int position, long id, boolean checked) {
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

	}

	/**
	 * Clears mImagePaths and refills it from the current message list, taking getText() of each
	 * TYPE_IMAGE entry in order. Example: messages [text, image "a", voice, image "b"] give ["a",
	 * "b"], and tapping the second image later opens the viewer at index 1.
	 */
	private void getImage(){
		if (mImagePaths != null){
			mImagePaths.clear();
		}
		if (chattingDatas.getDataList() != null){
			for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
				if (chattingDatas.getDataList().get(i).getMsgType() == NewMsgType.TYPE_IMAGE){
					mImagePaths.add(chattingDatas.getDataList().get(i).getText());
				}
			}
		}
	}

	/**
	 * Marks every adapter row as checked. listView must already be in CHOICE_MODE_MULTIPLE, which
	 * the multi-select entries of the long-press menus switch on.
	 */
	private void getAll(){
		for (int i = 0; i <listAdapter.getCount() ; i++) {
			listView.setItemChecked(i, true);
		}
	}
	/**
	 * Restores the input bar and hides the checkboxes after a multi-select forward. isChek stays
	 * true, and the list's checked rows are not cleared here.
	 */
	private void chekMenu(){
		show_select.setVisibility(View.GONE);
		rl_bottom.setVisibility(View.VISIBLE);
		isChek = true;
		listAdapter.hidCheckBox();
	}
	/**
	 * getCheckItem fills this with each checked message's text followed by ";", and the
	 * select_copy handler reads it right after that call.
	 */
	private StringBuilder sb;
	private boolean isCopy = false;
	/**
	 * When true, delmsg also sends the friend a delete notice carrying the removed fingerprints.
	 * Each delete handler sets it before calling delmsg.
	 */
	private boolean isDleFriend = false;
	/**
	 * Walks all adapter rows and returns the checked messages in list order. As side effects it
	 * rebuilds sb and sets isCopy. Example: with rows "hi" and "ok" checked, it returns a
	 * two-element list and sb becomes "hi;ok;".
	 */
	public ArrayList<Message> getCheckItem(){
		sb = new StringBuilder();
		ArrayList<Message> mMessage = new ArrayList<>();
		for (int i = 0; i <listAdapter.getCount() ; i++) {
			if (listView.isItemChecked(i)){
				mMessage.add(listAdapter.getItem(i));
				isCopy = true;
				sb.append(listAdapter.getItem(i).getText()+";");
			}
		}
		return mMessage;
	}

	/**
	 * Saves a short-video message to local storage. If the file at the message's path already
	 * exists with exactly the recorded length, it only shows a toast; otherwise it starts
	 * VideoDownloadAsyncTask to fetch the download URL into that file's parent directory. Any
	 * exception, such as a path without a parent, is logged and the save is abandoned.
	 */
	public void checkVedio(Message message, Context context){
		FileMeta fileMeta = (FileMeta) message.getTextObject();
		if(fileMeta != null) {
			try {
				String fileName = fileMeta.getFileName();
				String fingerPrint = fileMeta.getFileMd5();
				long fileSize = fileMeta.getFileLength();
				String filePathAbsPath = fileMeta.getFilePath();
				File videoFile = new File(filePathAbsPath);
				String parentDirFullPath = videoFile.getParentFile().getAbsolutePath();
				// 本地已有完整的视频文件则不再下载
				if(videoFile.exists() && videoFile.length() == fileSize)
				{
					Toast.makeText(this, R.string.video_exist, Toast.LENGTH_SHORT).show();
					Log.d(TAG, "点击的视频文件："+fileName+"已经存在！");
				}
				else
				{
					Log.d(TAG, "点击的视频文件："+fileName+"不存在或不完整，播放前可能需要下载哦。。。");
					new VideoDownloadAsyncTask(this, ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fingerPrint), parentDirFullPath).execute();
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	/**
	 * Switches the composer into reply mode for the given message. isRelay routes the next send
	 * through sendRelayPlainTextMessageImpl with sendRelay, the preview shows the quoted text, and
	 * the image marker appears only for image messages.
	 */
	private void showReply(Message message){
		isRelay = true;
		ll_reply.setVisibility(View.VISIBLE);
		chatting_friend_name.setVisibility(View.GONE);
		reply_content.setVisibility(View.VISIBLE);
		sendRelay = message.getFingerPrintOfProtocal();
		chatting_friend_name.setText(message.getSenderDisplayName());
		reply_content.setText(message.getText());
		if (message.getMsgType() == NewMsgType.TYPE_IMAGE){
			iv_chatting_reply.setVisibility(View.VISIBLE);
		}else {
			iv_chatting_reply.setVisibility(View.GONE);
		}
	}

	/**
	 * Bottom sheet of actions for the long-pressed row i. Reply, save and the type-based
	 * visibility use the entity captured when the sheet opens. Copy, forward and delete re-read
	 * chattingDatas.get(i), so they act on whatever message sits at index i at the moment of the
	 * click.
	 */
	private void showChatingPop(final int i) {
	    final Message entity = listAdapter.getItem(i);
		AnyLayer.dialog(this)
				.contentView(R.layout.dialog_chat_message)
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
				.onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
					@Override
					public void onShow(Layer layer) {
						// 按消息类型决定菜单中显示哪些操作
						if (entity.getMsgType() == NewMsgType.TYPE_VOICE || entity.getMsgType()==NewMsgType.TYPE_RELAY||entity.getMsgType()==NewMsgType.TYPE_CONTACT) {
							LinearLayout edit = (LinearLayout) layer.getView(R.id.edit);
							LinearLayout saveCloud = (LinearLayout) layer.getView(R.id.save_cloud);
							LinearLayout reply = (LinearLayout) layer.getView(R.id.reply);
							LinearLayout saveGallery = (LinearLayout) layer.getView(R.id.save_gallery);
							LinearLayout copy = (LinearLayout) layer.getView(R.id.copy);
							saveGallery.setVisibility(View.GONE);
							copy.setVisibility(View.GONE);
							reply.setVisibility(View.GONE);
							saveCloud.setVisibility(View.GONE);
							edit.setVisibility(View.GONE);
						}else if (entity.getMsgType() == NewMsgType.TYPE_REAL_VIDEO_SUCCESS||entity.getMsgType() == NewMsgType.TYPE_REAL_VOICE||entity.getMsgType()==NewMsgType.TYPE_REAL_VIDEO||entity.getMsgType()==NewMsgType.TYPE_REAL_VOICE_SUCCESS) {
							LinearLayout edit = (LinearLayout) layer.getView(R.id.edit);
							LinearLayout saveCloud = (LinearLayout) layer.getView(R.id.save_cloud);
							LinearLayout reply = (LinearLayout) layer.getView(R.id.reply);
							LinearLayout saveGallery = (LinearLayout) layer.getView(R.id.save_gallery);
							LinearLayout copy = (LinearLayout) layer.getView(R.id.copy);
							LinearLayout forward = (LinearLayout) layer.getView(R.id.forward);
							forward.setVisibility(View.GONE);
							copy.setVisibility(View.GONE);
							saveGallery.setVisibility(View.GONE);
							reply.setVisibility(View.GONE);
							saveCloud.setVisibility(View.GONE);
							edit.setVisibility(View.GONE);
						} else if (entity.getMsgType() == NewMsgType.TYPE_TEXT) {
							LinearLayout edit = (LinearLayout) layer.getView(R.id.edit);
							LinearLayout saveCloud = (LinearLayout) layer.getView(R.id.save_cloud);
							LinearLayout saveGallery = (LinearLayout) layer.getView(R.id.save_gallery);
							saveGallery.setVisibility(View.GONE);
							edit.setVisibility(View.GONE);
							saveCloud.setVisibility(View.GONE);
						} else if (entity.getMsgType() == NewMsgType.TYPE_IMAGE) {
							LinearLayout edit = (LinearLayout) layer.getView(R.id.edit);
							LinearLayout saveCloud = (LinearLayout) layer.getView(R.id.save_cloud);
							LinearLayout reply = (LinearLayout) layer.getView(R.id.reply);
							LinearLayout saveGallery = (LinearLayout) layer.getView(R.id.save_gallery);
							LinearLayout copy = (LinearLayout) layer.getView(R.id.copy);
							copy.setVisibility(View.GONE);
							saveGallery.setVisibility(View.VISIBLE);
							reply.setVisibility(View.GONE);
							saveCloud.setVisibility(View.GONE);
							edit.setVisibility(View.GONE);
						}else if(entity.getMsgType() == NewMsgType.TYPE_FILE) {
							LinearLayout edit = (LinearLayout) layer.getView(R.id.edit);
							LinearLayout saveCloud = (LinearLayout) layer.getView(R.id.save_cloud);
							LinearLayout reply = (LinearLayout) layer.getView(R.id.reply);
							LinearLayout saveGallery = (LinearLayout) layer.getView(R.id.save_gallery);
							LinearLayout copy = (LinearLayout) layer.getView(R.id.copy);
							copy.setVisibility(View.GONE);
							saveGallery.setVisibility(View.GONE);
							reply.setVisibility(View.GONE);
							saveCloud.setVisibility(View.GONE);
							edit.setVisibility(View.GONE);
						}else if(entity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
							LinearLayout edit = (LinearLayout) layer.getView(R.id.edit);
							LinearLayout saveCloud = (LinearLayout) layer.getView(R.id.save_cloud);
							LinearLayout reply = (LinearLayout) layer.getView(R.id.reply);
							LinearLayout saveGallery = (LinearLayout) layer.getView(R.id.save_gallery);
							LinearLayout copy = (LinearLayout) layer.getView(R.id.copy);
							copy.setVisibility(View.GONE);
							saveGallery.setVisibility(View.VISIBLE);
							reply.setVisibility(View.GONE);
							saveCloud.setVisibility(View.GONE);
							edit.setVisibility(View.GONE);
						}
					}

					@Override
					public void onDismiss(Layer layer) {
					}
				})
				.onClickToDismiss(new int[]{R.id.fl_dialog_no})
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 Protocal.genFingerPrint();

								 // Reply mode is entered only for text messages; for any other
								 // type the sheet just closes.
								 if(entity.getMsgType()==NewMsgType.TYPE_TEXT){
									 showReply(entity);
								 }
								 layer.dismiss();
							 }
						 },
						 R.id.reply)

				.onClick(new Layer.OnClickListener() {
					@Override
					public void onClick(Layer layer, View v) {
						// For an image, imageChooes returns a local path when the file is in the
						// send folder and a URL otherwise. Only the local path is saved here; in
						// the URL case the Glide callback inside imageChooes saves the picture
						// later. A short video goes to checkVedio, which downloads it when needed.
						if (entity.getMsgType() == NewMsgType.TYPE_IMAGE){
							String localPath = imageChooes(entity.getText());
							if (localPath != null && new File(localPath).exists()) {
								saveLocationImage(localPath);
							}
						}else if (entity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO){
							checkVedio(entity,FriendChattingActivity.this);
						}

						layer.dismiss();
					}
				},R.id.save_gallery)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 // Clears multi-select so that the delete dialog treats this as a
								 // single-row delete of index i.
								 isChek = false;
								 showPOP(i);
								 layer.dismiss();
							 }
						 },
						R.id.tv_dialog_del)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 ToolKits.copyTextToClipborad(FriendChattingActivity.this, chattingDatas.get(i).getText());
								 WidgetUtils.showToast(FriendChattingActivity.this, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);
								 layer.dismiss();
							 }
						 },
						R.id.copy)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								Toast.makeText(FriendChattingActivity.this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
								 layer.dismiss();
							 }
						 },
						R.id.edit)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 // The forward screen receives the message inside an ArrayList
								 // extra. putExtra stores an ArrayList as Serializable, so every
								 // Message in it must be serializable when the intent is written.
								 ArrayList<Message> mMessage = new ArrayList<>();
								 mMessage.add(chattingDatas.get(i));
								 Intent intent = new Intent(FriendChattingActivity.this, SecretFindFriendsListActivity.class);
								 intent.putExtra("key_is_type", "friend_chat");
								 intent.putExtra("chat_data", mMessage);
								 startActivity(intent);
								 layer.dismiss();
							 }
						 },
						R.id.forward)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 Toast.makeText(FriendChattingActivity.this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
								 layer.dismiss();
							 }
						 },
						R.id.save_cloud)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 // Deletes for both sides: isDleFriend makes delmsg send the
								 // delete notice. In multi-select mode all checked rows are
								 // removed instead of row i.
								 isDleFriend = true;
								 if(!isChek) {
									 ArrayList<Message> mMessage = new ArrayList<>();
									 mMessage.add(chattingDatas.get(i));
									 delmsg(mMessage);
								 }else {
									 delmsg(getCheckItem());
								 }
								 layer.dismiss();
							 }
						 },
						R.id.tv_dialo_del_user)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 // Enters multi-select mode: the list accepts multiple checks,
								 // checkboxes appear, and the selection toolbar replaces the input
								 // bar.
								 isChek = true;
								 listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
								 listAdapter.showCheckBox();
								 show_select.setVisibility(View.VISIBLE);
								 rl_bottom.setVisibility(View.GONE);
								 layer.dismiss();
							 }
						 },
						R.id.chat_dialog_more)
				.show();
	}


	// 删除消息的弹出窗口
	private void showPOP(final int i) {
		// Delete confirmation for row i with two choices: tv_dialog_del removes the message
		// locally only, and tv_dialo_del_user removes it and notifies the friend. In multi-select
		// mode both choices use the checked rows and ignore i.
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
				.onClickToDismiss(new int[]{R.id.fl_dialog_no})
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 layer.dismiss();
							 }
						 },
						R.id.fl_dialog_no)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 // The local single-row path deletes the stored history row and
								 // the list entry directly and posts AlarmsRefreshDto. It does not
								 // go through delmsg or the messages provider's delMessages.
								 if(!isChek){
									 ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(FriendChattingActivity.this);
									 chatHistoryTable.deleteHistory(MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid(),friendUIDForInit,chattingDatas.get(i).getFingerPrintOfProtocal());
									 chattingDatas.remove(i, true);
									EventBus.getDefault().post(new AlarmsRefreshDto(friendUIDForInit,true));

								 } else if(isChek) {
									 // isDleFriend is cleared so that delmsg skips the notice to
									 // the friend.
									 isDleFriend = false;
									 ArrayList<Message> mMessage = new ArrayList<>();
									 mMessage = getCheckItem();
									 delmsg(mMessage);
								 }
								 layer.dismiss();
							 }
						 },
						R.id.tv_dialog_del)
				.onClick(new Layer.OnClickListener() {
							 @Override
							 public void onClick(Layer layer, View v) {
								 isDleFriend = true;
								 if(!isChek) {
									 ArrayList<Message> mMessage = new ArrayList<>();
									 mMessage.add(chattingDatas.get(i));
									 delmsg(mMessage);
								 }else {
									 delmsg(getCheckItem());
								 }
								 layer.dismiss();
							 }
						 },
						R.id.tv_dialo_del_user)
				.show();

	}

	/**
	 * Returns the local absolute path when the picture is already in the send-picture folder.
	 * Otherwise it returns the download URL at once, and the Glide callback saves the downloaded
	 * picture and then stores it in the gallery. The one-element array holds the returned path.
	 */
	private String imageChooes(final String path){

		final String[] url = new String[1];
		File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(this) +path);
		if(file.exists()){
			url[0] = file.getAbsolutePath();
		}else {
			// The picture is not in the local folder, so the returned value is the download URL
			// while Glide fetches the bitmap asynchronously. The caller therefore gets the URL
			// before the download has finished.
			url[0] = SendImageHelper.getImageDownloadURL(this, path,true);
			Glide.with(this)
					.asBitmap().load(url[0])
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
							// The path returned by BitmapUtilts.saveBitmap goes to
							// saveLocationImage, which reloads the picture, adds it to the gallery
							// and shows the success or failure toast.
							saveLocationImage(BitmapUtilts.saveBitmap(path, bitmap,FriendChattingActivity.this));
						}
					});
		}
		return url[0];

	}

	private Bitmap mBmOriginalForView;
	/**
	 * Loads a picture from the send folder with a sample size that BitmapHelper computes for a
	 * 1080 by 1920 target, keeps it in mBmOriginalForView and adds it to the gallery. A load
	 * exception is only printed.
	 */
	private void saveImage(String path){
		String filePathName = SendImageHelper.getSendPicSavedDirHasSlash(this) + path;
		try {
			mBmOriginalForView = BitmapHelper.loadLocalBitmap(filePathName, BitmapHelper.computeSampleSize2(filePathName, 1080, 1920));
		}catch (Exception e){
			e.printStackTrace();
		}

		if(mBmOriginalForView!=null){

			ToolKits.saveBmp2Gallery(filePathName, this, mBmOriginalForView);
		}
	}

	private void saveShortVideo(){
	}

	/**
	 * Reloads the file at path with a sample size computed for a 1080 by 1920 target and adds it
	 * to the gallery. The success toast appears only when both the load and
	 * ToolKits.saveBmp2Gallery succeed; a thrown load error ends in the failure toast.
	 */
	private void saveLocationImage(String path){

		Bitmap bmOriginalForView = null;
		try{
			bmOriginalForView = BitmapHelper.loadLocalBitmap(path, BitmapHelper.computeSampleSize2(path, 1080, 1920));
		}catch (Exception e){
			e.printStackTrace();
		}

		if(bmOriginalForView != null && ToolKits.saveBmp2Gallery(path, this, bmOriginalForView)){
			WidgetUtils.showToastLong(this, getString(R.string.save_image_success), WidgetUtils.ToastType.OK);
		}else{
			WidgetUtils.showToastLong(this, getString(R.string.save_image_failure), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * Creates an empty observable list if none exists yet, so the adapter has data to bind before
	 * initToFriend swaps in the provider's list. It also wires the unread balloon, builds the
	 * adapter, and replaces the emoji grid's adapter and click listener that initEmoji set just
	 * before.
	 */
	private void initListViewAndAdapter() {
		if (chattingDatas == null) {
			chattingDatas = new ArrayListObservable<Message>();
		}
		// 显示未读消息数的气球按钮
		unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.chatting_list_view_unreadBallonBtn) {
			@Override
			protected void fireOnClickBallon() {
				if (listAdapter != null) {
					listAdapter.showLastItem();
				}
			}
		};
		// Builds mImagePaths from the current list, which at this point is the empty list created
		// above unless chattingDatas was already set.
		getImage();
		listAdapter = new FriendChattingListAdapter(this, listView, friendUIDForInit);
		listView.setAdapter(listAdapter);
		try {
			emojiAdapter = new EmojiAdapter(this, mEmojiList);
			gvEmotions.setAdapter(emojiAdapter);
			gvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// 点击最后一项时不插入表情
					if (i + 1 == emojiNum) {
						return;
					}
					// Keys are "ee_" plus a two-digit number, so every key is exactly five
					// characters long. Example: position 2 gives "ee_03" and position 11 gives
					// "ee_12".
					String key = "ee_" + (i + 1);
					if((i+1)<10){
						key = "ee_0"+(i+1);
					}
					Resources res = getResources();
					// The modulo keeps the lookup inside mEmojiList even if the grid reports a
					// position beyond its size.
					Bitmap bmp = BitmapFactory.decodeResource(res, mEmojiList.get(i % mEmojiList.size()));
					ImageSpan imageSpan = new ImageSpan(FriendChattingActivity.this, bmp);
					SpannableString spannableString = new SpannableString(key);
					// The span covers characters 0 to 5, which is the whole key. The editor shows
					// the bitmap, while the text itself still holds the key that is later sent.
					spannableString.setSpan(imageSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					txtMsg.getText().insert(txtMsg.getSelectionStart(), spannableString);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a picture-selector style with white status and title bars and black title and cancel
	 * text. initChatFunctionsUI stores the result in mPictureParameterStyle.
	 */
	private PictureParameterStyle getWhiteStyle() {
		PictureParameterStyle style = new PictureParameterStyle();
		style.isChangeStatusBarFontColor = true;
		style.isOpenCompletedNumStyle = false;
		style.isOpenCheckNumStyle = false;
		style.pictureStatusBarColor = Color.parseColor("#FFFFFF");
		style.pictureTitleBarBackgroundColor = Color.parseColor("#FFFFFF");
		style.pictureTitleUpResId = R.drawable.picture_icon_orange_arrow_up;
		style.pictureTitleDownResId = R.drawable.picture_icon_orange_arrow_down;
		style.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
		style.pictureLeftBackIcon = R.drawable.picture_icon_back_arrow;
		style.pictureTitleTextColor = ContextCompat.getColor(getContext(), R.color.app_color_black);
		style.pictureCancelTextColor = ContextCompat.getColor(getContext(), R.color.app_color_black);
		style.pictureAlbumStyle = R.drawable.picture_new_item_select_bg;
		style.pictureCheckedStyle = R.drawable.picture_checkbox_selector;
		style.pictureBottomBgColor = ContextCompat.getColor(getContext(), R.color.picture_color_fa);
		style.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
		style.picturePreviewTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_fa632d);
		style.pictureUnPreviewTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_9b);
		style.pictureCompleteTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_fa632d);
		style.pictureUnCompleteTextColor = ContextCompat.getColor(getContext(), R.color.picture_color_9b);
		style.picturePreviewBottomBgColor = ContextCompat.getColor(getContext(), R.color.picture_color_white);
		style.pictureOriginalControlStyle = R.drawable.picture_original_checkbox;
		style.pictureOriginalFontColor = ContextCompat.getColor(getContext(), R.color.app_color_53575e);
		style.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_black_delete;
		style.pictureExternalPreviewGonePreviewDelete = true;
		return style;
	}

	private ScreenShotListenManager screenShotListenManager;
	/**
	 * Guards startScreenShotListen and stopScreenShotListen so that the screenshot listener is
	 * registered once per resume and stopped once per pause.
	 */
	private boolean isHasScreenShotListener = false;

	private GridView gvEmotions = null;
	private InputMethodManager inputManager = null;
	/**
	 * Number of emoji drawables, ee_01 to ee_35, that initEmoji loads. A tap on the last grid cell
	 * (position 34) inserts nothing.
	 */
	private int emojiNum = 35;
	private List<Integer> mEmojiList = new ArrayList<Integer>();

	// 【关于“聊天内容列表区”】
	private ListView listView;
	// 数据源
	private ArrayListObservable<Message> chattingDatas = null;
	/**
	 * Source list for getRefreshDatas, which copies one page of it to the front of chattingDatas.
	 */
	private ArrayListObservable<Message> chattingRefreshDatas = null;
	private SwipeRefreshLayout swip_refresh_layout;
	ArrayList<String> mImageViewPaths;
	// 转发过来的消息
	private ArrayList<Message> ForwardChattingDatas = null;
	//  适配器
	private FriendChattingListAdapter listAdapter;
	// 数据改变观察者（用于数据改变时，自动让UI刷新）
	private Observer chattingDatasObserver = null;
	// 显示未读消息数的气球按钮管理器
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;
    /**
     * Handles taking a photo and the picker results for request codes 1001 and 1002.
     */
    private SendImageWrapper menuWindowForSendPic = null;
    private SendVoiceDialog sendVoiceDialog = null;

	// 【关于“文本消息发送”】
	private EditText txtMsg;
	private Button btnSend;
	private ImageView btnSendVoice = null;

	private Button btnSendImage;

	//  聊天更多功能布局
	private ImageView chat_menu_image;
	private ImageView chat_menu_camer;
	private ImageView chat_menu_more;
	private FrameLayout layoutbottomContent = null;

	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;

	private Button btnBackToFriends = null;

	// 【关于“显示更多用户信息”】
	private ImageView btnSeeMore = null;

	// 【其它】
	private LinearLayout layoutChattingRoot = null;
	/**
	 * Supplies the local and friend avatar bitmaps to the adapter; onDestroy releases them.
	 */
	private AvatarGetWrapper avatarGetWrapper = null;

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	//  长按弹出
	private void setFloatMenuShowPoint(final int i, final Message message){
		// Builds a four-entry float menu (copy, delete, multi-select, forward) for the message at
		// row i and shows it at the last touch-down point. Copy and forward use the message object
		// passed in, while delete uses the row index through showPOP.
		final ArrayList<MenuItem> menuItemList = new ArrayList<>();

		menuItemList.add(new MenuItem().setItem(getString(R.string.copy)).setItemActionId(CONTEXT_MENU_ID_COPY));
		menuItemList.add(new MenuItem().setItem(getString(R.string.chat_del_msg_title)).setItemActionId(CONTEXT_MENU_ID_Dell));
		menuItemList.add(new MenuItem().setItem(getString(R.string.multiple)).setItemActionId(CONTEXT_MENU_Multiple_Dell));
		menuItemList.add(new MenuItem().setItem(getString(R.string.forward)).setItemActionId(CONTEXT_MENU_Multiple_Forward));

		FloatMenu floatMenu = new FloatMenu(this);
		floatMenu.items(menuItemList);
		floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			 @Override
			 public void onClick(View v, int pos) {
				 MenuItem mi = menuItemList.get(pos);
				 hidSoftKeyboard();
				 if(mi != null){
					 switch (mi.getItemActionId()){
						 case CONTEXT_MENU_ID_COPY:
							 ToolKits.copyTextToClipborad(FriendChattingActivity.this, message.getText());
							 WidgetUtils.showToast(FriendChattingActivity.this, getText(R.string.copy_OK), WidgetUtils.ToastType.OK);

							 break;
						 case CONTEXT_MENU_ID_Dell:
							// Before the delete dialog opens, the plus button is hidden in both
							// cases, and the send button is shown only when the editor holds text.
							index = i;
							 String messageText = txtMsg.getText().toString();
							 if (messageText!=null && messageText.length()>0){
								 btnSend.setVisibility(View.VISIBLE);
								 btnOpenPlusFunctions.setVisibility(View.GONE);
							 }else {
								 btnSend.setVisibility(View.GONE);
								 btnOpenPlusFunctions.setVisibility(View.GONE);
							 }
							 showPOP(index);
							 break;
						 case CONTEXT_MENU_Multiple_Dell:
							 isChek = true;

							 listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
							 listAdapter.showCheckBox();
							 show_select.setVisibility(View.VISIBLE);
							 rl_bottom.setVisibility(View.GONE);
							 break;
						 case CONTEXT_MENU_Multiple_Forward:
                             // Forwards just this one message, wrapped in a list so the forward
                             // screen gets the same extras as for a multi-select forward.
                             ArrayList<Message> mMessage = new ArrayList<>();
                             mMessage.add(message);
                             Intent intent = new Intent(FriendChattingActivity.this, SecretFindFriendsListActivity.class);
                             intent.putExtra("key_is_type","friend_chat");
                             intent.putExtra("chat_data", mMessage);
                             startActivity(intent);
                             break;
						 default:
							 break;
					 }
				 }
			 }
		 }
		);
		floatMenu.show(floatMenuShowPoint);
	}

	// 好友在线、离线状态的观察者
	private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();

	// 收到礼物通知的观察者
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

	// 语音功能管理器
	private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
	// 实时语音呼叫请求通知处理
	private Observer realTimeVoiceChatRequestObserver = null;
	// 视频通话邀请通知处理
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	// 文件发送状态变化通知处理
	private Observer fileStatusChangedObserver = createFileStatusChangedObserver();

    // 位置消息中预览图片上传完成的广播接收器
    private BroadcastReceiver locationMsgPreviewImgUploadedBR = null;

	private PowerManager powerManager = null;
	/**
	 * Created in initViews as a FULL_WAKE_LOCK, acquired in onResume and released in onPause, so
	 * it keeps the screen on only while the chat is in the foreground. acquire() is called without
	 * a timeout, so each acquire depends on the matching release in onPause.
	 */
	private PowerManager.WakeLock wakeLock = null;


	/**
	 * Registers the gift observer with the IM client for this screen; onDestroy sets it back to
	 * null. The screenshot manager is created here but starts listening only in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
		if(this.giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentResume();


		screenShotListenManager = ScreenShotListenManager.newInstance(this);

	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Screenshot listening runs only while this screen is in front; onPause stops it.
		startScreenShotListen();

		// 回到前台时重新取本界面自己的好友（静态字段可能已被后打开的聊天界面改写）
		friendUIDForInit = (String)IntentFactory.parseChatIntent(getIntent()).get(0);
		// 设置当前正在聊天的好友
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);
			
		// onPause clears these observer registrations, so call requests and file status changes
		// reach this screen only while it is resumed.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);

		// 好友在线、离线状态实时动态观察者通知的注册
		RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);

		// 文件状态变化通知的观察者
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(this.fileStatusChangedObserver);

		wakeLock.acquire();

		// 清空本好友的未读消息数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(4, FriendChattingActivity.friendUIDForInit, 0, true);

		refreshLiveStatusUIAuto();

        // First sends delivery receipts for messages not yet marked as received, then marks the
        // friend's unread messages as read and sends read receipts.
        updateReceiveList();
        updateReadList();

	}
	
	@Override
	protected void onPause() {
		// Mirrors onResume: stops screenshot listening, clears the front-chat uid and the
		// observers registered there, releases the wake lock and hides an open voice dialog.
		super.onPause();

		stopScreenShotListen();

        // 设置当前正在聊天的对象为null
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
        wakeLock.release();

		if (sendVoiceDialog != null)
		{
			sendVoiceDialog.hide();
		}
	}
	
	@Override
	protected void onDestroy()
	{

		EventBus.getDefault().unregister(this);
		this.avatarGetWrapper.releaseAvatarBitmap();

		// Ends any real-time call without asking, because the screen is being destroyed.
		this.realTimeVoiceWrapper.stopNoConfirm(true);

        if (sendVoiceDialog != null)
        {
            sendVoiceDialog.dismiss();
        }
        
        if(listAdapter != null)
        	listAdapter.forParentDestraoy();
        
        // The uid is parsed again from this activity's own intent, because the static field may
        // now belong to another chat screen. deInitToFriend uses it to detach
        // chattingDatasObserver from this friend's list.
        this.deInitToFriend((String)IntentFactory.parseChatIntent(getIntent()).get(0));

		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
		if(this.giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentPause();
		

        BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);
		
		super.onDestroy();
	}
	
	@Override
	public void finish()
	{
    	// While a call is running, leaving asks for confirmation. On yes the call is stopped and
    	// super.finish() is called directly, so this check does not run again; on no the screen
    	// stays open.
    	if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking())
    	{
            new AlertDialog.Builder(this)
            .setTitle(R.string.general_prompt)
            .setMessage(getString(R.string.real_time_chat_end_chatting))
            .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	realTimeVoiceWrapper.stopNoConfirm(true);
    				FriendChattingActivity.super.finish();
                }
            })
            .setNegativeButton(getString(R.string.general_no), null)
            .show();
    	}
		else
		{
			super.finish();
		}
	}

	@Override
	protected void initDataFromIntent()
	{
		// 解析传过来的数据
		ArrayList intentData = IntentFactory.parseChatIntent(getIntent());
		// The parsed list has a fixed layout. Index 0 is the friend uid, 1 a Boolean for being
		// opened to answer a call, 2 the Long timestamp of that call notice, and 3 an optional
		// list of messages to forward. Indices 1 and 2 are unboxed into primitives, so they must
		// not be null.
		friendUIDForInit = (String)intentData.get(0); // 好友id
		startupRealTimeVoiceBeCallingForInit = (Boolean)intentData.get(1);
		startupRealTimeVoiceBeCallingTimeForInit = (Long)intentData.get(2);

		// 有要转发的消息时逐条发出
		if(intentData.get(3) != null){
			ForwardChattingDatas = (ArrayList<Message>) intentData.get(3);
			for (int i = 0; i < ForwardChattingDatas.size(); i++) {
				// Every forwarded message gets a new fingerprint. For images, voice and short
				// video the same value is used for both the local outgoing row and the send call,
				// so the row and the sent message carry the same fingerprint.
				String fingerPrints = Protocal.genFingerPrint();
				Message mForward = ForwardChattingDatas.get(i);
				 if (mForward.getMsgType() == NewMsgType.TYPE_TEXT) {
					 MessageHelper.sendPlainTextMessageAsync(FriendChattingActivity.this, friendUIDForInit, ForwardChattingDatas.get(i).getText(), null);

				} else if (mForward.getMsgType() == NewMsgType.TYPE_IMAGE || mForward.getMsgType() == NewMsgType.TYPE_VOICE) {

					if (mForward.getMsgType() == NewMsgType.TYPE_IMAGE) {

						ChatDataHelper.addChatMessageData_outgoing(this, friendUIDForInit, MessageExt.createForwardChatMsgEntity_OUTGO_IMAGE(mForward.getText(), fingerPrints, fingerPrints, isSecret));
						MessageHelper.sendImageMessageAsync(FriendChattingActivity.this, friendUIDForInit, mForward.getText(), fingerPrints, null);

					} else if (mForward.getMsgType() == NewMsgType.TYPE_VOICE) {
						Log.e(TAG, "initDataFromIntent: " + mForward.getText());
						ChatDataHelper.addChatMessageData_outgoing(this, friendUIDForInit, MessageExt.createForwardChatMsgEntity_OUTGO_VOICE(mForward.getText(), fingerPrints, fingerPrints, isSecret));
						MessageHelper.sendVoiceMessageAsync(FriendChattingActivity.this, friendUIDForInit, mForward.getText(), fingerPrints, null);
					}
				} else if (mForward.getMsgType() == NewMsgType.TYPE_SHORTVIDEO){
					// A forwarded short video's text is the JSON form of its FileMeta. It is
					// parsed back so that a new outgoing entity can be built from it.
					FileMeta fromJson = GsonUtlils.json2b(mForward.getText(), FileMeta.class);
					ChatDataHelper.addChatMessageData_outgoing(this, friendUIDForInit, MessageExt.createForwardChatMsgEntity_OUTGO_SHORTVIDEO(fromJson, fingerPrints, fingerPrints, isSecret));
					MessageHelper.sendForwardShortVideoMessageAsync(FriendChattingActivity.this, friendUIDForInit, mForward.getText(), fingerPrints,null);
				}else {
					// Any other message type is sent again to this friend through ReSendHelper.
					ReSendHelper.reSend(FriendChattingActivity.this, ForwardChattingDatas.get(i),friendUIDForInit);
				 }
					// Pauses the calling thread for 50 ms after each forwarded message, so
					// forwarding 10 messages blocks it for about half a second.
					SystemClock.sleep(50);
				}
			}
	}

	/**
	 * Only the displayed name changes; the friendUID argument is ignored.
	 */
	public void updateNickName(String friendUID, String nikeName){
		viewNickName.setText(nikeName);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// When the "screenShot" preference is true, FLAG_SECURE prevents screenshots and screen
		// recording of this window.
		if (PreferencesUtils.getBoolean(this, "screenShot")){
			//禁止截屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		this.setContentView(R.layout.chatting_list_view);
		inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		// 【关于“文本消息发送”】
		txtMsg = (EditText) this.findViewById(R.id.chatting_list_view_msgEdit);
		btnSendImage = (Button) this.findViewById(R.id.chatting_list_view_sendImgBtn);
		btnSendVoice = (ImageView) this.findViewById(R.id.chatting_list_view_voiceRecordBtn);
		btnSend = (Button) this.findViewById(R.id.chatting_list_view_sendBtn);
		btnOpenPlusFunctions = (ImageView) this.findViewById(R.id.chatting_list_view_plusBtn);
		btnOpenPlusFunctions.setVisibility(View.GONE);
		
		viewNickName = (TextView) this.findViewById(R.id.chatting_list_view_nickNameView);
        viewLiveStatus = (TextView) this.findViewById(R.id.chatting_list_view_liveStatusView);
		
		// 【关于“返回到好友界面”】
		btnBackToFriends = (Button) this.findViewById(R.id.chatting_list_view_backToFriendsBtn);
		
		// 【关于“显示更多用户信息”】
		btnSeeMore = (ImageView) this.findViewById(R.id.chatting_list_view_seeMoreBtn);
		btn_govip =(ImageView) this.findViewById(R.id.btn_govip);
		// 表情
		chatting_list_view_emojBtn = (ImageView) this.findViewById(R.id.chatting_list_view_emojBtn);

        rl_chat_emoji = (RelativeLayout) this.findViewById(R.id.rl_chat_emoji);
		chatting_list_view_realtime_voice_opr_sublayout = (LinearLayout) this.findViewById(R.id.chatting_list_view_realtime_voice_opr_sublayout);

        mBtnVoice = (RecordVoiceButton) this.findViewById(R.id.btn_voice);

		select_copy = (ImageView) this.findViewById(R.id.select_copy);
		show_select = (LinearLayout) this.findViewById(R.id.show_select);
		select_cancel = (ImageView) this.findViewById(R.id.select_cancel);
		select_del = (ImageView) this.findViewById(R.id.select_del);
		select_all = (ImageView) this.findViewById(R.id.select_all);
		rl_bottom = (LinearLayout) this.findViewById(R.id.rl_bottom);
		select_forward = (ImageView) this.findViewById(R.id.select_forward);
		tel_ctrl = (LinearLayout) this.findViewById(R.id.tel_ctrl);
		iv_emoji_del = (ImageView) findViewById(R.id.iv_emoji_del);
        chat_msg_ctrl_enlarge = (ImageView) findViewById(R.id.chat_msg_ctrl_enlarge);
		chat_msg_ctrl_shrink = (ImageView) findViewById(R.id.chat_msg_ctrl_shrink);
        chatting_list_view_call = (ImageView) findViewById(R.id.chatting_list_view_call);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		chatting_friend_name = (TextView) findViewById(R.id.chatting_friend_name);
		reply_content = (TextView) findViewById(R.id.reply_content);
		iv_chatting_reply = (ImageView)findViewById(R.id.iv_chatting_reply);
		quit = (ImageView) findViewById(R.id.quit);
		
       // 聊天更多功能
		chat_menu_image = (ImageView) findViewById(R.id.chat_menu_image);
		chat_menu_camer = (ImageView) findViewById(R.id.chat_menu_camer);
		chat_menu_more = (ImageView) findViewById(R.id.chat_menu_more);

		layoutChattingRoot = (LinearLayout)this.findViewById(R.id.chatting_list_view_rootLL);
		layoutbottomContent = (FrameLayout) this.findViewById(R.id.chatting_list_view_bottomContentFL);

		swip_refresh_layout = (SwipeRefreshLayout) findViewById(com.gxapp.hello.R.id.swipeLayout);
		listView  = (ListView)this.findViewById(R.id.chatting_list_view_listView);
		gvEmotions = (GridView) findViewById(R.id.gv_chat_emoji);
		// Order matters here. initEmoji and initListViewAndAdapter need the grid and list views
		// found above, and initListViewAndAdapter must create listAdapter before initToFriend
		// binds data to it. avatarGetWrapper must exist before rows are drawn, because the adapter
		// reads avatars from it.
		initEmoji();
		// 隐藏键盘
		toggleKeyBoard(false);
		toggleEmotionList(false);
		this.initListViewAndAdapter();
		// 初始化好友头像
		avatarGetWrapper = new AvatarGetWrapper(this, FriendChattingActivity.friendUIDForInit);
		avatarGetWrapper.refreshAvatar(true);
		// 好友信息初始化
		this.initToFriend();


        // 【关于实时语音功能观察者的初始化】
		this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
		// The voice observer is built on the wrapper's own call layout. Below, it is invoked
		// directly with the friend uid when this screen was opened from a call notice that is
		// still within the time limit.
		this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this, this.realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), this.realTimeVoiceWrapper); 
		// 从通知打开本界面处理实时语音呼叫
		if(this.startupRealTimeVoiceBeCallingForInit)
        {
			// 呼叫通知发出已超过26秒时不再应答，只提示用户
			if ((System.currentTimeMillis() - this.startupRealTimeVoiceBeCallingTimeForInit) > 26000)
			{
				new AlertDialog.Builder(this)
	    		.setTitle($$(R.string.general_prompt))
	    		.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
	    		.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				// After a timed-out call notice, the positive button sends the friend a
	    				// prepared text message instead of answering the call.
	    				sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
	    			}})
	    		
	    		.setNegativeButton($$(R.string.general_cancel), null)
	    		.show();
			}
			// 否则以正常流程处理本次呼叫
			else
			{
				if (realTimeVoiceChatRequestObserver != null)
					realTimeVoiceChatRequestObserver.update(null, FriendChattingActivity.friendUIDForInit);
			}
        }
    	
    	
    	// 图片发送封装类
    	menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT);
        powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while it is held; the tag only labels the lock.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock"); 
        // 更多ui的封装
        this.initChatFunctionsUI();
		// 广播
		this.initBroadCastReciever();
		// 弹窗菜单
		this._initFLoatMenu_forAddButton();

		// queryData in this class returns null; the messages come from initToFriend instead.
		this.setLoadDataOnCreate(false);

		// The registration check matters because registering the same subscriber twice makes
		// EventBus throw.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Read from the "day_mode" preference and passed to the file chooser.
		isNigth = PreferencesUtils.getBoolean(this, "day_mode");
	}
	//语音与视频浮标
	private void _initFLoatMenu_forAddButton(){
		// Float menu anchored to the call button, with voice and video entries. Each entry first
		// asks for camera and microphone permission through PermissionManager, and the observer
		// passed there starts the call.
		final ArrayList<MenuItem> menuItemList = new ArrayList<>();

		menuItemList.add(new MenuItem().setItem(getString(R.string.chat_menu_voice)).setItemResId(R.drawable.chat_icon_call).setItemActionId(FLOAT_MENU_ID_ADD$USER_FOR_VOCI_BUTTON));
		menuItemList.add(new MenuItem().setItem(getString(R.string.chat_menu_video)).setItemResId(R.drawable.chat_icon_video).setItemActionId(FLOAT_MENU_ID_ADD$USER_FOR_VEDIO_BUTTON));

		final FloatMenu floatMenu_forAddButton = new FloatMenu(FriendChattingActivity.this, chatting_list_view_call);
		this.floatMenu_forAddButton = floatMenu_forAddButton;
		floatMenu_forAddButton.items(menuItemList);
		floatMenu_forAddButton.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onClick(View v, int pos) {
				MenuItem mi = menuItemList.get(pos);
				if (mi != null) {
					switch (mi.getItemActionId()) {
						case FLOAT_MENU_ID_ADD$USER_FOR_VOCI_BUTTON:
							PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									doRealtimeVoiceChat();
								}
							}, null);

							break;
						case FLOAT_MENU_ID_ADD$USER_FOR_VEDIO_BUTTON:
							PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
								@Override
								public void update(Observable o, Object arg) {
									doRealtimeVideoChat();
								}
							}, null);
							break;
						default:
							break;
					}
				}
			}
		});
	}

	// 删除消息（本地删除，必要时通知对方删除）
	protected void delmsg(ArrayList<Message> mMessage){
        // For each message, deletes it through the messages provider and from ChatHistoryTable,
        // appends its fingerprint to a comma-separated list, and removes it from the displayed
        // list. Example: messages with fingerprints a and b give "a,b". After the loop one
        // AlarmsRefreshDto is posted, and the delete notice goes out only when isDleFriend is
        // true.
        RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        String fingerPrints = null;
        for (int i = 0; i <mMessage.size() ; i++) {
            Message message = mMessage.get(i);
            MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getMessagesProvider().delMessages(FriendChattingActivity.this,friendUIDForInit, message.getFingerPrintOfProtocal());
            ChatHistoryTable.getInstance(FriendChattingActivity.this).deleteHistory(localUserInfo.getUser_uid(),friendUIDForInit,message.getFingerPrintOfProtocal());
            if(fingerPrints==null){
                fingerPrints = message.getFingerPrintOfProtocal();
            }else {
                fingerPrints = fingerPrints + "," + message.getFingerPrintOfProtocal();
            }
            chattingDatas.remove(message,true);
        }
		EventBus.getDefault().post(new AlarmsRefreshDto(friendUIDForInit,true));
        if(isDleFriend){
        sendDeletePlainTextMessageImpl(("需要删除的信息"), fingerPrints,null);
        }
	}

	@Override
	protected void initListeners()
	{
	    // Despite its name, this holds the local user's entry; the history query below uses its
	    // uid as the owner side.
	    final RosterElementEntity friendRee = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();

		//输入框字数提示
		txtMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {

				// Only a hint at 200 characters or more: input is neither cut nor blocked, and the
				// toast repeats on every further edit.
				if (s.length()>=200){
					Toast.makeText(FriendChattingActivity.this, getString(R.string.edit_hint), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The call button opens the voice/video float menu, which _initFLoatMenu_forAddButton must
		// have built before the first click.
		chatting_list_view_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				floatMenu_forAddButton.show();
			}
		});

		chat_menu_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the picker for up to nine images with request code 1001; onActivityResult
				// hands that code to menuWindowForSendPic.
				ImagePicker.getInstance()
						.setTitle(" ")
						.showCamera(true)  // 显示拍照按钮
						.showImage(true)   // 显示图片
						.showVideo(false)   // 不显示视频
						.setNightMode(true)
						.setSingleType(true)// 仅显示单一类型
						.setMaxCount(9)    // 最大选择图片数量
						.setImageLoader(new GlideLoader())  // 图片加载器
						.start(FriendChattingActivity.this, 1001);   // 打开相册

			}
		});

		chat_menu_camer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuWindowForSendPic.doTakePhoto();
			}
		});

		chat_menu_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToolKits.hideInputMethod(FriendChattingActivity.this, txtMsg);
				toggleEmotionList(false);
				moreUIWrapper.auto();
				if(Build.VERSION.SDK_INT >= 21) {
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
			public void onClick(View view) {
				ViewGroup.LayoutParams layoutParams = txtMsg.getLayoutParams();
				// The enlarged editor gets a fixed height of 800 pixels and up to 100 lines. The
				// voice toggle stays hidden until the shrink button or a send restores the
				// wrap-content size with 5 lines.
				layoutParams.height = 800;
				txtMsg.setLayoutParams(layoutParams);
				txtMsg.setMaxLines(100);
				btnSendVoice.setVisibility(View.GONE);
				chat_msg_ctrl_enlarge.setVisibility(View.GONE);
				chat_msg_ctrl_shrink.setVisibility(View.VISIBLE);
			}
		});

		chat_msg_ctrl_shrink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewGroup.LayoutParams layoutParams = txtMsg.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				txtMsg.setLayoutParams(layoutParams);
				txtMsg.setMaxLines(5);
				btnSendVoice.setVisibility(View.VISIBLE);
				chat_msg_ctrl_enlarge.setVisibility(View.VISIBLE);
				chat_msg_ctrl_shrink.setVisibility(View.GONE);
			}
		});


		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only hides the reply bar.
				ll_reply.setVisibility(View.GONE);
			}
		});

		// 下拉加载更早的聊天记录
		swip_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Runs 1000 ms after the pull, on the thread that created the Handler. The query
				// skips as many stored rows as the list shows, so it loads the pageSize rows older
				// than those on screen. isRefresh is set so the data observer moves to the loaded
				// page instead of the bottom.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swip_refresh_layout.setRefreshing(false);
						page ++;
						saveListViewPositionAndTop();
						isRefresh = true;
						ChatHistoryTable instance = ChatHistoryTable.getInstance(FriendChattingActivity.this);
						instance.open();
						ArrayList<Message> messageList = instance.findRefreshHistory(friendRee.getUser_uid(),FriendChattingActivity.friendUIDForInit,chattingDatas.getDataList().size()+"",pageSize+"");
						if (page==0){
							for (int i = messageList.size()-1; i>=0 ; i--) {
								chattingDatas.add(messageList.get(i));
							}
						}else {

							// Inserting each row at index 0 reverses the query order: rows r0, r1,
							// r2 end up as r2, r1, r0 in front of the messages already shown.
							for (int lessRefresh = 0; lessRefresh <messageList.size(); lessRefresh++) {
								chattingDatas.add(0, messageList.get(lessRefresh));
							}
						}
					}
				},1000);
			}
		});



		iv_emoji_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feeds the editor a DEL down and up pair, which it handles like a backspace at
				// the cursor.
				KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
				txtMsg.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				txtMsg.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
			}
		});

		tel_ctrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The second tap clears every check and redraws; the first tap checks all rows.
				// isChek stays true either way.
				if (isAll){
					isAll = false;
					isChek = true;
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

        select_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the checked messages to the forward screen, then chekMenu restores the
                // input bar; the rows stay checked.
                Intent intent = new Intent(FriendChattingActivity.this, SecretFindFriendsListActivity.class);
                intent.putExtra("key_is_type","friend_chat");
                intent.putExtra("chat_data", getCheckItem());
                startActivity(intent);
				chekMenu();
            }


        });

		select_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // isChek is set so that the dialog's buttons use getCheckItem, and the 0 passed to
                // showPOP is not read on that path. The toolbar is hidden before the dialog opens,
                // but the list's checked rows remain until the user chooses.
                isChek = true;
				showPOP(0);
				show_select.setVisibility(View.GONE);
				rl_bottom.setVisibility(View.VISIBLE);
				listAdapter.hidCheckBox();

			}
		});
		select_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getCheckItem is called for its side effect of rebuilding sb, whose "text;text;"
				// content then goes to the clipboard.
				isCopy = true;
				getCheckItem();
				ToolKits.copyTextToClipborad(FriendChattingActivity.this, sb.toString());
				show_select.setVisibility(View.GONE);
				rl_bottom.setVisibility(View.VISIBLE);
				listAdapter.hidCheckBox();


			}
		});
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

		
		View.OnClickListener showFriendInfoClick = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap creates a new cached thread pool to run the friend-info query for the
				// current friend uid.
				new FriendChattingQueryFriendInfo(FriendChattingActivity.this).executeOnExecutor(Executors.newCachedThreadPool(), false, null, FriendChattingActivity.friendUIDForInit, "-1");
			}
		};
		// 点击用户昵称，查看其基本信息
		this.viewNickName.setOnClickListener(showFriendInfoClick);
		// 点击“更多”按钮也查看其基本信息
		this.btnSeeMore.setOnClickListener(showFriendInfoClick);
		
		this.viewLiveStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		this.chatting_list_view_emojBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				txtMsg.clearFocus();
				toggleKeyBoard(false);
				// The emoji panel toggles on each tap, while the keyboard and the more-functions
				// panel are always closed.
				toggleEmotionList(rl_chat_emoji.getVisibility() == View.GONE);
				moreUIWrapper.hide();
			}
		});

		
		this.btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing isRefresh makes the data observer scroll to the newest message once the
				// sent message is added.
				isRefresh = false;
				ViewGroup.LayoutParams layoutParams = txtMsg.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				txtMsg.setLayoutParams(layoutParams);
				txtMsg.setMaxLines(5);
				btnSendVoice.setVisibility(View.VISIBLE);
				chat_msg_ctrl_enlarge.setVisibility(View.VISIBLE);
				chat_msg_ctrl_shrink.setVisibility(View.GONE);
				doSendTextMessage();
			}
		});
		this.btnBackToFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		this.btnSendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				listAdapter.showLastItem();
				menuWindowForSendPic.showChoice();
			}
		});
		
		this.btnSendVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Requests the record-audio permission first. Only when the observer runs does the
				// bar switch between the text field and the hold-to-talk button.
				PermissionManager.requestPermission_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						listAdapter.showLastItem();
						setVideoText();
					}
				}, null);
			}
		});
		 // The voice button receives the friend uid that is current when the listeners are set up.
		 mBtnVoice.initConv(FriendChattingActivity.this,friendUIDForInit,Const.CHAT_TYPE_FREIDN$CHAT,isSecret);
		this.initChatFunctionsLisnter();
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Activity context = FriendChattingActivity.this;
			private boolean needDump = true;
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Message entity = (Message) listAdapter.getItem(arg2);
				boolean IsMyMsg = (entity.isOutgoing());
				listAdapter.setSelected(arg2);
				listAdapter.notifyDataSetChanged();
				// In multi-select mode a tap only changes the selection highlight; content actions
				// run only outside that mode.
				if(!isChek){
					// 图片点击
					if (entity.getMsgType() == NewMsgType.TYPE_IMAGE) {

						entity.getText();
						getImage();
						// The viewer opens at the tapped image's position in the rebuilt list,
						// which is found by comparing message texts.
						int i = mImagePaths.indexOf(entity.getText());
						if (mImagePaths != null) {
							ImageViewer.load(mImagePaths, FriendChattingActivity.this)
									.selection(i)
									.indicator(true)
									.imageLoader(new GlideImageLoader())
									.theme(R.style.ImageViewerTheme)
									.orientation(1)
									.start(FriendChattingActivity.this, arg1);
						} else {
							Toast.makeText(FriendChattingActivity.this, getString(R.string.img_loading), Toast.LENGTH_SHORT).show();

						}
					}
					// 语音消息
					else if (entity.getMsgType() == NewMsgType.TYPE_VOICE) {
						// 当前正在播放这条语音，则点击停止播放
						if (listAdapter.voicePlayerWrapper.isEntityVoicePlaying(entity)) {
							listAdapter.voicePlayerWrapper.stopVoice();
						} else {
							// Marks the row as playing before playback starts, and clears that
							// mark again if playVoice reports failure.
							listAdapter.voicePlayerWrapper.setPlayingStatus(entity, true);
							if (!listAdapter.voicePlayerWrapper.playVoice(entity, needDump)) {
								listAdapter.voicePlayerWrapper.clearPlayingStatus(true);
							}
						}
					}
					// 大文件消息
					else if(entity.getMsgType() == NewMsgType.TYPE_FILE) {
						FileMeta fileMeta = (FileMeta) entity.getTextObject();
						if(fileMeta != null) {
							try {
								String fileName = fileMeta.getFileName();
								String fingerPrint = fileMeta.getFileMd5();
								long fileSize = fileMeta.getFileLength();
								String filePirntAbsPath = fileMeta.getFilePath();
								// 本文件是当前用户发送的则 bIsIncoming = false 反之则是 true
								boolean bIsIncoming = !IsMyMsg;
								// The viewer receives the directory of the stored path plus the
								// file's md5, size and direction; incoming means this user did not
								// send the message.
								String saveDir = new File(filePirntAbsPath).getParentFile().getAbsolutePath();

								Intent viewIntent = IntentFactory.createBigFileViewerIntent(context, fileName, saveDir, fingerPrint, fileSize, bIsIncoming);
								context.startActivity(viewIntent);
							} catch (Exception e) {
								Log.w(TAG, e);
							}

						}
					}
					// 短视频消息
					else if(entity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
						FileMeta fileMeta = ((FileMeta)entity.getTextObject());
						if(fileMeta != null) {
							try {
								String fileName = fileMeta.getFileName();
								String fingerPrint = fileMeta.getFileMd5();
								long fileSize = fileMeta.getFileLength();
								String filePathAbsPath = fileMeta.getFilePath();
								File videoFile = new File(filePathAbsPath);
								String parentDirFullPath = videoFile.getParentFile().getAbsolutePath();

								// 本地存在完整的视频文件则直接播放本地文件，否则按下载地址播放
								if(videoFile.exists() && videoFile.length() == fileSize)
								{
									// A local file is used only when it exists and its length
									// equals the recorded size. Otherwise the player streams from
									// the download URL, with the file's parent directory as the
									// save location.
									context.startActivity(com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(
											context, filePathAbsPath));
								}
								else
								{
									Intent playIntent = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(context
											, ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fingerPrint), parentDirFullPath);
									context.startActivity(playIntent);
								}
							} catch (Exception e) {
								Log.w(TAG, e);
							}
						}
					} else if (entity.getMsgType() == NewMsgType.TYPE_CONTACT) {
						ContactMeta contactMeta = (ContactMeta) entity.getTextObject();
						if (contactMeta != null) {
							// Opens the profile of the user named in the contact card.
							new QueryFriendInfo(context).execute(false, null, contactMeta.getUid(), "1");
						}
					} else if (entity.getMsgType() == NewMsgType.TYPE_LOCATION) {
						LocationMeta locationMeta = (LocationMeta) entity.getTextObject();
						if (locationMeta != null) {
							context.startActivity(IntentFactory.createViewLocationActivityIntent(context, locationMeta));
						}
					}
					// 实时语音点击
					else if (entity.getMsgType() == NewMsgType.TYPE_REAL_VOICE
							|| entity.getMsgType() == NewMsgType.TYPE_REAL_VOICE_SUCCESS) {

						// Tapping a past voice-call row asks before calling the friend again.
						new AlertDialog.Builder(context).setTitle(R.string.general_tip).setMessage(R.string.realtime_voice).setNegativeButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								doRealtimeVoiceChat();
							}
						}).show();
					}
					// 实时视频点击
					else if (entity.getMsgType() == NewMsgType.TYPE_REAL_VIDEO
							|| entity.getMsgType() == NewMsgType.TYPE_REAL_VIDEO_SUCCESS) {

						new AlertDialog.Builder(context).setTitle(R.string.general_tip).setMessage(R.string.realtime_video).setNegativeButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								doRealtimeVideoChat();
							}
						}).show();
					}
				}
			}
		});
		
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// friendId is assigned only here, from the sender of the long-pressed row. The
				// read-status handler addresses its feedback to the chat friend instead.
				if (listAdapter.checkIndexValid(position)) {
					final Message message = (Message) listAdapter.getListData().get(position);
					friendId = message.getSenderId();
					if (message != null) {
						showChatingPop(position);
					}
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	private boolean isOpen = false;
	
	private void initChatFunctionsUI() {
		mPictureParameterStyle = getWhiteStyle();
		mSelectorUIStyle = PictureSelectorUIStyle.ofSelectTotalStyle();
		moreUIWrapper =new MoreUIWrapperX(this, layoutbottomContent) {			
			@Override
			protected void fireChatFunctionsAction(int action) {
				// The switch values are the more-panel action ids. The request codes used here
				// (1001, 1012, 1010, 1005) are the ones onActivityResult dispatches on, and each
				// branch hides the panel after starting its action.
				switch (action) {
                case 1://相册
                	ImagePicker.getInstance()
					.setTitle(" ")
					.showCamera(true)  // 显示拍照按钮
					.showImage(true)   // 显示图片
					.showVideo(false)   // 不显示视频
					.setSingleType(true)// 仅显示单一类型
					.setMaxCount(9)    // 最大选择图片数量
					.setImageLoader(new GlideLoader())  // 图片加载器
					.start(FriendChattingActivity.this, 1001);   // 打开相册
		
        			hide();
                    break;
                case 2://拍照
                	menuWindowForSendPic.doTakePhoto();
        			hide();
                    break;
                case 3://位置
        			// 启动位置选择界面
        			Intent intent2 = IntentFactory.createGetLocationActivityIntent(FriendChattingActivity.this);
        			startActivityForResult(intent2, 1012);
        			hide();
                    
                    break;
					case 4://联系名片
						// 启动好友列表UI界面，以让用户可从中选择要分享的好友以分享名片
						Intent intent = IntentFactory.createUserChooseActivityIntent(FriendChattingActivity.this, 0, Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit);
						startActivityForResult(intent, 1010);
						hide();
						break;
					case 5://语音聊天
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								doRealtimeVoiceChat();

							}
						}, null);
						hide();
						break;
					case 6://视频聊天
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								doRealtimeVideoChat();
							}
						}, null);

						hide();
						break;
					// Action 7 only shows a not-yet-available toast.
					case 7:
						Toast.makeText(FriendChattingActivity.this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
						hide();
						break;
					case 8://发送文件
						SendFileHelper.openFileChooser(FriendChattingActivity.this, isNigth);
						hide();
						break;
					case 9://短视频
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(FriendChattingActivity.this), 1005);
							}
						}, null);

						hide();
						break;
				default:
					break;
				}
					
			}
		};
	}
	
	private void initChatFunctionsLisnter() {
		
		// Behaves like chat_menu_more in initListeners: closes the keyboard and the emoji panel,
		// toggles the more panel, sets the icon from isOpen and scrolls to the end.
		this.btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				ToolKits.hideInputMethod(FriendChattingActivity.this, txtMsg);
				toggleEmotionList(false);
				moreUIWrapper.auto();
				if(Build.VERSION.SDK_INT >= 21) {
					if (isOpen) {
						btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add));
					} else {
						btnOpenPlusFunctions.setImageDrawable(getDrawable(R.mipmap.btn_chat_add_gray));
					}
				}
				listAdapter.showLastItem();
			}
		});
		
		this.txtMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
					// Tapping the editor scrolls to the newest message and closes the more and
					// emoji panels.
					listAdapter.showLastItem();
					moreUIWrapper.hide();
					toggleEmotionList(false);
			}
		});
		
		this.txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus){
					moreUIWrapper.hide();
					toggleEmotionList(false);
					// On devices matched by this PermissionManager check, focusing the editor
					// appends a tab when the text is non-empty and does not already end with one,
					// then re-renders emoji keys as images. The pattern matches "ee_" followed by
					// two digits or by one digit 0-7. Example: "hi" becomes "hi\t", and "ee_03" is
					// shown as its image.
					if(PermissionManager.isSamsung()){
						String input = txtMsg.getText().toString();
						if (input !=null &&!input.isEmpty()
								&&!input.substring(input.length() - 1).equals("\t")){
							input = input+"\t";
						}
						SpannableString spannableString = EmojiUtil.getExpressionString(
								FriendChattingActivity.this, input,
								"ee_[0-9]{2}|ee_[0-7]");
						txtMsg.setText(spannableString);
						txtMsg.setSelection(spannableString.length());
					}
				}
			}
		});

		
		
		this.txtMsg.addTextChangedListener(new TextWatcher() {
			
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
			
			// Both branches set the same state, so the send button is visible and the plus button
			// hidden whatever the text is.
			private void autoSwitchSendAndPlusBtn() {
				String input = txtMsg.getText().toString();
				if(input!=null && input.length()>0)
				{
					btnSend.setVisibility(View.VISIBLE);
					btnOpenPlusFunctions.setVisibility(View.GONE);
				}
				else
				{
					btnSend.setVisibility(View.VISIBLE);
					btnOpenPlusFunctions.setVisibility(View.GONE);
				}
			}
		});
		
		// 当聊天界面“内容列表区”被点击时
		this.listView.setOnTouchListener(new View.OnTouchListener() {
			// Any down, move or up event on the list closes the keyboard and both panels.
			// Returning false lets the list still scroll and receive clicks.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// 隐藏输入法
					ToolKits.hideInputMethod(FriendChattingActivity.this, txtMsg);
					moreUIWrapper.hide();
					// 隐藏表情
					toggleEmotionList(false);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	protected void initBroadCastReciever() {
        // Redraws the list when a location-preview upload is broadcast; onDestroy unregisters this
        // receiver.
        this.locationMsgPreviewImgUploadedBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intent.getStringExtra("fname");
				listAdapter.notifyDataSetChanged();
			}
		};
    	BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this, locationMsgPreviewImgUploadedBR);
	}
	
    private Observer createFriendsLiveStatusChangeObs() {
		return new ObserverProvider.FriendLiveStatusChangeObs() {
			@Override
			protected void fireOnline(String nickname, String friend_user_uid) {
				// 只有本聊天界面对应的好友的上线通知才刷新界面
				if(friend_user_uid.equals(FriendChattingActivity.friendUIDForInit)) {
					// Compares against the static field, which holds the friend of the chat screen
					// most recently created or resumed.
					refreshLiveStatusUI(true);
				}
				
				Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), nickname));
			}
			
			@Override
			protected void fireOffline(String nickname, String friend_user_uid) {
				// 只有本聊天界面对应的好友的下线通知才刷新界面
				if(friend_user_uid.equals(FriendChattingActivity.friendUIDForInit)) {	
					refreshLiveStatusUI(false);
				}
			}
		};
	}

	private Observer createFileStatusChangedObserver() {
		return new Observer() {
			@Override
			public void update(Observable o, Object data) {
				// Any change in file upload status simply redraws the list.
				listAdapter.notifyDataSetChanged();
			}
		};
	}

	private void doRealtimeVoiceChat() {
		MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(FriendChattingActivity.friendUIDForInit);
		// A new call is refused while one is active. Otherwise Initiater is set and a call-out
		// dialog is shown; realTimeVoiceWrapper starts with the friend's vv_id only when the
		// friend accepts.
		if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(FriendChattingActivity.this)
				.setTitle($$(R.string.general_faild))
				.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
				.setPositiveButton($$(R.string.general_got_it), null)
				.show();
		}
		else
		{
			this.Initiater = true;

			// 显示“正在呼叫”界面
			VoiceCallOutDialog vcod = new VoiceCallOutDialog(FriendChattingActivity.this,FriendChattingActivity. friendUIDForInit){
				@Override
				protected void fireWhenFriendAccept() {
					// 好友接听后开始实时语音
					RosterElementEntity friendInfo = MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(FriendChattingActivity.friendUIDForInit);
					realTimeVoiceWrapper.start(true, friendInfo.getVv_id(),-1);
				}
				@Override
				protected void fireEndExtra(){
				}
			};
			vcod.show();
		}
	}

	/**
	 * 发起实时视频聊天.
	 */
	private void doRealtimeVideoChat() {
		// Uses the same guard as voice calls. Otherwise it starts the video call-out screen at
		// once with the friend's vv_id, without an in-screen dialog.
		if(this.realTimeVoiceWrapper != null && this.realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(FriendChattingActivity.this)
			.setTitle($$(R.string.general_faild))
			.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
			.setPositiveButton($$(R.string.general_got_it), null)
			.show();
		}
		else
		{
			this.Initiater = true;
			 RosterElementEntity friendInfo = MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(FriendChattingActivity.friendUIDForInit);
			// 即刻启动实时视频聊天界面
			Intent it = IntentFactory.createVideoCallOutIntent(FriendChattingActivity.this, friendInfo.getVv_id());
			startActivity(it);
		}
	}

	/**
	 * 触发文本消息发送的动作.
	 */
	private void doSendTextMessage() {
		// Empty text only shows a hint. Otherwise the send button is disabled until the completion
		// observer re-enables it and clears the editor; in reply mode that observer also leaves
		// reply mode and hides the reply bar.
		if(txtMsg.getText().toString().length() != 0) {
            String orginstr = txtMsg.getText().toString();
            for (Map.Entry<String,String> entry : MyApplication.mEmojiMap.entrySet()){
                String mapKey = entry.getKey();
                String mapValue = entry.getValue();
                if (orginstr.contains(mapKey)){
                    orginstr = orginstr.replace(mapKey,mapValue);
                }
            }
		    btnSend.setEnabled(false);

			if(isRelay){
				// 发送回复消息
				sendRelayPlainTextMessageImpl(new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						isRelay =false;
						ll_reply.setVisibility(View.GONE);
						txtMsg.setText("");
						btnSend.setEnabled(true);
					}
				}, sendRelay);

			}else {
				//  发普通文本消息
				MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
						.getFriendInfoByUserId(FriendChattingActivity.friendUIDForInit);
				sendPlainTextMessageImpl(new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						// 发送成功后清空聊天编辑框
						txtMsg.setText("");
						btnSend.setEnabled(true);
					}
				});
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.send_text_chat_hint), Toast.LENGTH_LONG).show();
		}

	}

	public void doShowGiftsToolsPopupWindow(){
		// Created and loaded once on first use, then reused. It is shown at the bottom centre of
		// the window that holds the plus button.
		if(this.giftsToolsPopupWindow == null){
			this.giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, friendUIDForInit);
			this.giftsToolsPopupWindow.forParentResume();
			this.giftsToolsPopupWindow.loadGiftsData();
		}
		this.giftsToolsPopupWindow.showAtLocation(this.btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 发送输入框中的文本作为回复消息.
	 */
	protected void sendRelayPlainTextMessageImpl(Observer o,String relay) {
		txtMsg.getText().toString();
        sendRelayPlainTextMessageImpl(txtMsg.getText().toString(),relay,o);
	}
	/**
	 * 发送输入框中的文本消息.
	 */
    protected void sendPlainTextMessageImpl(Observer o){
		txtMsg.getText().toString();
		sendPlainTextMessageImpl(txtMsg.getText().toString(), o);
	}

    /**
     * 发送回复文本消息.
     *
     * @param msgContent 消息内容
     * @param relay 被回复消息的指纹码
     * @param o
     */
    public void sendRelayPlainTextMessageImpl(String msgContent,String relay, Observer o) {
        MessageHelper.sendRelayPlainTextMessageAsync(this, FriendChattingActivity.friendUIDForInit, msgContent,relay, o);
    }
    /**
     * 发送文本消息.
     *
     * @param msgContent 消息内容
     * @param o
     */
    public void sendPlainTextMessageImpl(String msgContent, Observer o) {
        // Every send wrapper targets the static friend uid as it stands at call time.
        MessageHelper.sendPlainTextMessageAsync(this, FriendChattingActivity.friendUIDForInit, msgContent, o);
    }
	/**
	 * 发送语音消息.
	 */
	public void sendPlainVoiceMessageImpl(String fileUrl, int vclen, Observer o) {
		MessageHelper.sendPlainVoiceMessageAsync(this, FriendChattingActivity.friendUIDForInit, fileUrl, vclen, o);
	}

	public void sendPlainVideoMessageImpl(String fileUrl, int vclen, Observer o) {
		MessageHelper.sendPlainVideoMessageAsync(this, FriendChattingActivity.friendUIDForInit, fileUrl, vclen, o);
	}

	public void sendDeletePlainTextMessageImpl(String msgContent,String fingerPrints, Observer o) {
		// Sends the friend a notice carrying the comma-separated fingerprints that delmsg built.
		MessageHelper.sendDeletePlainTextMessageAsync(this, FriendChattingActivity.friendUIDForInit, msgContent,fingerPrints, o);
	}

	private TextView chatting_friend_name;
	private boolean isRelay = false;

	/**
	 * Looks up the friend in the roster. If the friend is not there, it shows a dialog that
	 * finishes the screen and returns before the observer and list are set, leaving the empty list
	 * from initListViewAndAdapter in place. Otherwise it fills in the name, VIP badge and online
	 * status, then attaches chattingDatasObserver and binds the list.
	 */
	private void initToFriend()
	{
		// 好友对像实体，来自好友列表
		RosterElementEntity toFriendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(FriendChattingActivity.friendUIDForInit);
		
		// 已不是好友时提示并退出本界面
		if(toFriendInfo == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle($$(R.string.general_prompt));
			builder.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), FriendChattingActivity.friendUIDForInit));
			builder.setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					FriendChattingActivity.this.finish();
				}
			});
			dialog = builder.create();
			if (!this.isFinishing() && !dialog.isShowing())
				dialog.show();
			return;
        }

        // The remark is shown when present; otherwise the nickname is shown.
        this.viewNickName.setText(toFriendInfo.getRemarks()!=null?toFriendInfo.getRemarks():toFriendInfo.getNickname());
		// VIP values "1" and "2" get the same red name and badge; any other value hides the badge.
		if(toFriendInfo.getUser_vip().equals("1"))
		{
			viewNickName.setTextColor(getResources().getColor(R.color.VIP_Red));
			btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
			btn_govip.setVisibility(View.VISIBLE);
		}
		else if(toFriendInfo.getUser_vip().equals("2"))
		{
			viewNickName.setTextColor(getResources().getColor(R.color.VIP_Red));
			btn_govip.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_svip));
			btn_govip.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_govip.setVisibility(View.GONE);
			viewNickName.setTextColor(getResources().getColor(R.color.gray_dark_for_title));
		}
		refreshLiveStatusUI(toFriendInfo.isOnline());

		// 观察者逻辑（数据有更新则让界面更新）
		chattingDatasObserver = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// Redraws first, then decides scrolling from the extra data. Outgoing messages
				// scroll to the end, or after a pull-to-refresh to page*pageSize - pageSize (page
				// 2 with pageSize 20 gives row 20). Incoming adds while the last row is hidden
				// raise the unread balloon by one; when the last row is visible, the list scrolls
				// to it.
				listAdapter.notifyDataSetChanged();
				if(data != null)
				{
					ArrayListObservable.UpdateDataToObserver extraData = (ArrayListObservable.UpdateDataToObserver)data;
					if(extraData.getExtraData() != null && ((Message)extraData.getExtraData()).isOutgoing() )
					{
						if(listAdapter != null) {
							if (!isRefresh){
								listAdapter.showLastItem();
							}else {
								listView.setSelection(page*pageSize-pageSize);
								listAdapter.notifyDataSetChanged();
							}

						}
					
					}
					else
					{
						if(!listAdapter.isLastItemVisible())
					    {
							// 如果气球按钮被初始化了，且数据源是被添加的，则累加1
							if(extraData != null 
									&& extraData.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
									&& unreadMessageBallonWrapper != null)
					        	unreadMessageBallonWrapper.addUnreadCount(1);
					    }
						else
						{
							if(listAdapter != null)
								listAdapter.showLastItem();
						}
                    }
                }
            }
        };

		// The getMessages result below replaces this getRefreshMessages result; the observer is
		// attached to, and the adapter bound to, the getMessages list.
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getRefreshMessages(this, toFriendInfo.getUser_uid(), this.page +"",this.pageSize+"");
        this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, toFriendInfo.getUser_uid());
        // 注册观察者，实时监听数据
        this.chattingDatas.addObserver(this.chattingDatasObserver);
        // 更新list并显示
        this.listAdapter.setListData(this.chattingDatas.getDataList());
        // Redraws and scrolls to the newest message after binding.
        this.listAdapter.notifyDataSetChanged();
        this.listAdapter.showLastItem();
	}

	// 保存列表当前的滚动位置
    private void saveListViewPositionAndTop() {
		// Records the first visible row and its top pixel offset, which is 0 when no row is laid
		// out.
		firstVisiblePosition = listView.getFirstVisiblePosition();
		View topView = this.listView.getChildAt(0);
		firstVisiblePositionTop = (topView == null ? 0 : topView.getTop());
    }
	 private void getRefreshDatas() {
         // Copies one page from chattingRefreshDatas to the front of chattingDatas. Example: with
         // 50 rows, page 1 and pageSize 20, size = 50-1-20 = 29 and count = min(20, 30) = 20. The
         // loop then inserts rows 29 down to 10, each at index 0, so the list starts with rows 10
         // to 29 in order. Adding directly to getDataList bypasses the observers, so the adapter
         // is notified by hand.
         int size = chattingRefreshDatas.getDataList().size() -1 -this.page*this.pageSize ;
         int count = (chattingRefreshDatas.getDataList().size()-this.page*this.pageSize>this.pageSize?this.pageSize:chattingRefreshDatas.getDataList().size()-this.page*this.pageSize);
         for (int index = count; index > 0; index--){
             this.chattingDatas.getDataList().add(0,chattingRefreshDatas.getDataList().get(size - (count - index)));
         }
	     listAdapter.notifyDataSetChanged();
     }

	// 对尚未确认送达的消息发送送达状态
	private void updateReceiveList(){
		// Collects the fingerprints of messages not yet marked as received into two "&"-joined
		// strings: one for the friend's messages and one for this user's. Example: the friend's
		// messages a and b give "a&b". Each non-empty string is sent to the friend in its own
		// status message with its own code.
		if(chattingDatas.getDataList().size()!=0){
			String fingerPrintsFromFriend = "";
			String fingerPrintsFromMe = "";

			for(int i = 0;i< chattingDatas.getDataList().size();i++){
				Message message = chattingDatas.getDataList().get(i);
				if(!message.isReceive()){
					if(!message.getSenderId().equals(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid())&&(!fingerPrintsFromFriend.equals(""))){
						fingerPrintsFromFriend = fingerPrintsFromFriend+"&"+chattingDatas.getDataList().get(i).getFingerPrintOfProtocal();
					}else if(!message.getSenderId().equals(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid())){
						fingerPrintsFromFriend = fingerPrintsFromFriend+chattingDatas.getDataList().get(i).getFingerPrintOfProtocal();

					}else if(!fingerPrintsFromMe.equals("")){

						fingerPrintsFromMe = fingerPrintsFromMe+"&"+chattingDatas.getDataList().get(i).getFingerPrintOfProtocal();
					}else {
						fingerPrintsFromMe = fingerPrintsFromMe+chattingDatas.getDataList().get(i).getFingerPrintOfProtocal();
					}
				}
			}
			if (!fingerPrintsFromFriend.equals("")){
				SecretMessageHelper.sendReadMessage(this,friendUIDForInit,"已送达",fingerPrintsFromFriend,60);
			}
			if (!fingerPrintsFromMe.equals("")){
				SecretMessageHelper.sendReadMessage(this,friendUIDForInit,"已送达",fingerPrintsFromMe,65);
			}
		}
	}
	private void deInitToFriend(String friendUid)
	{
		// Fetches the friend's list again from the provider and detaches this screen's observer
		// from it. The uid is passed in because the static field may name another friend.
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this,friendUid);
		// 从观察者队列中删除
		if(this.chattingDatas != null && this.chattingDatasObserver != null)
			this.chattingDatas.removeObserver(this.chattingDatasObserver);
	}

	// 将好友发来的未读消息标记为已读并发送已读状态
	private void updateReadList(){
		// For each message from the friend with a negative read time, sets the read time to now,
		// stores it in ChatHistoryTable (opening and closing the table per message), and adds the
		// fingerprint to an "&"-joined string. One read notice then covers all of them, for
		// example "x&y", and the adapter is rebound on the UI thread.
		if(chattingDatas.getDataList().size()!=0){
			String fingerPrints = "";
			for(int i = 0;i< chattingDatas.getDataList().size();i++){
				Message message = chattingDatas.getDataList().get(i);
				if (message.getReadTime()<0 && !message.getSenderId().equals(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid())){
					chattingDatas.getDataList().get(i).setReadTime(System.currentTimeMillis());
					fingerPrints = fingerPrints+(fingerPrints.equals("")?"":"&") + chattingDatas.getDataList().get(i).getFingerPrintOfProtocal();
					ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(this);
					chatHistoryTable.open();
					chatHistoryTable.updateReadTime(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid(),chattingDatas.getDataList().get(i).getReadTime(),chattingDatas.getDataList().get(i).getFingerPrintOfProtocal());
					chatHistoryTable.close();
				}
			}
			if(!fingerPrints.equals("")){
				sendReadMessageImpl("已读消息ID",fingerPrints);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listAdapter.setListData(chattingDatas.getDataList());
					listAdapter.notifyDataSetChanged();

				}
			});

		}
	}
	
	// 按好友当前的在线状态刷新界面
	private void refreshLiveStatusUIAuto()
	{
		// A friend no longer in the roster is shown as offline.
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(FriendChattingActivity.friendUIDForInit);
		if(friendInfo != null)
		{
			refreshLiveStatusUI(friendInfo.isOnline());
		}
		else
		{
			refreshLiveStatusUI(false);
		}
	}

	private void refreshLiveStatusUI(boolean isOnline)
	{
		if(isOnline)
		{
			this.viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
		}
		else
		{
			this.viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
		}
	}

	@Override
	protected void refreshToView(Object data) {

	}
	/**
	 * Dispatches on the request codes the child screens were started with. 1001 and 1002 go to the
	 * image wrapper, 1004 sends only the first chosen file, 1005 sends the recorded short video,
	 * 1010 confirms and sends a contact card, and 1012 sends a location. A null intent for 1004 or
	 * 1005 is only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if((requestCode == 1001 || requestCode==1002)){
			menuWindowForSendPic.onParantActivityResult(requestCode,resultCode,data);
		}
		// 礼物
		else if(requestCode == 1003){
			if(this.giftsToolsPopupWindow != null)
     			this.giftsToolsPopupWindow.forParentAvtivityResult();
     	}
		// 选择要发送的文件
		else if(requestCode == 1004)
		{
			if(data != null)
			{
				List<String> paths = data.getStringArrayListExtra("paths");
				if(paths != null && paths.size() > 0)
					new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, FriendChattingActivity.friendUIDForInit, null, paths.get(0), isSecret).doSend();
			}
			else
			{
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}
		}
		// 短视频录制完成
		else if(requestCode == 1005)
		{
			if(data != null)
			{
				String videoPath = data.getStringExtra("path");
				long duration = data.getLongExtra("duration", 0);
				boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + duration + "ms)，存放路径为：" + videoPath);
				new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, FriendChattingActivity.friendUIDForInit, null, videoPath, duration, reachedMaxRecordTime, isSecret).doSend();
			}
			else
			{
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
			}
		}
		// 选择要分享名片的用户
		else if(requestCode == 1010)
		{
			if(data != null)
			{
				// Sharing stops silently if the chat partner is no longer in the roster.
				final RosterElementEntity toFriendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(FriendChattingActivity.friendUIDForInit);
				if(toFriendInfo == null)
					return;
				
				final ContactMeta selectedContactUser = (ContactMeta)data.getSerializableExtra("selected_user");
				final String user_uid = toFriendInfo.getUser_uid();
				final String toId = user_uid;
				new UserChooseResultConfirm(FriendChattingActivity.this, toFriendInfo.getNickname(), user_uid, selectedContactUser)
				{
					@Override
					protected void loadHeadIcon(ImageView headIcon)
					{
						new ShowUserAvatar(FriendChattingActivity.this, toId, headIcon, true, 90, 90).showCahedAvatar();
					}
					@Override
					protected void doClickOK(final String toSayContent)
					{
						// 名片发出后再发送附言
						Observer o = new Observer()
						{
							@Override
							public void update(Observable observable, Object data)
							{
						        // 要发送的文本消息不为空，则顺序发送它
						        if(!CommonUtils.isStringEmpty(toSayContent, true))
						        	MessageHelper.sendPlainTextMessageAsync(FriendChattingActivity.this, FriendChattingActivity.friendUIDForInit, toSayContent, null);
							}
						};
						// Sends the contact card first; its completion observer sends the optional
						// note only afterwards.
						MessageHelper.sendContactMessageAsync(FriendChattingActivity.this, FriendChattingActivity.friendUIDForInit, selectedContactUser, o);
					}
					@Override
					protected void afterClickOK(EditText toSayEditText)
					{
						// 关闭键盘
						ToolKits.hideInputMethod(FriendChattingActivity.this, toSayEditText);
						// 滚动到底部
						listAdapter.showLastItem();
					}
					@Override
					protected void doClickCancel(EditText toSayEditText)
					{
						// 关闭键盘
						ToolKits.hideInputMethod(FriendChattingActivity.this, toSayEditText);
					}
				};
			}
		}
		// 选择要发送的位置
		else if(requestCode == 1012 && data != null)
        {
			// The location is sent only while the friend is still in the roster; a null location
			// shows a prompt instead.
			if(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(FriendChattingActivity.friendUIDForInit) == null)
				return;
			
        	final LocationMeta selectedLocation = (LocationMeta)data.getSerializableExtra("selected_location");
			if(selectedLocation != null)
            {
				Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> "+ selectedLocation.getLocationTitle()+" ,"+selectedLocation.getLocationContent()
						+" ,经度："+selectedLocation.getLongitude()+"，纬度："+selectedLocation.getLatitude()
						+", 图片："+selectedLocation.getPrewviewImgFileName());
				MessageHelper.sendLocationMessageAsync(this, FriendChattingActivity.friendUIDForInit, selectedLocation, null);
            }
			else
			{
				WidgetUtils.showWithDialog(this, $$(R.string.general_prompt)
						, $$(R.string.get_location_is_null));
			}
        }
	}


	/**
	 * 聊天消息列表的适配器.
	 */
	private class FriendChattingListAdapter extends AbstractChattingListAdapter
	{
		/**
		 * Message bound by the most recent getView call.
		 */
		Message entity;

		public FriendChattingListAdapter(Activity context, ListView listView, String converId)
		{
			super(context, listView, converId, true);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas()
		{
			// The adapter always reads the activity's current list, so it sees the replacement of
			// chattingDatas made in initToFriend.
			return FriendChattingActivity.this.chattingDatas;
		}
		
		@Override
		protected Bitmap getLocalAvatarBitmap() {
			return FriendChattingActivity.this.avatarGetWrapper.getLocalAvatarBitmap();
		}
		
		@Override
		protected Bitmap getFriendAvatarBitmap() {
			return FriendChattingActivity.this.avatarGetWrapper.getFriendAvatarBitmap();
		}
		
		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean isImage, String filePath, String fingerPrint) {
			// Acts only when isImage is true. Type 1 is sent as an image and type 2 as voice.
			if(isImage) {
				if(msgType == 1) {
					MessageHelper.sendImageMessageAsync((Activity)this.context, FriendChattingActivity.friendUIDForInit, filePath, fingerPrint, null);
					Log.e(TAG, "图片上传: "+filePath);
				} else if(msgType == 2) {
					MessageHelper.sendVoiceMessageAsync((Activity)this.context, FriendChattingActivity.friendUIDForInit, filePath, fingerPrint, null);
					Log.e(TAG, "语音上传: "+filePath);
				}
			}
		}
		
		// 滚动到底部时清空未读气球
		@Override
		protected void onScrollToBottom()
		{
			if(unreadMessageBallonWrapper != null)
				unreadMessageBallonWrapper.resetUnreadCount();
		}

        @Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
    		// The base adapter builds the row first, and this override then sets the timestamp.
    		// For the type codes in the first group it also hides the countdown view; for the
    		// second group only the timestamp is set; other types keep what the base adapter did.
    		View convertView2 = super.getView(position, convertView, parent);

            entity = (Message) (getChattingDatas().get(position));

    		// 根据不同的消息类型进行顶部时间戳的显示控制
    		switch(entity.getMsgType()) {
                case 0:
                case 1:
                case 2:
                case 10:
                case 66:
                case 68:
                case 77:
                case 78:
                {
                    viewHolder.mvUserReadTime.setText(entity.getDateHuman());
                    viewHolder.mvUserReadTime.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
                    viewHolder.mCvCountdownView.setVisibility(View.GONE);
                }
    			break;
                case 5:
                case 6:
                case 7:
    			{
                    viewHolder.mvUserReadTime.setText(entity.getDateHuman());
                    viewHolder.mvUserReadTime.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
    			}
    			break;
    		}
    		
    		return convertView2;
		}
		
		@Override
		protected void reSendImpl(Message to_resendEntity) {
			// Sends the message again as a new one, then removes the failed entry through delmsg.
			// delmsg also notifies the friend if isDleFriend is still true from an earlier delete.
			ReSendHelper.reSend((Activity)this.context, to_resendEntity, friendUID);
			ArrayList<Message>  data  = new ArrayList<>();
			data.add(to_resendEntity);
			delmsg(data);
		}
	}

	private class VideoDownloadAsyncTask extends HttpFileDownloadHelper.DownloadAsyncRoot
	{
		/**
		 * Downloads fileURL into saveDir. Success shows a toast naming the directory; failure is
		 * only logged.
		 */
		public VideoDownloadAsyncTask(Context ctx, String fileURL, String saveDir)
		{
			super(ctx, fileURL, saveDir);
		}

		@Override
		protected void onPreExecute()
		{
			Log.d(TAG, "【查看视频界面】马上开始从网络加载视频" + this.fileURL + "。。。。");
		}

		@Override
		protected void onPostExecute_onSucess(String fileName)
		{
			Log.i(TAG, "【查看视频界面】从网络加载视频" + fileName + "成功完成！【OK】");
			Toast.makeText(FriendChattingActivity.this,getString(R.string.video_saved_to)+this.saveDir,Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		@Override
		protected void onPostExecute_onException(Exception e)
		{
			Log.w(TAG, "【查看视频界面】从网络加载视频" + this.fileURL + "发生了异常，原因：" + e.getMessage(), e);
		}
	}

	/**
	 * 下载文件
	 * @param resName
	 * @param resUrl
	 * @param resType
	 */
	public void downFile(String resName,String resUrl,String resType) {
		// Downloads into a folder named "1video" under the external storage root, saving the file
		// as resName followed by resType; the callbacks do nothing.
		DownloadUtil.get().download(resUrl, Environment.getExternalStorageDirectory().getAbsolutePath() +  "/1" + "video", resName + resType, new DownloadUtil.OnDownloadListener() {
			@Override
			public void onDownloadSuccess(File file) {
			}

			@Override
			public void onDownloading(int progress) {
			}

			@Override
			public void onDownloadFailed(Exception e) {
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// 记录按下位置，用于弹出菜单的显示坐标
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded before dispatch so that long-press menus can be placed at the finger.
			floatMenuShowPoint.x = (int) ev.getRawX();
			floatMenuShowPoint.y = (int) ev.getRawY();
		}

		// Exceptions thrown during dispatch are logged, and the event is reported as not consumed.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return false;
	}

	/**
	 * 发送已读状态.
	 */
    public void sendReadMessageImpl(String msgContent,String fingerPrints) {
        // Skipped when the "chat_read" preference is true; otherwise the notice goes to the
        // friend's roster uid.
        Log.e(TAG, "read已读: ---发送状态码52---" + msgContent+"---ID--"+fingerPrints );
        RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
                .getFriendInfoByUid(FriendChattingActivity.friendUIDForInit);
		if(!PreferencesUtils.getBoolean(this,"chat_read")){
			SecretMessageHelper.sendReadMessage(this,friend.getUser_uid(),msgContent,fingerPrints,52);
		}
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReadingStatus readingStatus) {
        // Status "0" marks the first matching message with a negative read time as received,
        // stores the flag and stops searching. It also sends a read notice when this screen is in
        // front and the friend sent that message. Status "1" answers with a read feedback for the
        // given id. In either case the adapter is rebound afterwards.
        if (readingStatus.getReadStatus().equals("0")) {
            for (int j = 0; j < chattingDatas.getDataList().size(); j++) {
                Message message = chattingDatas.getDataList().get(j);
                if ((message.getReadTime()<0)
                        && readingStatus.getMessageID().equals(message.getFingerPrintOfProtocal())) {

                    message.setReceive(true);

                    if (ActivityUtils.isForeground(this)&&chattingDatas.getDataList().get(j).getSenderId().equals(FriendChattingActivity.friendUIDForInit)){
                        sendReadMessageImpl("已读消息ID",message.getFingerPrintOfProtocal());
                    }
                    ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(this);
                    chatHistoryTable.open();
                    chatHistoryTable.updateReceive(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid(),chattingDatas.getDataList().get(j).isReceive(),message.getFingerPrintOfProtocal());
                    chatHistoryTable.close();
                    break;
                }
            }
        }else if (readingStatus.getReadStatus().equals("1")&&chattingDatas.getDataList().size()>0){
			Message mBack_Message = chattingDatas.getDataList().get(0);
			Message mMessage = readingStatus.getMessage();
			Log.e(TAG, "onReceiveMsg: "+mMessage );
			SecretMessageHelper.sendReadMessage(this, friendUIDForInit, "已读反馈", readingStatus.getMessageID(), 64);
		}
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.setListData(chattingDatas.getDataList());
                listAdapter.notifyDataSetChanged();
            }
        });

    }

	private AlertDialog alertDialog;

	public Context getContext() {
		return this;
	}

	@Override
	protected DataFromServer queryData(String... aParams) {
		return null;
	}

	public String getRealTimes(){
		// The cast assumes the wrapper is the RealTimeVoiceWrapper created in initViews.
		return ((RealTimeVoiceWrapper)realTimeVoiceWrapper).getTimes();
	}

	public void setVideoText() {
		// Swaps between the text field and the hold-to-talk button. The toggle icon shows the
		// input mode the user can switch to.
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

	protected void checkVoice() {
		// Sets the toggle icon to match whichever input is currently showing.
		if (mBtnVoice.isShown()) {
			btnSendVoice.setBackgroundResource(R.drawable.icon_softkeyboard_nomal);
        }else{
			btnSendVoice.setBackgroundResource(R.drawable.chat_realvoice_btn);
        }
    }

    public static String getFriendUIDForInit() {
        // Returns the uid of the friend whose chat screen was most recently created or resumed.
        return friendUIDForInit;
    }

	//截屏监听：截屏时通知对方
	private void startScreenShotListen() {
		// Registers the screenshot listener once per resume; each screenshot sends the friend a
		// text notice.
		if (!isHasScreenShotListener) {
			if (screenShotListenManager != null) {
				screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
					@Override
					public void onShot(String imagePath) {
						Protocal.genFingerPrint();
						MessageHelper.sendScreenshotTextMessageAsync(FriendChattingActivity.this, friendUIDForInit, "The other party took a screenshot", null);

					}
				});
				screenShotListenManager.startListen();
				isHasScreenShotListener = true;
			}
		}
	}
	//关闭截屏监听
	private void stopScreenShotListen() {
		// Stops only a listener that was started, which lets the next resume start it again.
		if (isHasScreenShotListener) {
			if (screenShotListenManager != null) {
				screenShotListenManager.stopListen();
				isHasScreenShotListener = false;
			}
		}
	}

	/**
	 * 切换键盘
	 *
	 * @param show
	 */
	private void toggleKeyBoard(boolean show) {
		// The tag records whether this code last showed the keyboard (1) or hid it (null).
		if (show) {
			inputManager.showSoftInput(txtMsg, 0);
			txtMsg.setTag(1);
		} else {
			inputManager.hideSoftInputFromWindow(txtMsg
					.getWindowToken(), 0);
			txtMsg.setTag(null);
		}
	}

	/**
	 * 设置表情列表是否可见
	 *
	 * @param show
	 */
	private void toggleEmotionList(boolean show) {
		rl_chat_emoji.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 初始化表情列表
	 */
	private void initEmoji() {
		// Looks up drawables by the names ee_01 to ee_35, zero-padding 1 to 9 (i = 7 gives
		// "ee_07", i = 12 gives "ee_12"). getIdentifier returns 0 for a name that has no drawable.
		for (int i = 1; i <= emojiNum; i++) {
			int id = 0;
			if (i < 10) {
				id = getResources().getIdentifier("ee_0" + i, "drawable", getPackageName());
			} else {
				id = getResources().getIdentifier("ee_" + i, "drawable", getPackageName());
			}
			mEmojiList.add(id);
		}
		// 设置Adapter
		emojiAdapter = new EmojiAdapter(this, mEmojiList);
		gvEmotions.setAdapter(emojiAdapter);

		gvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// 点击最后一项时不插入表情
				if (i + 1 == emojiNum) {
					return;
				}
				String key = "ee_" + (i + 1);
				if((i+1)<10){
					key = "ee_0"+(i+1);
				}
				Resources res = getResources();
				Bitmap bmp = BitmapFactory.decodeResource(res, mEmojiList.get(i % mEmojiList.size()));

				ImageSpan imageSpan = new ImageSpan(FriendChattingActivity.this, bmp);
				SpannableString spannableString = new SpannableString(key);
				spannableString.setSpan(imageSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 将表情插入到输入框光标处
				txtMsg.getText().insert(txtMsg.getSelectionStart(), spannableString);
			}
		});
	}

	private void delEmoji() {
        // Deletes backwards. If the last five characters equal a key of MyApplication.mEmojiMap,
        // all five are removed; otherwise one character is removed. Example with the key "ee_03":
        // "hiee_03" becomes "hi" and "hello" becomes "hell"; a shorter non-empty text loses one
        // character. The result is re-rendered with emoji spans, and the cursor moves to the end.
        String text = txtMsg.getText().toString();
        if (text.length() >= 5) {
          	String emoji = text.substring(text.length() - 5, text.length());
        	for (Map.Entry<String,String> entry : MyApplication.mEmojiMap.entrySet()){
                String mapKey = entry.getKey();
                String mapValue = entry.getValue();
                if (emoji.equals(mapKey)){
                    text = text.substring(0, (text.length() - 5));
                    emoji = "";
                }
            }
            if (!TextUtils.isEmpty(emoji)){
                text = text.substring(0, text.length() - 1);
            }
        } else if (!TextUtils.isEmpty(text)) {
            text = text.substring(0, text.length() - 1);
        }
        SpannableString spannableString = EmojiUtil.getExpressionString(this, text, "ee_[0-9]{2}|ee_[0-7]");
        txtMsg.setText(spannableString);
        txtMsg.setSelection(spannableString.length());
    }

	private void showDeletDialog(final int i){

		// The radio button's listener does nothing. Confirming with save deletes for both sides:
		// the checked rows in multi-select mode, row i otherwise.
		View alert_view = getLayoutInflater().inflate(R.layout.chat_delet_dialog,(LinearLayout)findViewById(R.id.data_dele_LL));
		RadioButton rb_one_hour = (RadioButton) alert_view.findViewById(R.id.rb_one_hour);
		rb_one_hour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		alertDialog = new AlertDialog.Builder(this).setView(alert_view).
				setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isDleFriend = true;
						if(!isChek) {
							ArrayList<Message> mMessage = new ArrayList<>();
							mMessage.add(chattingDatas.get(i));
							delmsg(mMessage);
						}else {
							delmsg(getCheckItem());
						}
					}

				}).

				setNegativeButton($$(R.string.general_cancel), null).

				show();
	}

}
