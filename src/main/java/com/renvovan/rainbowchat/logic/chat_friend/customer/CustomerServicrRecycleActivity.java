/*
 * Shows the friend roster as a plain list of nicknames and opens the customer-service chat screen
 * for the tapped entry. initViews builds the list once from the roster held by the friends list
 * provider. It fills staff and the adapter's names in the same order, so a row position indexes
 * both. No server load runs on create, and the DataLoadableActivity hooks are left empty.
 */
package com.renvovan.rainbowchat.logic.chat_friend.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.CustomerServiceActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 客服列表：列出可联系的账号（好友列表），点击进入客服聊天界面CustomerServiceActivity.
 */
public class CustomerServicrRecycleActivity extends DataLoadableActivity
{
	/**
	 * Runs parallel to the adapter's names list: index i in both is the same roster entry, which
	 * lets the click handler map a row position back to a uid.
	 */
	private ArrayList<RosterElementEntity> staff = new ArrayList<RosterElementEntity>();

	@Override
	protected void initDataFromIntent() { }

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle(R.string.app_name3);
		ListView listView = new ListView(this);
		setContentView(listView);
		ArrayList<String> names = new ArrayList<String>();
		// The roster is read only once, here, so later roster changes do not show until the
		// activity is recreated.
		for(RosterElementEntity r : MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false).getDataList())
		{
			staff.add(r);
			names.add(r.getNickname());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// createChatIntent fills in the chat extras for the uid, and setClass then points
				// that same intent at CustomerServiceActivity, so the customer-service screen
				// receives the ordinary chat extras.
				startActivity(IntentFactory.createChatIntent(CustomerServicrRecycleActivity.this, staff.get(position).getUser_uid())
						.setClass(CustomerServicrRecycleActivity.this, CustomerServiceActivity.class));
			}
		});
		// Nothing goes through queryData on create, because the list above is already complete.
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners() { }
	@Override
	protected DataFromServer queryData(String... params) { return null; }
	@Override
	protected void refreshToView(Object data) { }
}
