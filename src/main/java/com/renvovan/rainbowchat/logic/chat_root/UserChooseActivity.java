/*
 * Friend picker for sharing a contact card. It lists the roster from the friends list provider,
 * leaving out the user given in the launch intent. On a tap it returns the chosen friend as a
 * ContactMeta in the result intent and closes. No server loading happens; the list is built
 * directly in initViews.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.content.Intent;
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
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 选择一个好友（作为名片发送）：点一行即把它作为ContactMeta放在"selected_user"中返回.
 * 当前会话的对方不在列表中.
 */
public class UserChooseActivity extends DataLoadableActivity
{
	private String excludeUid;
	private ArrayList<RosterElementEntity> users = new ArrayList<RosterElementEntity>();

	@Override
	protected void initDataFromIntent()
	{
		// {用途, 会话类型, 会话对方uid}
		ArrayList<Object> data = IntentFactory.parseUserChooseActivityIntent(getIntent());
		// Only the third element, the uid of the current chat partner, is used. A null value
		// excludes no one.
		excludeUid = (String) data.get(2);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle(R.string.chat_menu_card);
		ListView listView = new ListView(this);
		setContentView(listView);
		ArrayList<String> names = new ArrayList<String>();
		for(RosterElementEntity r : MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false).getDataList())
		{
			// users and names are filled in step, so a list position indexes both. Skipping the
			// partner drops the same entry from each list.
			if(r.getUser_uid().equals(excludeUid))
				continue;
			users.add(r);
			// Each row reads as nickname (uid).
			names.add(r.getNickname() + " (" + r.getUser_uid() + ")");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RosterElementEntity r = users.get(position);
				// ContactMeta is Serializable, which lets it travel as an intent extra.
				setResult(RESULT_OK, new Intent().putExtra("selected_user", new ContactMeta(r.getUser_uid(), r.getNickname())));
				finish();
			}
		});
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners() { }
	@Override
	protected DataFromServer queryData(String... params) { return null; }
	@Override
	protected void refreshToView(Object data) { }
}
