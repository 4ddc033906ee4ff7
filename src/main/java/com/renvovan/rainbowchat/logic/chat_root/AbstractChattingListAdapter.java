/*
 * Binds chat messages from a subclass-supplied observable list to recycled ListView rows. For each
 * message it picks a row layout by message type and direction, then fills in send status, the read
 * mark, voice play and download state, upload handling and the multi-select checkbox. getView
 * builds a ChattingListViewHolder once for each new row and rebinds it when the row is reused. The
 * message and holder bound last stay in the entity and viewHolder fields, and read() and
 * showTextViewSize() work on those fields. Three click listener classes kept in the holder store a
 * row position, set on every bind, and look the message up again with getItem when clicked. A
 * VoicePlayerWrapper subclass keeps the playing message in this adapter, and a scroll listener
 * records whether the bottom row is visible so selectionLastLine can auto-scroll.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.IntentFactory;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.NewMsgType;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * 聊天信息显示的列表Adapter.
 * 此类Adapter可用于<b>文本、图片、语音、大文件、短视频、礼物、小视频</b>信息的显示.
 */
public abstract class AbstractChattingListAdapter extends AListAdapter2<Message>
{
	/** 调试用的Log tag。*/
	private static final String TAG = AbstractChattingListAdapter.class.getSimpleName();
	/** 列表显示时聊天记录时，列表视图对象。*/
	protected ListView theListView = null;
	/** 变量标识可以列表是否正显示在最后一条记录。*/ 
	private boolean lastItemVisible = true;
	/** 当前聊天界面的好友user_uid。*/
	protected String friendUID = null;
	
	/** 列表中图片的异步加载器 */
	protected AsyncBitmapLoader asyncLoader = null;
	/** 列表中语音的播放器 */
	public VoicePlayerWrapper voicePlayerWrapper = null;
	/**
	 * 正在播放的语音消息实体(用于在不暂停语音播放的情况下在之后仍能正确获取当前播放的语音消息数据对象).
	 */
	private Message _currentVoicePlayingCME = null;

	/**
	 * Local user's uid, read once in the constructor; read() compares each message's sender id
	 * against it to decide whether the read mark may show.
	 */
	private String myId = null;

	/**
	 * Copied into every ContentOnClickListener, which passes it on to the image download URL
	 * builder and to voice playback.
	 */
	private boolean needDump = true;

    /**
     * 是否显示多选框
     */
    private boolean isShowMultipleCheckBox = false;
	
	/**
	 * 构造方法.
	 * 
	 * @param context 上下文
	 * @param theListView 列表视图对象
	 * @param friendUID 当前聊天界面的好友user_uid
	 */
	public AbstractChattingListAdapter(final Activity context, ListView theListView, final String friendUID , boolean needDump)
	{
		super(context, -1);
		// The local user info is dereferenced here, so the IM client manager must already hold it
		// when the adapter is constructed.
		myId = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid();
		this.theListView = theListView;
		this.friendUID = friendUID;
		this.needDump = needDump;
		// 构造异步任务加载器
		this.asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(context));
		
		// 构造语音播放器
		this.voicePlayerWrapper = new VoicePlayerWrapper(context, this) {
			@Override
			protected Message getCurrentVoicePlayingCME() {
				// The wrapper reads and writes the playing message only through these two
				// overrides, so the play state lives in this adapter rather than in a row and
				// survives view recycling.
				return AbstractChattingListAdapter.this._currentVoicePlayingCME;
			}
			@Override
			protected void setCurrentVoicePlayingCME(Message entity) {
				AbstractChattingListAdapter.this._currentVoicePlayingCME = entity;
			}
		};

		//////////////////////////////////////////////////////////////////// 列表滚动监听实现 start
		if(this.theListView != null)
		{
			// 给列表添加上划下滑时的滚动监听
			this.theListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				// The bottom counts as reached when first visible index plus visible count equals
				// the total. For example, first 12, visible 8, total 20 gives 20 == 20, so
				// lastItemVisible becomes true and onScrollToBottom runs. This check repeats on
				// every scroll callback, so onScrollToBottom can run many times while the list
				// rests at the bottom.
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// 最后一条记录可见时
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// 判断滚动到底部
						AbstractChattingListAdapter.this.setLastItemVisible(true);
						// 滚动到底部的效果处理
						onScrollToBottom();
					}else{
						// 未滚动到底部
						AbstractChattingListAdapter.this.setLastItemVisible(false);
					}
				}
			});
		}
		//////////////////////////////////////////////////////////////////// 列表滚动监听实现 end
	}
	
	/**
	 * 聊天UI滚动到列表的最底部时要执行的动作（即列表UI滚动到了列表的最底部时要干的事情）。
	 * 子类复写此方法可实现聊天UI中列表滚动到最底部时的具体逻辑.
	 */
	protected void onScrollToBottom() {
	}
	
	/**
	 * Starts as true, so a list that has not scrolled yet is treated as showing its last row and
	 * selectionLastLine will scroll it.
	 */
	public boolean isLastItemVisible()
	{
		return lastItemVisible;
	}

	private void setLastItemVisible(boolean lastItemVisible)
	{
		this.lastItemVisible = lastItemVisible;
	}
	
	/**
	 * ListView requires this value to lie between 0 and getViewTypeCount()-1, so both values come
	 * from the same type manager. Keying by type and direction means a recycled convertView always
	 * has the layout for the same type and side.
	 */
	@Override
	public int getItemViewType(int position) {
		Message cme = getChattingDatas().get(position);
		return ChattingListItemTypeManager.getInstance().getItemViewType(
				cme.getMsgType(), cme.isOutgoing());
	}
	
	@Override
	public int getViewTypeCount() {
		return ChattingListItemTypeManager.getInstance().getViewTypeCount();
	}

	/**
	 * Hands the superclass the list held by getChattingDatas(), the same collection that getView
	 * reads by position.
	 */
	@Override
	protected ArrayList<Message> createListData() {
		return getChattingDatas().getDataList();
	}
	
	/**
	 * @return
	 */
	protected abstract ArrayListObservable<Message> getChattingDatas();

	/**
	 * Runs in two phases. First it creates the row view and holder or reuses them from the tag.
	 * Then it binds the current message's data into the holder.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		// entity and viewHolder are fields, not locals. After getView returns they point at the
		// row just bound, which read() and showTextViewSize() rely on.
		entity = getChattingDatas().get(position);
		int msgType = entity.getMsgType();
		boolean outgoing = entity.isOutgoing();
		View itemView;
		if (convertView == null)
		{
			itemView = AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, msgType, outgoing);
			// When the Ext helper cannot inflate a layout for this type and direction, no row is
			// built and null is returned.
			if (itemView == null)
				return null;

			// Rows of type 90 get only the send-time and content views and no click listeners, so
			// the bind phase below touches nothing else for them.
			if (msgType == 90)
			{
				viewHolder = new ChattingListViewHolder();
				viewHolder.mvSendTime_v2020 = (TextView) itemView.findViewById(R.id.mv_sendtime2020);
				viewHolder.mvContent = itemView.findViewById(R.id.mv_chatcontent);
			}
			else if (msgType == 9)
			{
				// Type 9 rows get the same two views; the time starts hidden here and is made
				// visible again in the bind phase.
				viewHolder = new ChattingListViewHolder();
				viewHolder.mvSendTime_v2020 = (TextView) itemView.findViewById(R.id.mv_sendtime2020);
				viewHolder.mvContent = itemView.findViewById(R.id.mv_chatcontent);
				viewHolder.mvSendTime_v2020.setVisibility(View.GONE);
			}
			else
			{
				viewHolder = new ChattingListViewHolder();
				// Records the message type in the holder.
				viewHolder.isComMsg = msgType;
				viewHolder.mvSendTime_v2020 = (TextView) itemView.findViewById(R.id.mv_sendtime2020);
				viewHolder.mvContentMainLayout = (ViewGroup) itemView.findViewById(R.id.mv_chatcontent_main_layout);
				viewHolder.mvContent = itemView.findViewById(R.id.mv_chatcontent);
				viewHolder.mvChatSendFaild = (ImageView) itemView.findViewById(R.id.mv_chat_send_faild);
				viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
				viewHolder.mvUserHead = (ImageView) itemView.findViewById(R.id.mv_userhead);
				viewHolder.mvUserName = (TextView) itemView.findViewById(R.id.mv_username);
				try {
					// The bind phase calls setChecked and setVisibility on this checkbox, so every
					// layout reaching this branch needs a CheckBox with this id.
					viewHolder.mMultipleCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Types 5, 7, 6 and 10 go to the else branch, which always looks up the quote,
				// countdown and read-time views. Every other type is handled case by case below.
				if (msgType != 5 && msgType != 7 && msgType != 6 && msgType != 10)
				{
					if (msgType == 0)
					{
						// 转发（引用）的消息要显示被引用消息的内容
						if (entity.getRelayID() != null && entity.getRelayID().length() > 0)
						{
							// The quoted message is fetched from local chat history on the UI
							// thread, keyed by the local uid and the relay id. When it is not
							// found, the quote text is set to null, which leaves it empty.
							Message relayMessage = ChatHistoryTable.getInstance(MyApplication.getContext())
									.queryMessage(MyApplication.getInstance(MyApplication.getContext())
									.getIMClientManager().getLocalUserInfo().getUser_uid(), entity.getRelayID());
							viewHolder.relay_name = (TextView) itemView.findViewById(R.id.relay_name);
							viewHolder.relay_name.setText(entity.getSenderDisplayName());
							// The sender name is written into relay_name but the view is hidden,
							// so only the quoted text shows.
							viewHolder.relay_name.setVisibility(View.GONE);
							viewHolder.relay_content = (TextView) itemView.findViewById(R.id.relay_content);
							viewHolder.relay_content.setText(relayMessage != null ? relayMessage.getText() : null);
							notifyDataSetChanged();
						}
						// Text rows also get the countdown and read-time views. read() runs on the
						// holder just built, and showTextViewSize applies the font size
						// preference, which happens only when a type 0 row is created.
						viewHolder.mCvCountdownView = (CountdownView) itemView.findViewById(R.id.cv_countdownView);
						viewHolder.mvUserReadTime = (TextView) itemView.findViewById(R.id.mv_readTime_tv);
						viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
						viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
						read(entity);
						showTextViewSize();
					}
					else if (msgType == 6)
					{
						viewHolder.mvUserReadTime = (TextView) itemView.findViewById(R.id.mv_readTime_tv);
						viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
						viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
						read(entity);
					}
					else if (msgType == 1)
					{
						// Type 1 and type 2 rows get the same views: the read time is made
						// visible, the countdown is looked up, and read() sets the mark.
						viewHolder.mvUserReadTime = (TextView) itemView.findViewById(R.id.mv_readTime_tv);
						viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
						viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
						read(entity);
						viewHolder.mCvCountdownView = (CountdownView) itemView.findViewById(R.id.cv_countdownView);
					}
					else if (msgType == 2)
					{
						viewHolder.mvUserReadTime = (TextView) itemView.findViewById(R.id.mv_readTime_tv);
						viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
						viewHolder.mCvCountdownView = (CountdownView) itemView.findViewById(R.id.cv_countdownView);
						viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
						read(entity);
					}
					else if (msgType == 66 || msgType == 68)
					{
						// 语音通话记录
						viewHolder.mvUserReadTime = (TextView) itemView.findViewById(R.id.mv_readTime_tv);
						viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
						viewHolder.mCvCountdownView = (CountdownView) itemView.findViewById(R.id.cv_countdownView);
						// Type 68 shows one call icon and type 66 the other, drawn left of the
						// content with 10px padding. The content view must be a TextView for these
						// casts.
						Drawable drawable = msgType == 68
								? context.getResources().getDrawable(R.mipmap.icon_chatin_tels)
								: context.getResources().getDrawable(R.mipmap.icon_chat_untels);
						((TextView) viewHolder.mvContent).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						((TextView) viewHolder.mvContent).setCompoundDrawablePadding(10);
						viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
						read(entity);
						// Set after read(), so call-record rows end with the read mark hidden
						// whatever read() decided.
						viewHolder.mvFriendIsRead.setVisibility(View.GONE);
					}
					else if (msgType == 77 || msgType == 78)
					{
						// 视频通话记录
						viewHolder.mvUserReadTime = (TextView) itemView.findViewById(R.id.mv_readTime_tv);
						viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
						viewHolder.mvFriendIsRead.setVisibility(View.GONE);
						viewHolder.mCvCountdownView = (CountdownView) itemView.findViewById(R.id.cv_countdownView);
						// Type 78 uses one video icon and type 77 the other. Unlike the voice-call
						// branch, read() is not called here.
						Drawable drawable = msgType == 78
								? context.getResources().getDrawable(R.mipmap.icon_chat_videos)
								: context.getResources().getDrawable(R.mipmap.icon_chat_unvideos);
						((TextView) viewHolder.mvContent).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						((TextView) viewHolder.mvContent).setCompoundDrawablePadding(10);
						viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
						viewHolder.mvFriendIsRead.setVisibility(View.GONE);
					}
				}
				else
				{
					// 转发（引用）的消息要显示被引用消息的内容
					if (entity.getRelayID() != null && entity.getRelayID().length() > 0)
					{
						// Same quote lookup as in the text branch, done for the four types that
						// reach this else branch.
						Message relayMessage = ChatHistoryTable.getInstance(MyApplication.getContext())
								.queryMessage(MyApplication.getInstance(MyApplication.getContext())
								.getIMClientManager().getLocalUserInfo().getUser_uid(), entity.getRelayID());
						viewHolder.relay_name = (TextView) itemView.findViewById(R.id.relay_name);
						viewHolder.relay_name.setText(entity.getSenderDisplayName());
						viewHolder.relay_name.setVisibility(View.GONE);
						viewHolder.relay_content = (TextView) itemView.findViewById(R.id.relay_content);
						viewHolder.relay_content.setText(relayMessage != null ? relayMessage.getText() : null);
						notifyDataSetChanged();
					}
					// These rows get countdown, read-time and read-mark views, with read() applied
					// once at creation.
					viewHolder.mCvCountdownView = (CountdownView) itemView.findViewById(R.id.cv_countdownView);
					viewHolder.mvUserReadTime = (TextView) itemView.findViewById(R.id.mv_readTime_tv);
					viewHolder.mvFriendIsRead = (ImageView) itemView.findViewById(R.id.mv_isread_tv);
					viewHolder.mvUserReadTime.setVisibility(View.VISIBLE);
					read(entity);
				}

				// Secondary views for sending state, voice, gift, file, short video, contact,
				// location and progress. Layouts that lack an id leave its field null, and the Ext
				// helpers receive the whole holder.
				viewHolder.evSendstatusSencondaryLayout = itemView.findViewById(R.id.ev_sendstatus_sencondary_ll);
				viewHolder.evSendstatusSencondaryHintView = (TextView) itemView.findViewById(R.id.ev_sendstatus_sencondary_viewHint);
				viewHolder.evContent_playStatus = (ImageView) itemView.findViewById(R.id.ev_chatcontent_playStatus_for_voice);
				viewHolder.evGiftRotateEfectView = (ImageView) itemView.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
				viewHolder.evDialogueForGiftView = (TextView) itemView.findViewById(R.id.ev_chatcontent_dialogue_4getgift);
				viewHolder.evPriceForSendView = (TextView) itemView.findViewById(R.id.ev_chatcontent_price_4sendgift);
				viewHolder.ev_chatcontent_fileicon_forFile = (ImageView) itemView.findViewById(R.id.ev_chatcontent_fileicon_forFile);
				viewHolder.ev_chatcontent_filesize_forFile = (TextView) itemView.findViewById(R.id.ev_chatcontent_filesize_forFile);
				viewHolder.ev_chatcontent_previewimg_forShorVideo = (ImageView) itemView.findViewById(R.id.ev_chatcontent_previewimg_forShortVideo);
				viewHolder.ev_chatcontent_headicon_forContact = (ImageView) itemView.findViewById(R.id.ev_chatcontent_headicon_forContact);
				viewHolder.ev_chatcontent_desc_forContact = (TextView) itemView.findViewById(R.id.ev_chatcontent_desc_forContact);
				viewHolder.ev_chatcontent_previewimg_forLocation = (ImageView) itemView.findViewById(R.id.ev_chatcontent_previewimg_forLocation);
				viewHolder.ev_chatcontent_desc_forLocation = (TextView) itemView.findViewById(R.id.ev_chatcontent_desc_forLocation);
				viewHolder.evProgressBar = (ProgressBar) itemView.findViewById(R.id.ev_chatcontent_Progress);

				// Listeners are created once per row and stored in the holder. The bind phase
				// updates their positions, so a reused row reacts for the message it now shows.
				ContentOnClickListener contentListener = new ContentOnClickListener(needDump);
				viewHolder.contentOnClickListener = contentListener;
				HeadIconOnClickListener headIconListener = new HeadIconOnClickListener();
				// The head listener is attached directly, since every layout in this branch is
				// assumed to have mv_userhead.
				viewHolder.mvUserHead.setOnClickListener(headIconListener);
				viewHolder.headIconOnClickListener = headIconListener;
				// Some layouts have no send-failed icon. The listener is created only when the
				// view exists, and the bind phase repeats the same null check before setting its
				// position.
				if (viewHolder.mvChatSendFaild != null)
				{
					SendFailedImageOnClickListener sendFailedListener = new SendFailedImageOnClickListener();
					viewHolder.mvChatSendFaild.setOnClickListener(sendFailedListener);
					viewHolder.sendFialedOnClickListener = sendFailedListener;
				}
			}
			itemView.setTag(viewHolder);
		}
		else
		{
			// A recycled row already holds a holder of the right kind, because getItemViewType
			// keeps types and directions apart.
			viewHolder = (ChattingListViewHolder) convertView.getTag();
			itemView = convertView;
		}

		if (msgType == 90)
		{
			viewHolder.mvSendTime_v2020.setText(entity.getDateHuman());
			// Type 90 rows show their time text only when the message asks for a top time.
			viewHolder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
			((TextView) viewHolder.mvContent).setText(entity.getText());
		}
		else if (msgType == 9)
		{
			((TextView) viewHolder.mvContent).setText(context.getString(R.string.screenshot));
			// The content of a type 9 row is always the fixed screenshot string; the message text
			// is not used.
			viewHolder.mvSendTime_v2020.setText(entity.getDateHuman());
			viewHolder.mvContent.setVisibility(View.VISIBLE);
			viewHolder.mvSendTime_v2020.setVisibility(View.VISIBLE);
		}
		else
		{
			// Ordinary message rows always hide the send-time view.
			viewHolder.mvSendTime_v2020.setVisibility(View.GONE);
			((ContentOnClickListener) viewHolder.contentOnClickListener).setPosition(position);
			((HeadIconOnClickListener) viewHolder.headIconOnClickListener).setPosition(position);
			if (viewHolder.mvChatSendFaild != null)
				((SendFailedImageOnClickListener) viewHolder.sendFialedOnClickListener).setPosition(position);
			// A recycled row shows the quote of the message bound now, not of the one it was
			// built for.
			if (viewHolder.relay_content != null)
			{
				// The database is queried on every bind of a quoting row. An empty relay id clears
				// the quote instead of keeping the text from the row's previous message.
				Message relayMessage = CommonUtils.isStringEmpty(entity.getRelayID()) ? null : ChatHistoryTable.getInstance(MyApplication.getContext())
						.queryMessage(MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo().getUser_uid(), entity.getRelayID());
				viewHolder.relay_content.setText(relayMessage != null ? relayMessage.getText() : null);
			}

			// 自己发出的消息不显示昵称
			if (entity.isOutgoing())
			{
				viewHolder.mvUserName.setVisibility(View.GONE);
			}
			else if (isShowNickName() && !CommonUtils.isStringEmpty(entity.getSenderDisplayName(), true))
			{
				viewHolder.mvUserName.setVisibility(View.VISIBLE);
				viewHolder.mvUserName.setText(entity.getSenderDisplayName());
			}
			else
			{
				viewHolder.mvUserName.setVisibility(View.GONE);
			}

			// Send status is applied before read(entity) at the end of this method. read()
			// rewrites the same read-mark view, so the final look of that mark comes from read().
			setupSendStatusForGetView(entity, viewHolder.mvChatSendFaild, viewHolder.mvFriendIsRead);
			setupPlayStatusForVoiceView(entity, viewHolder.evContent_playStatus);
			setupDownloadStatusForVoiceView(entity, viewHolder.evProgressBar);
			// The Ext helper fills the type-specific content, using asyncLoader for images.
			AbstractChattingListAdapterExt.setChatMessageItemContentValue(context, this, viewHolder, entity.getText(),
					entity.getMsgType(), asyncLoader, entity.isOutgoing());

			// 发出的图片或语音消息的上传处理
			if (outgoing && (entity.getMsgType() == NewMsgType.TYPE_IMAGE || entity.getMsgType() == NewMsgType.TYPE_VOICE))
			{
				// For outgoing image or voice messages, the helper gets an observer that calls
				// sendImageOrVoiceMessageAsyncImpl once the upload reports success.
				AbstractChattingListAdapterExt.processImageOrVoiceMessageOfSentForGetView(context, entity,
						viewHolder.evSendstatusSencondaryLayout, viewHolder.evSendstatusSencondaryHintView,
						createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType()), entity.getMsgType());
			}
			if (outgoing && entity.getMsgType() == NewMsgType.TYPE_FILE)
				AbstractChattingListAdapterExt.processBigFileMessageOfSentForGetView(entity, viewHolder);
			if (outgoing && entity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO)
				AbstractChattingListAdapterExt.processShortVideoMessageOfSentForGetView(entity, viewHolder);
			// 收到的礼物消息播放旋转动画
			if (!outgoing && entity.getMsgType() == NewMsgType.TYPE_GIFT$SEND)
				((AnimationDrawable) viewHolder.evGiftRotateEfectView.getBackground()).start();

			read(entity);

			if (theListView != null)
				viewHolder.mMultipleCheckBox.setChecked(theListView.isItemChecked(theListView.getHeaderViewsCount() + position));
			if (isShowMultipleCheckBox)
				viewHolder.mMultipleCheckBox.setVisibility(View.VISIBLE);
			else
				viewHolder.mMultipleCheckBox.setVisibility(View.GONE);
		}
		return itemView;
	}
	
	/**
	 * 子类实现，真正的开始异步发送各种聊天信息（如图片、语音等）的uri或相关数据，以便能成为一条正确的聊天信息文本内容.
	 * 此回调将在图片信息发送的每个过程都成功时被触发。
	 * 
	 * @param msgType
	 * @param fingerPrint
	 * @param serverFileName
	 */
	protected abstract void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean res_for_send_srcOK, String fingerPrint, String sererFileName);
	
	/**
	 * 重发消息到服务端。
	 * 
	 * @param entity
	 */
	protected abstract void reSendImpl(Message entity);
	
	Message entity ;
	public ChattingListViewHolder viewHolder =null;
	/**
	 * The mark image is "read" when isFriendRead is set or readTime is positive, "unread" when the
	 * message is received, and otherwise the view is hidden. The second check then decides
	 * visibility on its own: visible only for messages whose sender is myId and whose type is not
	 * one of the four real-time voice or video types, hidden for everything else.
	 */
	protected void read(Message cme)
	{
		if (null!=viewHolder&&null != viewHolder.mvFriendIsRead) {
			if (cme.isFriendRead || cme.getReadTime() > 0) {
				viewHolder.mvFriendIsRead.setImageResource(R.drawable.read);
			} else {
				if (cme.isReceive()){
					viewHolder.mvFriendIsRead.setImageResource(R.drawable.unread);
				}else{
					viewHolder.mvFriendIsRead.setVisibility(View.GONE);
				}
			}
			// 只有自己发出的普通消息才显示已读标识（通话记录等除外）
			if (cme.getSenderId().equals(myId)&&cme.getMsgType()!=NewMsgType.TYPE_REAL_VIDEO
					&&cme.getMsgType()!=NewMsgType.TYPE_REAL_VIDEO_SUCCESS
					&&cme.getMsgType()!=NewMsgType.TYPE_REAL_VOICE
					&&cme.getMsgType()!=NewMsgType.TYPE_REAL_VOICE_SUCCESS){
				viewHolder.mvFriendIsRead.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mvFriendIsRead.setVisibility(View.GONE);
			}

		}
	}

    /**
     * 展示多选框
     * */

    public void showCheckBox() {
            // The flag is read in every row's bind phase. The call goes through this class's
            // override, so read() also runs afterwards.
            isShowMultipleCheckBox = true;
            notifyDataSetChanged();
    }

    /**
     * 掩藏多选框
     * */

    public void hidCheckBox(){
        isShowMultipleCheckBox = false;
        notifyDataSetChanged();
    }


    /**
     * 默认设置列表项目选中的状态
     * */

    public void setSelected(int position) {


            // Works on the holder of the row shown at position, if it is on screen and has a
            // checkbox. position goes to isItemChecked unchanged, so it must already include
            // header rows.
            View row = theListView.getChildAt(position - theListView.getFirstVisiblePosition());
            // The child index is the list position minus the first visible position. For example,
            // position 10 with first visible 7 gives child 3, and a row off screen gives null and
            // is skipped.
            if (row != null && row.getTag() instanceof ChattingListViewHolder && ((ChattingListViewHolder) row.getTag()).mMultipleCheckBox != null)
                ((ChattingListViewHolder) row.getTag()).mMultipleCheckBox.setChecked(theListView.isItemChecked(position));

    }

	/**
	 * 给最近一次绘制的消息附上已读标识。
	 * 此方法一般用于最后一条记录时绘制阅读标识用
	 */
	protected void read() {
		// Applies read() to whatever getView bound last, which is the most recently drawn row
		// rather than necessarily the last message in the list.
		if (viewHolder != null && entity != null) {
			read(entity);
		}
	}


	/**
	 * 给界面上的语音播放图标进行播放状态的处理。
	 * 
	 * @param entity 消息数据实体
	 * @param tv_rv_playStatus_icon_forVoice_oldViewObj
	 */
	protected void setupPlayStatusForVoiceView(Message entity, ImageView tv_rv_playStatus_icon_forVoice_oldViewObj){
		// Only voice messages are touched. Outgoing messages use the _r drawables and incoming
		// ones the _l drawables.
		boolean isCurrentEentityMyOutgoing = entity.isOutgoing();
		
		if (entity.getMsgType() == NewMsgType.TYPE_VOICE)
		{
			
			// 正在播放语音图标就开始动画，否则就设置为“当前没有播放状态下”该播放的图标
			if (voicePlayerWrapper.isEntityVoicePlaying(entity)) {
				int id = 0;
				if(isCurrentEentityMyOutgoing){
					// 播放中的初始效果图（第一帧）
					id = R.drawable.chatting_voice_playing_anim_r;
				}
				else{
					// 播放中的初始效果图（第一帧）
					id = R.drawable.chatting_voice_playing_anim_l;
				}
				
				if(id != 0){
					// The playing drawable is an animation list; the cast assumes it, and start()
					// runs it from the first frame.
					tv_rv_playStatus_icon_forVoice_oldViewObj.setImageResource(id);
					((AnimationDrawable)tv_rv_playStatus_icon_forVoice_oldViewObj.getDrawable()).start();
				}
			} else {
				// 默认情况下的播放状态图（同时也是结束动画后要回到的初始状态）
				int id = isCurrentEentityMyOutgoing? 
						R.drawable.chatting_voice_normal_r:R.drawable.chatting_voice_normal_l;
				
				// Resetting to the static drawable stops a reused row from keeping the animation
				// of a message that has finished playing.
				tv_rv_playStatus_icon_forVoice_oldViewObj.setImageResource(id);
			}
		}
	}

	public void showTextViewSize() {
		// The four preference flags are checked in order small, normal, large and extra large, and
		// each true flag overrides the earlier ones. If small and large are both true, the text
		// ends at 17sp; if none are true, the size is left unchanged. The method works on the
		// viewHolder field, so it styles the row bound last.
		boolean _small = PreferencesUtils.getBoolean(context, "arrays__small");
		if(_small) {
			((TextView) viewHolder.mvContent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		}
		boolean _normal = PreferencesUtils.getBoolean(context, "arrays__normal");
		if(_normal) {
			((TextView) viewHolder.mvContent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		boolean _large = PreferencesUtils.getBoolean(context, "arrays__large");
		if(_large) {
			((TextView) viewHolder.mvContent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		boolean _extra_large = PreferencesUtils.getBoolean(context, "arrays__extra_large");
		if(_extra_large) {
			((TextView) viewHolder.mvContent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}

	/**
	 * 
	 * @param entity
	 * @param tv_rv_downloadStatus_progress_forVoice_oldViewObj
	 */
	protected void setupDownloadStatusForVoiceView(Message entity, ProgressBar tv_rv_downloadStatus_progress_forVoice_oldViewObj)
	{
		// 自己发出的语音，不需要进行“语音下载处理”
		if (!entity.isOutgoing())
		{
			if(entity.getMsgType() == NewMsgType.TYPE_VOICE)
			{
				// Status 1 shows the bar with the current progress, and 0, 2 and 3 hide it. Any
				// other value leaves the visibility as it was, which on a reused row means the
				// previous message's state.
				int _currentDownloadStatus = entity.getDownloadStatus().getStatus();
				
				// 如果本地没有此文件而需要下载时要显示下载进度
				if (_currentDownloadStatus == 2 || _currentDownloadStatus == 3)
				{
					tv_rv_downloadStatus_progress_forVoice_oldViewObj.setVisibility(View.GONE);
				}
				else if(_currentDownloadStatus == 0)
				{
					tv_rv_downloadStatus_progress_forVoice_oldViewObj.setVisibility(View.GONE);
				}
				else if(_currentDownloadStatus == 1)
				{
					tv_rv_downloadStatus_progress_forVoice_oldViewObj.setVisibility(View.VISIBLE);
					tv_rv_downloadStatus_progress_forVoice_oldViewObj.setProgress(entity.getDownloadStatus().getProgress());
				}
			}
		}
	}
	
	/**
	 * 语音或图片信息发送前的上传处理逻辑（创建一个上传结果接受观察者）.
	 * 
	 * @param msgType 消息类型
	 * @return
	 */
	protected Observer createObserverForImageOrVoiceUploadProcessOK(final int msgType)
	{
		// The log line runs whenever an observer is built, which happens on every bind of an
		// outgoing image or voice row.
		Log.e(TAG, "update:  图片、语音上传处理成功后要通知的观察者.");
		// 当图片发送处理好（即上传到服务端后）开始执行此Observer来真正发送图片信息哦
		Observer o = new Observer()
		{
			@Override
			public void update(Observable obersavable, Object data)
			{
				// The upload side must pass an Object[] with the fingerprint at index 0 and the
				// server file name at index 1. Any other shape throws a cast or index exception
				// inside update().
				final Object[] _ojs = (Object[])data;
				// 本次上传的源文件指纹码
				String fingerPrint = (String)_ojs[0];
				// 服务器上放置的文件名（含相对路径）
				String sererFileName = (String)_ojs[1];

				Log.e(TAG, "update: 上传图片成功回调");
				// The success flag is always passed as true, since this observer is only run once
				// the upload has succeeded.
				sendImageOrVoiceMessageAsyncImpl(msgType, true, fingerPrint, sererFileName);
			}
		};
		
		return o;
	}
	
	/**
	 * 给界面上指定数据项的图片信息附上“发送状态”信息.
	 * 
	 * @param entity 消息数据实体
	 * @param tv_chat_send_faild_oldViewObj 发送失败时要显示的提示view
	 * @param tv_friendIsRead_oldViewObj 对方是否已读的提示view
	 */
	protected void setupSendStatusForGetView(Message entity
			, ImageView tv_chat_send_faild_oldViewObj
			, ImageView tv_friendIsRead_oldViewObj)
	{
		// 此方法只处理发出的聊天信息时的UI状态显示
		if (entity.isOutgoing())
		{
			// Status 2 hides the read mark and shows the error icon. Status 1 clears the status
			// icon and shows the unread mark. Any other value shows the small loading animation
			// and gives the read mark its default image without changing its visibility.
			int sendStatus = entity.getSendStatus();
			
			// 判断是否发送失败
			if (sendStatus == 2)
			{
				tv_friendIsRead_oldViewObj.setImageResource(R.drawable.read_default);
				tv_friendIsRead_oldViewObj.setVisibility(View.GONE);
				// 显示出错提示图标
				tv_chat_send_faild_oldViewObj.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
				tv_chat_send_faild_oldViewObj.setVisibility(View.VISIBLE);
			}
			else
			{
				// 判断是否已到达服务器
				if (sendStatus == 1)
				{
					// 尚未确认收到，则显示已送达提示
					tv_chat_send_faild_oldViewObj.setImageDrawable(null);
					tv_chat_send_faild_oldViewObj.setVisibility(View.GONE);
					// 显示“对方尚未阅读过该消息”的图标样式
					tv_friendIsRead_oldViewObj.setImageResource(R.drawable.unread);
					tv_friendIsRead_oldViewObj.setVisibility(View.VISIBLE);
	
				}
				else
				{
					//对方是否已阅读
					tv_friendIsRead_oldViewObj.setImageResource(R.drawable.read_default);
					// 默认情况下或成功发送过但服务端还没确认的情况下要显示一个加载动画哦				
					tv_chat_send_faild_oldViewObj.setImageResource(R.drawable.common_loading_small1);
					
					tv_chat_send_faild_oldViewObj.setVisibility(View.VISIBLE);
				}
			}
				
			// Only animation drawables are started, for example the loading image from the last
			// branch; the error icon and a cleared view are left as they are.
			if(tv_chat_send_faild_oldViewObj.getDrawable() != null && tv_chat_send_faild_oldViewObj.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)tv_chat_send_faild_oldViewObj.getDrawable()).start();
		}
	}
	
	/**
	 * 是否需要显示发送方的昵称。
	 * 子类可复写此方法以实现自己的判断逻辑，默认为false（表示不显示）.
	 * 
	 * @return true表示需要显示，否则不显示
	 */
	protected boolean isShowNickName()
	{
		// Returning false keeps every sender name hidden in getView unless a subclass overrides
		// this.
		return false;
	}
	
	/**
	 * 为聊天界面上数据项中的本地用户头像进行头像的构造工作<br>
	 * 本地用户的头像可是固定的资源图片，也可是调用系统摄像头、相册来动态获得。<br>
	 * 不管哪种方案，调用此方法的工作体需要在此方法中按照自己的逻辑构造好本地用户的头像bitmap对象即可(可从业务层获得并缓存)。<br>
	 * 基本的构建流程：<br>
	 * 1 按你的需要确保本地用户头像数据已获得（即头像文件在本地存在）；<br>
	 * 2 使用android的API来创建本地用户的头像Bitmap对象；<br>
	 * 3 返回上一步中构建好的bitmap对象。
	 * 
	 * @return 显示的bitmap对象，比如你可能相对头像进行圆角剪切，那么最终此方法返回的bitmap就为剪切后
	 * 		    的bitmap对象，如果不需要显示头像则为null
	 * @see #getFriendAvatarBitmap()
	 */
	protected Bitmap getLocalAvatarBitmap()
	{
		// A null result makes setupHeadIconForGetView leave the local avatar view unchanged.
		return null;
	}
	
	/**
	 * 为聊天界面上数据项中的好友头像进行头像的构造工作<br>
	 * 好友的头像数据可是固定的资源图片，也可是从网络动态获得。<br>
	 * 不管哪种方案，调用此方法的工作体需要在此方法中按照自己的逻辑构造好好友的头像bitmap对象即可(可从业务层获得并缓存)。<br>
	 * 基本的构建流程：<br>
	 * 1 按你的需要确保好友头像数据已获得（即头像文件在本地存在）；<br>
	 * 2 使用android的API来创建好友的头像Bitmap对象；<br>
	 * 3 返回上一步中构建好的bitmap对象。
	 * 
	 * @return 显示的bitmap对象，比如你可能相对头像进行圆角剪切，那么最终此方法返回的bitmap就为剪切后
	 * 		    的bitmap对象，如果不需要显示头像则为null
	 * @see #getLocalAvatarBitmap()
	 */
	protected Bitmap getFriendAvatarBitmap()
	{
		// A null result makes setupHeadIconForGetView leave the friend avatar view unchanged.
		return null;
	}
	
	/**
	 * 给界面上数据项添加发送者头像信息.
	 * 
	 * @param entity 消息数据实体
	 * @param iv_user_head_oldViewObj 头像显示view
	 */
	protected void setupHeadIconForGetView(Message entity, ImageView iv_user_head_oldViewObj)
	{
		// 自己发出的消息显示本地用户头像
		if (entity.isOutgoing())
		{
			// Outgoing messages take the local avatar and incoming ones the friend avatar; a null
			// bitmap keeps whatever image the view already had.
			Bitmap avatarBitmap = getLocalAvatarBitmap();
			if(avatarBitmap != null)
			{
				iv_user_head_oldViewObj.setImageBitmap(avatarBitmap);
			}
		}
		else
		{
			Bitmap avatarBitmap = getFriendAvatarBitmap();
			if(avatarBitmap != null)
			{
				iv_user_head_oldViewObj.setImageBitmap(avatarBitmap);
			}
		}
	};
	
	/**
	 * 列表隐藏中有新消息到来时，若新消息不足的一屏，则列表UI不需要滚动，否则UI会自动滚动到最底部.
	 */
	protected void selectionLastLine()
	{
		// 如果本次新消息是在列表最后一条消息是可见时到来的，则列表自动滚到最底部让用户看到最新消息
		if(isLastItemVisible())
		{
			// lastItemVisible comes from the scroll listener, so the list only jumps to the end if
			// the user was already at the bottom.
			showLastItem();
		}
	}
	
	/**
	 * 将聊天界面上的内容列表滚动到最后一条.
	 */
	public void showLastItem()
	{
		// getCount() includes header and footer rows, so this selects the very last list row.
		theListView.setSelection(theListView.getCount()-1);
	}
	
	/**
	 * 释放资源.
	 */
	public void forParentDestraoy()
	{
		// 确保Activity被销毁时Adapter中当前播放中的语音被停掉
		voicePlayerWrapper.release();
	}
	
	/**
	 * 通知数据发生了变更后UI将刷新，但不自动滚动显示最底部
	 */
	public void notifyDataSetChangedNotSelectLastLine()
	{
		// Calls the superclass directly and skips the read() refresh that the override below adds.
		super.notifyDataSetChanged();
	}
	
	/**
	 * 通知数据发生了变更后UI将刷新，并刷新已读标识
	 */
	@Override
	public void notifyDataSetChanged() {
		// The superclass call comes first. read() then reapplies the read mark to the holder and
		// message bound by the most recent getView.
		super.notifyDataSetChanged();
		read();
	}

	private void saveImage(String downloadURL , String absoluteFile){
		// Each call downloads downloadURL into absoluteFile on a newly created cached thread pool.
		// Success is only logged, and progress and failures are ignored.
		new HttpFileDownloadHelper.DownloadAsyncRoot(context,
				downloadURL,
				absoluteFile) {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPostExecute_onSucess(String absoluteFile) {
				Log.e(TAG, "onPostExecute_onSucess: " + absoluteFile);
			}
			@Override
			protected void onPostExecute_onException(Exception e) {
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Stores the position set on each bind and, once the user confirms the dialog, resends that
	 * outgoing message.
	 */
	private class SendFailedImageOnClickListener implements View.OnClickListener {
		private int position = 0;
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
            // The message is looked up at click time, so a row reused since the last bind still
            // acts on the message it now shows.
            final Message entity = getItem(position);

            if (entity != null) {
				// 单击“重发”按钮后确认重发消息
				if(entity.isOutgoing()){

					final AlertDialog.Builder cadlg_builder = new AlertDialog.Builder(context)
							.setTitle(context.getResources().getString(R.string.chat_resend_prompt_title))
							.setMessage(context.getResources().getString(R.string.chat_resend_prompt_msg))
							.setPositiveButton(context.getResources().getString(R.string.general_ok),  new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// The resend is started before the dialog is dismissed.
									reSendImpl(entity);
									dialog.dismiss();
								}
							})
							.setNegativeButton(context.getResources().getString(R.string.general_cancel), null);
					cadlg_builder.show();

				}
				
			} else {
				Log.w(TAG, "entity是null，消息重发不能继续哦。");
			}
		}
	}

	/**
	 * Outgoing messages open the local user's own screen. Incoming ones run QueryFriendInfo with
	 * the sender id, which needs the adapter's context to be an Activity.
	 */
	private class HeadIconOnClickListener implements View.OnClickListener {
		private int position = 0;

		public void setPosition(int position) {
			this.position = position ;
		}

		@Override
		public void onClick(View v) {
            Message entity = getItem(position);

			entity.getMsgType();

			if (entity.isOutgoing()) {
				Intent intent = new Intent(context, UserActivity.class);
				context.startActivity(intent);
			} else {
				QueryFriendInfo task = new QueryFriendInfo((Activity)context);
				task.execute(false, null, entity.getSenderId());
			}
		}
	}

	/**
	 * Click handling for message content, dispatched on message type: images, voice, big files,
	 * short videos, contacts and locations. Any other type does nothing.
	 */
	private class ContentOnClickListener implements View.OnClickListener {
		private int position = 0;
		private boolean needDump = true ;
		public ContentOnClickListener(boolean needDump) {
			this.needDump=needDump;
		}
		public void setPosition(int position) {
			this.position = position ;
		}


		@Override
		public void onClick(View v) {
			Message entity = getItem(position);

			boolean isCurrentMyEntity = entity.isOutgoing();

			       // 是图片信息

	         if (entity.getMsgType() == NewMsgType.TYPE_IMAGE){
				// 注意：
				//发出的图片保存的是sdcard上的路径，而别人发送过来的则是图片的URL
				// 所在，要区别分别是自己还是好友的图片来进行不同的处理哦
				if (isCurrentMyEntity) {

					// For outgoing images the text is a file name relative to the send-picture
					// folder, so the viewer opens folder plus name.
					final String _pathHasSendPicAliasName = (String) entity.getText();
					if (_pathHasSendPicAliasName != null) {
						((Activity)context).startActivity(
								IntentFactory.createImageViewActivityIntent_fromFile(context,
										SendImageHelper.getSendPicSavedDirHasSlash(context) + _pathHasSendPicAliasName));

					}
				} else {
					// 文本内容是图片的远程文件名铭（即相对路径）
					final String _sererFileNameWithPath = (String) entity.getText();

					if (_sererFileNameWithPath != null) {
						//路径+图片名
						File absoluteFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(context)+_sererFileNameWithPath);
						// Incoming images are opened from the local cache when the file is already
						// there. Otherwise the viewer gets the download URL, built with needDump,
						// and the folder to save into.
						if(absoluteFile.exists()){
							((Activity)context).startActivity(IntentFactory.createImageViewActivityIntent_fromFile(context,absoluteFile.getAbsolutePath()));
						}else{
							((Activity)context).startActivity(
									IntentFactory.createImageViewActivityIntent_fromUrl(context,
											SendImageHelper.getImageDownloadURL(context
													, _sererFileNameWithPath,needDump)
											, SendImageHelper.getSendPicSavedDir(context)));
						}
					}



				}
			} else

				// 是语音信息
				if (entity.getMsgType() == NewMsgType.TYPE_VOICE) {
					// 如果正要播放当前这条就停止当前的播放
					if (voicePlayerWrapper.isEntityVoicePlaying(entity)) {
						// 停止当前正在播放的音乐
						voicePlayerWrapper.stopVoice();
					} else {
						// 先设置当前播放的实体（在真正播放前要执行这行代码，原因解释：因createAndPlay
						// 方法内部程式是异步的，要使
						// 得当前语音一出现播放动画就立即显示就必须把播放状态设置提前
						voicePlayerWrapper.setPlayingStatus(entity, true);
						// 开始播放当前录音文件
						boolean started = voicePlayerWrapper.playVoice(entity , needDump);
						// 如果因语音文件打开失败等情况导致播放页没有真的启动，则要设置此当前播放实体为播放状态为false
						if (!started) {
							// This resets the early playing state set above, so a failed start
							// leaves no row showing the playing animation.
							voicePlayerWrapper.clearPlayingStatus(true);
						}
					}
				} else {
					if (entity.getMsgType() == NewMsgType.TYPE_FILE) {
						// The file row opens a viewer for the file's parent folder. A stored path
						// with no parent makes getParentFile return null, and the resulting
						// exception is caught and logged.
						FileMeta _fileInfo = (FileMeta) entity.getTextObject();
						if (_fileInfo != null) {
							try {
								// 文件名
								String fileName = _fileInfo.getFileName();
								// 文件指纹码
								String fileFingerPrint = _fileInfo.getFileMd5();
								// 文件大小
								long fileLen = _fileInfo.getFileLength();
								// 文件完整的绝对路径（包括文件名）
								String absoluteFile = _fileInfo.getFilePath();

								// isCurrentMyEntity==false表示这条消息是从服务端接收过来的
                                boolean incoming = !isCurrentMyEntity;

								// 构造要使用的文件夹名（绝对位置上的）
								String accessToFolder = new File(absoluteFile).getParentFile().getAbsolutePath();

                                Intent it = com.renvovan.rainbowchat.utils.IntentFactory.createBigFileViewerIntent((Activity)context, fileName, accessToFolder, fileFingerPrint, fileLen, incoming);
                                ((Activity) context).startActivity(it);
							} catch (Exception e) {
								Log.w(TAG, e);
							}
						}
					} else {
						if (entity.getMsgType() == NewMsgType.TYPE_SHORTVIDEO) {
							FileMeta _fileInfo = (FileMeta) entity.getTextObject();
							if (_fileInfo != null) {
								try {
									// 文件名
									String fileName = _fileInfo.getFileName();
									// 文件指纹码
									String fileFingerPrint = _fileInfo.getFileMd5();
									// 文件大小
									long fileLen = _fileInfo.getFileLength();
									// 文件完整的绝对路径（包括文件名）
									String absoluteFileWithName = _fileInfo.getFilePath();

									// 构造要使用的文件夹名（绝对位置上的）
									String accessToFolder = new File(absoluteFileWithName).getParentFile().getAbsolutePath();

                                    File videoFile = new File(absoluteFileWithName);


                                    // The local video plays only when it exists and its length
                                    // matches the recorded size. For example, 3 MB on disk against
                                    // a recorded 5 MB falls through to streaming from the download
                                    // URL, with the folder given for saving.
                                    if (videoFile.exists() && videoFile.length() == fileLen) {
										((Activity) context).startActivity(IntentFactory.createShortVideoPlayerActivityIntent_fromFile(context, absoluteFileWithName));
									}else{
										Intent it = IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(context
												, ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fileFingerPrint)
												, accessToFolder);
										((Activity) context).startActivity(it);
									}
								} catch (Exception e) {
									Log.w(TAG, e);
								}
							}
						}else if(entity.getMsgType() == NewMsgType.TYPE_CONTACT){

							// A contact card opens that user's profile through QueryFriendInfo
							// with the card's uid; a null meta does nothing.
							ContactMeta meta = (ContactMeta) entity.getTextObject();

							if (meta != null) {

								QueryFriendInfo task = new QueryFriendInfo((Activity)context);
								task.execute(false, null, meta.getUid());

							}
						}else if(entity.getMsgType() == NewMsgType.TYPE_LOCATION){

							// A location message opens the location viewer with its metadata; a
							// null meta does nothing.
							LocationMeta meta = (LocationMeta) entity.getTextObject();

							if (meta != null) {
                                ((Activity) context).startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createViewLocationActivityIntent(context
                                        , meta));

							}
						}
					}
				}

		}
	}


	
}
