/*
 * Lists the secret-chat conversations held by the secret alarms provider and opens a secret chat
 * for the tapped conversation's dataId. The adapter takes its rows from the provider through
 * createListData, and the screen refreshes them with notifyDataSetChanged. onResume and both
 * update methods do that, and updateListNickName first rewrites the matching titles. The
 * server-loading hooks of DataLoadableActivity are left empty.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 密聊会话列表（来自SecretAlarmsProvider），点一行进入与该好友的密聊.
 */
public class SecretReceiveListActivity extends DataLoadableActivity
{
	/**
	 * Created in initViews; onResume and the update methods use it, so they require initViews to
	 * have run first.
	 */
	private AListAdapter2<AlarmDto> listAdapter;

	@Override
	protected void initDataFromIntent() { }

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		ListView listView = new ListView(this);
		setContentView(listView);
		setTitle(R.string.secret_chatting);
		listAdapter = new AListAdapter2<AlarmDto>(this, R.layout.main_alarms_list_item2) {
			@Override
			protected ArrayList<AlarmDto> createListData() {
				return MyApplication.getInstance(context).getIMClientManager().getSecretAlarmsProvider().getAlarmsData().getDataList();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The recycled row is reused when the list offers one, so every field below must
				// be set on each call or it would show the previous row's values.
				View v = convertView != null ? convertView : layoutInflater.inflate(R.layout.main_alarms_list_item2, null);
				AlarmDto a = getItem(position);
				((TextView) v.findViewById(R.id.main_alarms_list_item_titleView)).setText(a.getTitle());
				((TextView) v.findViewById(R.id.main_alarms_list_item_msgView)).setText(a.getAlarmContent());
				((TextView) v.findViewById(R.id.main_alarms_list_item_dateView)).setText(a.getDateHuman());
				TextView flag = (TextView) v.findViewById(R.id.main_alarms_list_item_flagNumView);
				flag.setText(a.getFlagNum());
				// The unread badge shows only for a non-null count other than "0". For example,
				// "3" shows it, while "0" or null hides it.
				flag.setVisibility(a.getFlagNum() != null && !"0".equals(a.getFlagNum()) ? View.VISIBLE : View.GONE);
				return v;
			}
		};
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's dataId is the friend identifier, the same value that
				// updateListNickName compares with uid.
				startActivity(IntentFactory.createSecretChatIntent(SecretReceiveListActivity.this, listAdapter.getItem(position).getDataId()));
			}
		});
		setLoadDataOnCreate(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws the rows on return from a chat, so unread counts and previews changed in the
		// meantime are shown.
		listAdapter.notifyDataSetChanged();
	}

	/** 好友改了昵称（或备注）后更新列表中的标题 */
	public void updateListNickName(String uid, String nickName)
	{
		for(AlarmDto a : listAdapter.getListData())
		{
			// equals is called on uid, so uid must not be null; every row with that dataId gets
			// the new title.
			if(uid.equals(a.getDataId()))
				a.setTitle(nickName);
		}
		listAdapter.notifyDataSetChanged();
	}

	/** 收到uid发来的密聊消息后刷新列表 */
	public void updatalistAdapter(String uid)
	{
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners() { }
	@Override
	protected DataFromServer queryData(String... params) { return null; }
	@Override
	protected void refreshToView(Object data) { }
}
