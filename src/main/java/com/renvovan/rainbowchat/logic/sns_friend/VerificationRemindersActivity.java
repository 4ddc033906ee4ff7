/*
 * On load, queryData fetches the pending requests for the local uid. refreshToView parses them
 * into the adapter, using an empty list when nothing comes back, and showList toggles the empty
 * text. Each row's agree and reject buttons call answer. answer builds the request body and sends
 * the agree or reject message in a DataLoadingAsyncTask. On result code 0 the row is removed from
 * the adapter's list and the list is redrawn; any other result shows an error toast and keeps the
 * row.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * The friend requests waiting for my answer (from the server), each with the requester's
 * greeting (ex11). Accept or reject goes to the server through MessageHelper; the answered
 * request leaves the list.
 */
public class VerificationRemindersActivity extends DataLoadableActivity
{
	/**
	 * Owns the rows shown; answer removes entries from its list directly.
	 */
	private ReqListAdapter adapter;
	/**
	 * Visible only while the adapter has no rows.
	 */
	private TextView viewEmpty;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_verification_reminders);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.verification_reminders_title);
		viewEmpty = (TextView) findViewById(R.id.verification_reminders_empty);
		adapter = new ReqListAdapter();
		((ListView) findViewById(R.id.verification_reminders_list)).setAdapter(adapter);
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return HttpRestHelper.submitGetOfflineAddFriendsReqToServer(
				MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
	}

	@Override
	protected void refreshToView(Object result)
	{
		// A null result, or a parse that gives null, becomes an empty list, so the empty hint
		// shows instead of old rows.
		ArrayList<RosterElementEntity> reqs = result == null ? null : HttpRestHelper.parseGetOfflineAddFriendsReqFromServer((String) result);
		adapter.setListData(reqs != null ? reqs : new ArrayList<RosterElementEntity>());
		showList();
	}

	private void showList()
	{
		// Redraws first, then shows the empty hint exactly when no rows are left, for example
		// after answering the last request.
		adapter.notifyDataSetChanged();
		viewEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** accepts (true) or rejects the request of the row (sent off the main thread) */
	private void answer(final RosterElementEntity requester, final boolean agree)
	{
		// Carries my uid and the requester's uid. It is final so the anonymous task can read it.
		final CMDBody4ProcessFriendRequest body = new CMDBody4ProcessFriendRequest();
		body.setLocalUserUid(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());
		body.setFriendUserUid(requester.getUser_uid());
		new DataLoadingAsyncTask<Object, Integer, Integer>(this, $$(R.string.general_submitting))
		{
			@Override
			protected Integer doInBackground(Object... params)
			{
				// Runs off the main thread; MessageHelper returns an Integer result code for the
				// sent message.
				return agree ? MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(context, body)
						: MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(context, body);
			}

			@Override
			protected void onPostExecuteImpl(Object code)
			{
				// Comparing through Integer.valueOf(0).equals means a null code takes the error
				// branch instead of throwing on unboxing.
				if (Integer.valueOf(0).equals(code))
				{
					// Removes the same requester object the row was bound to, then refreshes the
					// list and the empty hint.
					adapter.getListData().remove(requester);
					showList();
					WidgetUtils.showToast(context, agree ? R.string.verification_agreed : R.string.verification_rejected, WidgetUtils.ToastType.OK);
				}
				else
					WidgetUtils.showToast(context, R.string.alarms_list_view_net_faild_hint, WidgetUtils.ToastType.ERROR);
			}
		}.execute();
	}

	private class ReqListAdapter extends AListAdapter2<RosterElementEntity>
	{
		ReqListAdapter()
		{
			super(VerificationRemindersActivity.this, R.layout.verification_reminders_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when one is given. Listeners are set again on every call, so
			// a reused row always answers for its current item.
			View v = convertView != null ? convertView : layoutInflater.inflate(itemResId, parent, false);
			// Shows "nickname (uid)", and shows the greeting, or an empty text when ex11 is null.
			final RosterElementEntity req = getItem(position);
			((TextView) v.findViewById(R.id.verification_item_nickname)).setText(req.getNickname() + " (" + req.getUser_uid() + ")");
			((TextView) v.findViewById(R.id.verification_item_desc)).setText(req.getEx11() != null ? String.valueOf(req.getEx11()) : "");
			v.findViewById(R.id.verification_item_agreeBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					answer(req, true);
				}
			});
			v.findViewById(R.id.verification_item_rejectBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					answer(req, false);
				}
			});
			return v;
		}
	}
}
