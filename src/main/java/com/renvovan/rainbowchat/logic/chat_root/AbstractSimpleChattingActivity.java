/*
 * Shared screen for group and temporary chats. initViews inflates the chatting layout, hides the
 * voice, emoji, plus, call and menu controls, asks the subclass for its message list and wraps
 * that list in a list adapter. An observer on the list refreshes the adapter and scrolls to the
 * last item on every change. Sending and resending both go to the subclass's sendText, while
 * queryData and refreshToView do nothing.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.util.Observable;
import java.util.Observer;

/**
 * 群聊、临时聊天界面的公共部分：用chatting_list_view布局显示消息列表和文本输入框，
 * 发送由子类完成（图片、语音等其它功能在这两种会话中暂不提供）.
 */
public abstract class AbstractSimpleChattingActivity extends DataLoadableActivity
{
	protected ListView listView;
	protected EditText txtMsg;
	protected ArrayListObservable<Message> chattingDatas;
	protected AbstractChattingListAdapter listAdapter;
	/**
	 * Added in initViews and removed in onDestroy, so the message list stops calling into this
	 * screen once it is destroyed.
	 */
	private Observer chattingDatasObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			listAdapter.notifyDataSetChanged();
			listAdapter.showLastItem();
		}
	};

	/** 会话id（群id或对方uid） */
	protected abstract String getConversationId();
	protected abstract String getConversationTitle();
	protected abstract ArrayListObservable<Message> loadChattingDatas();
	/** 发出文本消息，成功后调用o */
	protected abstract void sendText(String text, Observer o);

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.chatting_list_view);
		((TextView) findViewById(R.id.chatting_list_view_nickNameView)).setText(getConversationTitle());
		for(int id : new int[]{R.id.chatting_list_view_liveStatusView, R.id.chatting_list_view_call, R.id.chatting_list_view_seeMoreBtn
				, R.id.chatting_list_view_voiceRecordBtn, R.id.chat_msg_ctrl_enlarge, R.id.chatting_list_view_emojBtn
				, R.id.chatting_list_view_plusBtn})
			findViewById(id).setVisibility(View.GONE);
		((View) findViewById(R.id.chat_menu_image).getParent()).setVisibility(View.GONE);
		txtMsg = (EditText) findViewById(R.id.chatting_list_view_msgEdit);
		listView = (ListView) findViewById(R.id.chatting_list_view_listView);
		// The list must be loaded before the adapter is created. The observer is added only after
		// listAdapter exists, because its update method uses the adapter.
		chattingDatas = loadChattingDatas();
		listAdapter = new AbstractChattingListAdapter(this, listView, getConversationId(), true) {
			@Override
			protected ArrayListObservable<Message> getChattingDatas() { return chattingDatas; }
			@Override
			protected boolean isShowNickName() { return true; }
			@Override
			protected void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean ok, String fingerPrint, String serverFileName) { }
			// Resend passes a null observer, so the input box is not cleared.
			@Override
			protected void reSendImpl(Message entity) { sendText(entity.getText(), null); }
		};
		listView.setAdapter(listAdapter);
		chattingDatas.addObserver(chattingDatasObserver);
		listAdapter.showLastItem();
		// queryData returns null and refreshToView is empty, so loading on create is switched off.
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.chatting_list_view_backToFriendsBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
		findViewById(R.id.chatting_list_view_sendBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = txtMsg.getText().toString();
				// Whitespace-only input is ignored. After a successful send, the observer clears
				// the input box.
				if(text.trim().length() == 0)
					return;
				sendText(text, new Observer() {
					public void update(Observable o, Object arg) { txtMsg.setText(""); }
				});
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		chattingDatas.deleteObserver(chattingDatasObserver);
		listAdapter.forParentDestraoy();
		super.onDestroy();
	}

	@Override
	protected DataFromServer queryData(String... params) { return null; }

	@Override
	protected void refreshToView(Object data) { }
}
