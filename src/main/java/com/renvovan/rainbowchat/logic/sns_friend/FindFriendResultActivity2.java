/*
 * Lists users who match an online-status and gender filter and lets the user open any of them.
 * initDataFromIntent reads both filters as strings from the launching intent. queryData sends them
 * with the local uid to the server, and refreshToView parses the reply into friendInfoList, which
 * also becomes the adapter's data. Because the adapter and the click handler index the same list,
 * tapping row n opens user n. The title-bar refresh button asks for confirmation before calling
 * loadData. The inner adapter binds each user's name, status and gender flags and avatar, and
 * swaps between the list and a no-result layout when it has no items.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 朋友搜索结果页面.
 */
public class FindFriendResultActivity2 extends DataLoadableActivity
{
	// 当前接口查询规则（在线）
	private String onlineStatusForInit = null;
	// 当前接口查询规则（性别）
	private String maleForInit = null;

	private RecyclerView friendListView = null;
	private RecyclerViewLinearAdapter friendListViewAdapter = null;
	// 没有结果提示所在的layout
	private LinearLayout llNoAlarms = null;
	/**
	 * Replaced by a new list on every successful refresh; the adapter's data must stay this same
	 * instance so click positions match rows.
	 */
	private ArrayList<RosterElementEntity> friendInfoList = new ArrayList<>();

	private Button btnRefresh = null;

	/**
	 * Expects at least two entries; ArrayList.get throws if fewer are present, and each entry is
	 * cast to String.
	 */
	@Override
	protected void initDataFromIntent()
	{
		// 将意图中所有（传到本页面来的）参数取出
		ArrayList params = IntentFactory.parseFriendInfoListIntent(this.getIntent());
		// 取形参（所有参数中的第一个）即为当前查询条件（在线）
		this.onlineStatusForInit = (String) params.get(0);
		// 取第二个形参即为当前查询条件(性别)
		this.maleForInit = (String) params.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.customeTitleBarResId = R.id.sns_friend_list_form_titleBar;

		super.setContentView(R.layout.sns_friend_result_list2);
		super.setTitle(R.string.sns_friend_list_form_title);

		// 右按钮的操作按钮
		this.btnRefresh = super.getCustomeTitleBar().getRightGeneralButton();
		// Reuses the title bar's generic right button as an icon-only refresh button by clearing
		// its text and setting a background.
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setText("");
		btnRefresh.setBackgroundResource(R.drawable.common_title_btn_refresh_t);

		this.llNoAlarms = (LinearLayout)findViewById(R.id.sns_friend_list_form_noAlarmsLL);

		this.friendListView = (RecyclerView)findViewById(R.id.sns_friend_list_form_listView);

		//初始化RecyclerList
		_initRecyclerView();
	}

	private void _initRecyclerView(){
		friendListView.setHasFixedSize(true);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.sns_find_friend_result_recyclerview_divider2));
		friendListView.addItemDecoration(dividerItemDecoration);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		friendListView.setLayoutManager(linearLayoutManager);

		// position indexes friendInfoList directly, which holds because refreshToView gives the
		// adapter that same list; null entries open nothing.
		friendListViewAdapter = new RecyclerViewLinearAdapter(this, new ARecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void OnClick(int position) {
				// 确保参数合法性
				RosterElementEntity friendInfo = friendInfoList.get(position);
				if(friendInfo != null)
				{
					// 打开好友信息页面
					startActivity(IntentFactory.createFriendInfoIntent(FindFriendResultActivity2.this, friendInfo));
				}
			}
		});

		friendListView.setAdapter(friendListViewAdapter);
		// Run once with the list still empty, before any server reply.
		friendListViewAdapter.notifyDataSetChanged();
	}


	@Override
	protected void initListeners()
	{
		this.btnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(FindFriendResultActivity2.this)
						.setTitle($$(R.string.general_prompt))
						.setMessage($$(R.string.find_result_refresh))
						.setPositiveButton($$(R.string.general_ok),new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								loadData();
							}
						})
						.setNegativeButton($$(R.string.general_cancel), null)
						.show();
			}
		});

	}

	/**
	 * Parameter order differs from the intent order: filters ("1", "0") read as online then gender
	 * are sent as (uid, "0", "1").
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 向服务器请求数据
		return HttpRestHelper.submitGetRandomFindFriendsToServer(
				MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid()
				, this.maleForInit
				, this.onlineStatusForInit);
	}

	/**
	 * A non-null reply is parsed as a string, and a failed or empty parse becomes an empty list so
	 * the adapter never receives null; a null reply only shows a no-result dialog and leaves the
	 * current list in place.
	 */
	@Override
	protected void refreshToView(Object anRetObj)
	{
		if(anRetObj != null)
		{
			ArrayList<RosterElementEntity> result = HttpRestHelper.parseGetRandomFindFriendsFromServer((String)anRetObj);

			if(result == null)
				result = new ArrayList<RosterElementEntity>();

			this.friendInfoList = result;
			this.friendListViewAdapter.setListData(result);
			this.friendListViewAdapter.notifyDataSetChanged();
		}
		else
		{
			new AlertDialog.Builder(
					FindFriendResultActivity2.this).setTitle(getResources().getString(R.string.general_prompt))
					.setMessage($$(R.string.fint_result_no_result)).setPositiveButton(
					$$(R.string.general_ok)	, null).show();
		}
	}

	/**
	 * 加好友搜索好友列表的适配器.
	 */
	private class RecyclerViewLinearAdapter extends ARecyclerViewAdapter<RosterElementEntity>
	{
		// 用于异步bitmap加载的图片异步加载器
		private AsyncBitmapLoader asyncLoader = null;

		/**
		 * Avatars are cached under the user-avatar directory; the appended "/" lets file names be
		 * joined directly.
		 */
		public RecyclerViewLinearAdapter(Activity context, OnItemClickListener itemClickListener)
		{
			super(context, R.layout.sns_friend_result_list_item2, itemClickListener);

			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context)+"/");
		}

		/**
		 * Called when the adapter is created, so it starts on the activity's initial empty list.
		 */
		@Override
		protected ArrayList<RosterElementEntity> createListData()
		{
			// 直接返回数据列表即可，不需要实时的（在线）好友列表
			return friendInfoList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// inflate the item Layout
			View v = layoutInflater.inflate(itemResId, parent, false);
			LinearViewHolder vh = new LinearViewHolder(v);
			return vh;
		}

		/**
		 * The default avatar is set before any loading so a recycled row never keeps the previous
		 * user's picture. Remarks win over nickname whenever they are non-null. A non-blank status
		 * text hides the uid label and takes the uid's place. Online and offline flags are
		 * mutually exclusive, and any user who is not a man gets the woman flag. An avatar is
		 * fetched only when a file name is present, at 140x140: a non-null return is shown at
		 * once, otherwise the callback sets the image later and rebinds the list.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			super.onBindViewHolder(holder, position);
			LinearViewHolder viewHolder = (LinearViewHolder) holder;
			// 要显示的当前元素（好友对象）
			RosterElementEntity friendInfo = listData.get(position);

			// 显示昵称
			viewHolder.viewNikcName.setText(friendInfo.getRemarks() != null?friendInfo.getRemarks():friendInfo.getNickname());

			// 有签名时显示签名
			if(!CommonUtils.isStringEmpty(friendInfo.getWhatsUp(), true))
			{
				viewHolder.viewUserUidLabel.setVisibility(View.GONE);
				viewHolder.viewUserUid.setText(friendInfo.getWhatsUp());
			}
			// 显示uid
			else
			{
				viewHolder.viewUserUidLabel.setVisibility(View.VISIBLE);
				viewHolder.viewUserUid.setText(friendInfo.getUser_uid());
			}

			// 显示头像
			{
				// 初始默认头像
				viewHolder.viewAdavar.setImageResource(R.drawable.default_avatar_yuan_50_3x);
				// 显示在线状态标记
				viewHolder.viewOnlineFlag.setVisibility(friendInfo.isOnline()?View.VISIBLE:View.GONE);
				// 显示离线状态标记
				viewHolder.viewOfflineFlag.setVisibility(friendInfo.isOnline()?View.GONE:View.VISIBLE);
				// 性别的标志
				viewHolder.viewSexManFlag.setVisibility(friendInfo.isMan()?View.VISIBLE:View.GONE);
				viewHolder.viewSexWomanFlag.setVisibility(friendInfo.isMan()?View.GONE:View.VISIBLE);

				// 只有当对应的头像文件名不为空的条件下，才去异步（或从本地）加载头像
				if(!CommonUtils.isStringEmpty(friendInfo.getUserAvatarFileName(), true))
				{
					// 异步加载.
					Bitmap cacheBitmap = this.asyncLoader.loadBitmap(viewHolder.viewAdavar
							, AvatarHelper.getUserAvatarDownloadURL(context, friendInfo.getUser_uid())
							, friendInfo.getUserAvatarFileName()
							, new AsyncBitmapLoader.ImageCallBack() {
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
									notifyDataSetChanged();
								}
							}
							, 140, 140);
					if (cacheBitmap != null)
					{
						viewHolder.viewAdavar.setImageBitmap(cacheBitmap);
					}
				}
			}
		}

		/**
		 * With zero items the no-result layout replaces the list; any item count above zero
		 * restores the list.
		 */
		@Override
		protected void dataSetChanged()
		{
			// 没有任何记录，则显示提示布局
			if(getItemCount() <= 0)
			{
				llNoAlarms.setVisibility(View.VISIBLE);
				friendListView.setVisibility(View.GONE);
			}
			// 有记录，则显示列表
			else
			{
				llNoAlarms.setVisibility(View.GONE);
				friendListView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Looks up each row's views once so binding only sets values.
		 */
		class LinearViewHolder extends RecyclerView.ViewHolder{
			private TextView viewNikcName = null, viewUserUid = null;
			private ImageView viewAdavar = null;
			private TextView viewUserUidLabel = null, viewSexManFlag = null, viewSexWomanFlag = null
					, viewOnlineFlag = null, viewOfflineFlag = null;

			public LinearViewHolder(View view){
				super(view);
				viewNikcName = view.findViewById(R.id.sns_friend_list_form_item_nickname);
				viewUserUid = view.findViewById(R.id.sns_friend_list_form_item_uid);
				viewAdavar = view.findViewById(R.id.sns_friend_list_form_item_nickname_imageView);
				viewUserUidLabel = view.findViewById(R.id.sns_friend_list_form_item_uidLabel);
				viewSexManFlag = view.findViewById(R.id.sns_friend_list_form_item_sexManFlagView);
				viewSexWomanFlag = view.findViewById(R.id.sns_friend_list_form_item_sexWomanFlagView);
				viewOnlineFlag = view.findViewById(R.id.sns_friend_list_form_item_statusOnlineFlagView);
				viewOfflineFlag = view.findViewById(R.id.sns_friend_list_form_item_statusOfflineFlagView);

			}
		}

	}

}
