/*
 * Gives the photo and voice screens their shared flow. The uid and manage flag come from the
 * intent, the list is fetched through the loadable-activity query, its JSON is parsed into string
 * maps, and the maps are shown in a ListView. Subclasses supply the resource type, intent parsing,
 * title, row icon and tap action. Deleting goes through a confirm dialog and a background request,
 * then reloads the whole list. Every refresh reports the current item count to the opener as the
 * activity result.
 */
package com.renvovan.rainbowchat.logic.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's profile photos or voices, listed from the server (queryPhotosOrVoicesListFromServer).
 * A tap views one; on my own list (canMgr) a long press deletes one. The number shown goes back
 * to the opener as "__current_count_" (UserActivity shows it).
 * Each item holds the server's fields: resource_id, res_file_name, res_size, create_time.
 */
public abstract class ProfileResListActivity extends DataLoadableActivity
{
	/**
	 * The list owner's id, sent with the list query.
	 */
	protected String uid;
	/**
	 * Decides whether long press deletes; the photo screen also shows its add button only when
	 * this is true.
	 */
	protected boolean canMgr;
	private ResListAdapter adapter;
	private TextView viewEmpty;

	/** 0 photos, 1 voices */
	protected abstract int getResType();

	/** [uid, canMgr (Boolean)] from the screen's IntentFactory.parse method */
	protected abstract ArrayList<Object> parseIntent(Intent intent);

	protected abstract int getTitleResId();

	/** shows the item's picture or icon */
	protected abstract void showIcon(ImageView view, String fileName);

	/** opens or plays the item */
	protected abstract void view(String fileName);

	@Override
	protected void initDataFromIntent()
	{
		// The list must hold the uid String at index 0 and a Boolean at index 1; the Boolean is
		// unboxed, so a null there throws.
		ArrayList<Object> uidAndCanMgr = parseIntent(getIntent());
		uid = (String) uidAndCanMgr.get(0);
		canMgr = (Boolean) uidAndCanMgr.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_profile_res_list);
		((TextView) findViewById(R.id.tvTitle)).setText(getTitleResId());
		viewEmpty = (TextView) findViewById(R.id.profile_res_empty);
		// The adapter starts empty and is filled only by refreshToView.
		adapter = new ResListAdapter();
		((ListView) findViewById(R.id.profile_res_list)).setAdapter(adapter);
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
		ListView list = (ListView) findViewById(R.id.profile_res_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Only the file name is passed on; each subclass builds its own URL or download
				// from it.
				view(adapter.getItem(position).get("res_file_name"));
			}
		});
		// The delete listener is registered only for manageable lists, so long presses on someone
		// else's list do nothing.
		if (canMgr)
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
				{
					confirmDelete(adapter.getItem(position));
					// Returning true consumes the long press, so the tap handler above does not
					// also run.
					return true;
				}
			});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// The resource type makes the server return photos (0) or voices (1).
		return HttpRestHelper.queryPhotosOrVoicesListFromServer(uid, getResType());
	}

	@Override
	protected void refreshToView(Object result)
	{
		// A null result, or JSON that parses to null, becomes an empty list, so old rows are
		// cleared and the empty label shows.
		ArrayList<HashMap<String, String>> items = result == null ? null
				: new Gson().<ArrayList<HashMap<String, String>>>fromJson((String) result, new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
		adapter.setListData(items != null ? items : new ArrayList<HashMap<String, String>>());
		adapter.notifyDataSetChanged();
		// The empty label follows the adapter count after the new data is set.
		viewEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		// Each refresh overwrites the result, so the opener gets the count from the last load;
		// e.g. deleting one of four items and reloading returns 3.
		setResult(RESULT_OK, new Intent().putExtra("__current_count_", adapter.getCount()));
	}

	private void confirmDelete(final HashMap<String, String> item)
	{
		new AlertDialog.Builder(this).setTitle(R.string.general_are_u_sure).setMessage(R.string.profile_res_delete_tip)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new DataLoadingAsyncTask<Object, Integer, DataFromServer>(ProfileResListActivity.this, $$(R.string.general_submitting))
						{
							@Override
							protected DataFromServer doInBackground(Object... params)
							{
								// The server gets the item's resource_id and res_file_name plus
								// the type as text, "0" or "1".
								return HttpRestHelper.submitDeleteProfileBinaryToServer(item.get("resource_id"), item.get("res_file_name"), String.valueOf(getResType()));
							}

							@Override
							protected void onPostExecuteImpl(Object result)
							{
								// The list reloads whatever the server answered, so rows and the
								// returned count always follow the server's state.
								loadData();
							}
						}.execute();
					}
				}).setNegativeButton(R.string.general_cancel, null).show();
	}

	/**
	 * Binds each map to a row; every item needs res_file_name, create_time and res_size.
	 */
	private class ResListAdapter extends AListAdapter2<HashMap<String, String>>
	{
		ResListAdapter()
		{
			super(ProfileResListActivity.this, R.layout.profile_res_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when one is given. The icon, time and size are set on every
			// bind, so no earlier values remain.
			View v = convertView != null ? convertView : layoutInflater.inflate(itemResId, parent, false);
			HashMap<String, String> item = getItem(position);
			// res_size must be numeric text in bytes and is shown divided by 1024.0, e.g. "2048"
			// is shown as 2.0 in the size string's format.
			showIcon((ImageView) v.findViewById(R.id.profile_res_item_icon), item.get("res_file_name"));
			((TextView) v.findViewById(R.id.profile_res_item_time)).setText(item.get("create_time"));
			((TextView) v.findViewById(R.id.profile_res_item_size)).setText(
					context.getString(R.string.profile_res_size, Long.parseLong(item.get("res_size")) / 1024.0));
			return v;
		}
	}
}
