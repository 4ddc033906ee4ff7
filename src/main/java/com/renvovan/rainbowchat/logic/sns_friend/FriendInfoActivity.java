/*
 * Shows another user's profile and lets the viewer send a friend request or open a chat.
 * initDataFromIntent takes the first roster entity from the intent. initViews reads that entity,
 * so it relies on initDataFromIntent having run first; it binds the views, hides the add-friend
 * controls for roster members, fills the fields through refreshToView, shows the cached avatar and
 * starts PreviewPhotosAsyncTask. refreshToView then starts a background count query for photos and
 * voice items. The add-friend path runs from the button through sendAddFriendRequestWidthDialog
 * and the SendLoverRequestUIWrapper dialog to sendAddFriendRequest, which validates the request
 * and sends it on a background task.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.RoundedBitmapDrawableUtility;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.logic.profile.photo.UploadPhotoHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.Vector;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * All state comes from the single entity passed in the intent; every listener and background task
 * reads the target user's uid from friendInfoForInit.
 */
public class FriendInfoActivity extends DataLoadableActivity {
	private static String TAG = FriendInfoActivity.class.getSimpleName();
	
	private ViewGroup layoutOfPhotos = null;
	private ViewGroup layoutOfPVoices = null;
	private TextView viewPhotosCount = null;
	private TextView viewPVoicesCount = null;
	private TextView viewNickname = null;
	private TextView viewUid = null;
	private TextView viewRegisterTime = null;
	private TextView viewStatus = null;
	private TextView viewLatestLoginTime = null;
	private TextView viewGuestFlag = null;
	private TextView viewWhatsup = null;
	private TextView viewOtherCaption = null;
	private ImageView viewAvadar = null;
	private Button btnAddFriend = null;
	private Button btnOpenChat = null;
	/**
	 * Profile being shown. It is assigned once in initDataFromIntent and never replaced, so every
	 * action on this screen targets the same user.
	 */
	private RosterElementEntity friendInfoForInit = null;
	/**
	 * The title bar's right-hand button, reused here as the trigger for the bottom sheet opened by
	 * showPOP.
	 */
	private ImageView btnMoer;

	/**
	 * Only element 0 of the parsed intent list is used, and it is cast to RosterElementEntity, so
	 * the intent must carry that type first.
	 */
	@Override
	protected void initDataFromIntent() {
		//解析Intent传过来的数据
		friendInfoForInit = (RosterElementEntity) IntentFactory.parseFriendInfoIntent(this.getIntent()).get(0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The title bar id and the layout are both set before getCustomeTitleBar is called further
		// down, which depends on them.
		this.customeTitleBarResId = R.id.sns_friend_info_form_titleBar;
		
		this.setContentView(R.layout.sns_friend_info);
		
		viewNickname = (TextView) findViewById(R.id.sns_friend_info_form_nickNameView);
		viewUid = (TextView) findViewById(R.id.sns_friend_info_form_uidView);
		viewRegisterTime = (TextView) findViewById(R.id.sns_friend_info_form_registerTimeView);
		viewLatestLoginTime = (TextView) findViewById(R.id.sns_friend_info_form_latestLoginTimeView);
		viewGuestFlag = (TextView) findViewById(R.id.sns_friend_info_form_guestFlagView);
		btnAddFriend = (Button) findViewById(R.id.sns_friend_info_form_addFriendBtn);
		btnOpenChat = (Button) findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn);
		viewAvadar = (ImageView) findViewById(R.id.sns_friend_info_form_friendAdavarImageView);
		
		viewStatus = (TextView)findViewById(R.id.sns_friend_list_form_item_status);
		viewWhatsup = (TextView) findViewById(R.id.sns_friend_list_form_item_whatsupView);
		viewOtherCaption = (TextView) findViewById(R.id.sns_friend_list_form_item_othercaptionView);
		layoutOfPhotos = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_photos_LL);
		layoutOfPVoices = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_profilevoices_LL);
		viewPhotosCount = (TextView) findViewById(R.id.sns_friend_list_form_item_photos_count);
		viewPVoicesCount = (TextView) findViewById(R.id.sns_friend_list_form_item_pvoices_count);

		// The right-hand button gets the "more" icon and is made visible; its click handler is
		// attached in initListeners.
		btnMoer = this.getCustomeTitleBar().getwidget_title_right_addBtn();
		btnMoer.setImageResource(R.mipmap.btn_black_more);
		this.getCustomeTitleBar().setRightGeneralVisible(true);
		
		//如果好友已是自已的好友，则不需要显示“加为好友按钮”和分隔线
		if(this.friendInfoForInit != null){
			if(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider() != null){
				if(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().isUserInRoster(this.friendInfoForInit.getUser_uid())){
					btnAddFriend.setVisibility(View.GONE);
					findViewById(R.id.sns_friend_info_form_btns_seperator).setVisibility(View.GONE);
					viewGuestFlag.setVisibility(View.GONE);
				}
			}
		}
		
		setTitle(R.string.sns_friend_info_form_title);

		//设置不在oncreate时自动加载数据
		this.setLoadDataOnCreate(false);
		
		//把从Intent中传过来的数据显示到UI界面中
		this.refreshToView(friendInfoForInit);	

		//显示本地缓存过的好友头像
		new ShowUserAvatar(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), viewAvadar, true, 197, 197){}.showCahedAvatar();

		//显示好友相册
		new PreviewPhotosAsyncTask(this).execute();
	}

	@Override
	protected void initListeners() {
		
		//添加好友
		btnAddFriend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				// A limit of 1 is used when there is no local user info; otherwise the local
				// user's max-friend value replaces it. A value of 0 or less turns the limit check
				// off in sendAddFriendRequest.
				int MAXFRIENDS = 1; //默认只能拥有一个好友

				RosterElementEntity localUserInfo = MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getLocalUserInfo();
				if (localUserInfo != null)
					MAXFRIENDS = CommonUtils.getIntValue(localUserInfo.getMaxFriend());

				//send request to friend
				sendAddFriendRequestWidthDialog(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), friendInfoForInit.getNickname(), MAXFRIENDS);
			}
		});

		btnMoer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				showPOP();
			}
		});

		
		//开始聊天按钮
		btnOpenChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Only the self check runs here. Roster membership is not treated as a refusal; it
				// is used below to pick between a normal chat and a temporary one.
				if(!checkValidForTempChat(true, false)){
					return;
				}

				//检查是否已加用户为好友
				if(MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getFriendsListProvider() != null){
					if(MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendInfoForInit.getUser_uid())){
						FriendInfoActivity.this.startActivity(IntentFactory.createChatIntent(FriendInfoActivity.this, friendInfoForInit.getUser_uid()));
						return;
					}
				}
				
				//该用户没被本人加为好友，则进入临时会话模式
				FriendInfoActivity.this.startActivity(IntentFactory.createTempChatIntent(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), friendInfoForInit.getNickname()));
			}
		});
		
		//点击头像查看大图
		findViewById(R.id.sns_friend_info_form_friendAdavarImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the enlarged avatar for this user; the third argument is passed as null.
				AvatarHelper.showAvatarImage(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), null);
			}
		});

		layoutOfPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both list launchers are guarded on the entity and pass false as the final intent
				// flag.
				if(friendInfoForInit != null)
					FriendInfoActivity.this.startActivity(IntentFactory.createPhotosViewActivityIntent(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), false));
			}
		});
		layoutOfPVoices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(friendInfoForInit != null)
					FriendInfoActivity.this.startActivity(IntentFactory.createPVoiceViewActivityIntent(FriendInfoActivity.this, friendInfoForInit.getUser_uid(), false));
			}
		});
	}

	/**
	 * Opens a bottom-anchored AnyLayer sheet with a dimmed background and slide-in/out animators.
	 * fl_dialog_no closes the sheet, both through onClickToDismiss and through its own listener.
	 * The other two ids only show the "not yet" toast and leave the sheet open.
	 */
	private void showPOP() {
		AnyLayer.dialog(this)
				.contentView(R.layout.dialog_match_width)
				.backgroundDimDefault()//全屏背景半透明
				//底部显示
				.gravity(Gravity.BOTTOM)
				//进出动画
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
				//点击该id 消失
				.onClickToDismiss(new int[]{R.id.fl_dialog_no})
				//通过监听器设置点击事件
				.onClick(new Layer.OnClickListener() {
					@Override
					public void onClick(Layer layer, View v) {
						//点击id 就调用消失
						layer.dismiss();
					}
				}, R.id.fl_dialog_no)
				//通过监听器设置点击事件
				.onClick(new Layer.OnClickListener() {
					@Override
					public void onClick(Layer layer, View v) {
						Toast.makeText(FriendInfoActivity.this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
					}
				}, R.id.tv_dialog_content)
				//确定事件
				.onClick(new Layer.OnClickListener() {
					@Override
					public void onClick(Layer layer, View v) {
						Toast.makeText(FriendInfoActivity.this,getString(R.string.not_yet),Toast.LENGTH_SHORT).show();
					}
				}, R.id.tv_dialo_content)
				.show(); // 显示
	}

	/**
	 * Runs only the enabled checks and stops at the first one that fails, showing a warning toast
	 * and returning false. With both flags false it returns true. The self check compares the
	 * target uid with the local user's uid.
	 */
	private boolean checkValidForTempChat(boolean checkSelf, boolean checkHasAdded){
		if(checkSelf){
			//不能跟自已开启临对话
			if(friendInfoForInit.getUser_uid().equals(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid())){
				WidgetUtils.showToastLong(FriendInfoActivity.this, this.getString(R.string.sns_friend_info_form_tempchat_self_tip), WidgetUtils.ToastType.WARN);
				return false;
			}
		}
		if(checkHasAdded){
			//自已加的用户，不能再开启临时对话
			if(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendInfoForInit.getUser_uid())){
				// The nickname is substituted into the warning pattern with MessageFormat.
				WidgetUtils.showToastLong(FriendInfoActivity.this, MessageFormat.format($$(R.string.sns_friend_info_form_tempchat_hasadd_tip), friendInfoForInit.getNickname()), WidgetUtils.ToastType.WARN);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Accepts any object. A null value or a value of another type only logs and toasts; the method
	 * then still continues to the friendInfoForInit null check below, which tests the field rather
	 * than the argument.
	 */
	@Override
	protected void refreshToView(Object dateToView) {
		if (dateToView != null && dateToView instanceof RosterElementEntity) {
			RosterElementEntity friendInfo = (RosterElementEntity) dateToView;
			viewNickname.setText(friendInfo.getNickname());
			viewUid.setText("ID:" + friendInfo.getUser_uid());
			viewRegisterTime.setText(friendInfo.getRegister_time());
			// An empty login time shows the literal never-logged-in text. Otherwise the timestamp
			// is formatted as "yyyy-MM-dd HH:mm" in the default time zone.
			viewLatestLoginTime.setText(
					CommonUtils.isStringEmpty(friendInfo.getLatest_login_time())
					?"从未登陆"
					:getLatestLoginTimeStr(friendInfo.getLatest_login_time()));
			viewStatus.setText($$(friendInfo.isOnline()
					? R.string.sns_friend_list_form_item_status_online
					: R.string.sns_friend_list_form_item_status_offline));
			viewStatus.setTextColor(friendInfo.isOnline()
					?getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_online)
			        :getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_offline));
			// When the status text is empty, the view keeps whatever the layout set. The
			// description instead falls back to "-".
			if(!CommonUtils.isStringEmpty(friendInfo.getWhatsUp(), true))
				viewWhatsup.setText(friendInfo.getWhatsUp());
			
			if(!CommonUtils.isStringEmpty(friendInfo.getUserDesc(), true))
				viewOtherCaption.setText(friendInfo.getUserDesc());
			else
				viewOtherCaption.setText("-");
			// The gender icon goes to the right of the status text. setCompoundDrawables draws
			// with the drawable's own bounds, so the bounds are set to its minimum size first;
			// without them the icon would have no size.
			int genderResId = friendInfo.isMan()?R.drawable.sns_friend_list_form_item_male_img:R.drawable.sns_friend_list_form_item_female_img;
			Drawable drawable = this.getResources().getDrawable(genderResId); 
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			viewStatus.setCompoundDrawables(null, null, drawable, null); //设置到右侧
		} else {
			Log.w(TAG, "dateToView="+dateToView);
			WidgetUtils.showToast(FriendInfoActivity.this, "dateToView="+dateToView, WidgetUtils.ToastType.WARN);
		}
		
		//###-----------------  avoid null pointer exception（ BEGIN
		if(friendInfoForInit == null){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.hint))
			.setMessage(getString(R.string.hint_content))
			.setPositiveButton($$(R.string.general_ok)
				, null)
			.show();
			return;
		}
		//###-----------------  avoid null pointer exception）END
		
		new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(this, friendInfoForInit.getUser_uid()){
			@Override
			protected void onPostExecute_findPhotoCount(int photoCount) {
				if(photoCount > 0){
					layoutOfPhotos.setVisibility(View.VISIBLE);
					viewPhotosCount.setVisibility(View.VISIBLE);
					viewPhotosCount.setText(String.valueOf(photoCount));
				}
				else{
					viewPhotosCount.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onPostExecute_findPVoiceCount(int pvoiceCount) {
				if(pvoiceCount > 0){
					layoutOfPVoices.setVisibility(View.VISIBLE);
					viewPVoicesCount.setVisibility(View.VISIBLE);
					viewPVoicesCount.setText(String.valueOf(pvoiceCount));
				}
				else{
					viewPVoicesCount.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * Converts the server timestamp to the default time zone using the fixed minute-precision
	 * pattern.
	 */
	private static String getLatestLoginTimeStr(String timestamp){
		return TimeToolKit.convertTimstampToDefaultTimeZone(timestamp, "yyyy-MM-dd HH:mm");
	}
	
	/**
	 * 发送添加好友申请给好朋友
	 * 
	 * @param friendUserUid 好友的uid
	 * @param friendUserNickName 好友的昵称
	 * @param maxFriend 最多能拥有的好友数
	 * @see #sendAddFriendRequest(Activity, String, String, int, String)
	 */
	public static void sendAddFriendRequestWidthDialog(final Activity activity, final String friendUserUid, final String friendUserNickName, final int maxFriend) {
		// Nothing is sent when this returns. The request goes out only if the user presses submit,
		// and it carries the typed text as the verification message.
		new SendLoverRequestUIWrapper(activity, friendUserNickName){
			@Override
			protected void sendRequest(String saySomethingToHim) {
				FriendInfoActivity.sendAddFriendRequest(activity, friendUserUid, friendUserNickName, maxFriend, saySomethingToHim);
			}
		}.show();
	}
	
	/**
	 * 发送添加好友申请好给朋友
	 * 
	 * @param friendUserUid 好友的uid
	 * @param friendNickName 好友的昵称
	 * @param maxFriend 最多能拥有的好友数
	 * @param saySomethingToHim 加好友验证信息的内容
	 * @see #sendAddFriendRequestWidthDialog(Activity, String, String, int)
	 */
	public static void sendAddFriendRequest(final Activity activity, final String friendUserUid, final String friendNickName, final int maxFriend, final String saySomethingToHim) {
		// A null uid returns silently. The checks then run in order: adding yourself, an existing
		// roster entry, and finally the friend limit.
		if(friendUserUid == null)
			return ;

		//校验：不允许添加自已为好用
		if(friendUserUid.equals(MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid())){
			WidgetUtils.showToastLong(activity, activity.getString(R.string.sns_friend_info_form_add_self_tip), WidgetUtils.ToastType.WARN);
			return;
		}
		//校验：好友重复性验证
		if(MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().isUserInRoster(friendUserUid)){
			WidgetUtils.showToastLong(activity, MessageFormat.format(activity.getString(R.string.sns_friend_info_form_has_friend_tip), friendNickName), WidgetUtils.ToastType.WARN);
			return;
		}
		
		// The limit applies only when maxFriend is positive. For example, with maxFriend 1 and one
		// roster entry, 1 >= 1 shows the dialog with 1 formatted into its title and message, and
		// nothing is sent. With maxFriend 0 the request always proceeds.
		if (maxFriend > 0 && MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().size() >= maxFriend) {
			new AlertDialog.Builder(activity).setTitle(
					MessageFormat.format(activity.getString(R.string.sns_friend_info_form_info_more_than_one_hint_title), maxFriend))
					.setMessage(
							MessageFormat.format(activity.getString(R.string.sns_friend_info_form_info_more_than_one_hint_msg), maxFriend))
					.setPositiveButton(R.string.general_ok, null).show();
		}
		else{
			// The server message is sent on a background thread. A result code of 0 gives the
			// success toast, and any other code gives the failure toast.
			AsyncTask<Object, Integer, Integer> task = new AsyncTask<Object, Integer, Integer>(){
				@Override
				protected Integer doInBackground(Object... paramArrayOfParams) {
					return MessageHelper.sendAddFriendRequestToServerMessage(activity, friendUserUid, saySomethingToHim);
				}

				@Override
				protected void onPostExecute(Integer resultCode) {
					if(resultCode == 0){
						ToolKits.showCommonTosat(activity, true, R.string.sns_friend_info_form_request_success, Toast.LENGTH_SHORT);
					}
					else{
						ToolKits.showCommonTosat(activity, false, R.string.sns_friend_info_form_request_fialure, Toast.LENGTH_SHORT);
					}
				}
			};
			task.execute();
		}
	}

	@Override
	protected DataFromServer queryData(String...args) {
		return null;
	}
	
	/**
	 * 加好友时的 UI包装器.
	 *
	 */
	private static abstract class SendLoverRequestUIWrapper{
		private Activity activity = null;
		private View layout = null;
		private TextView editSaySomething = null;
		private String nickNameOfFriend = null;
		
		public SendLoverRequestUIWrapper(Activity activity, String nickNameOfFriend){
			this.activity = activity;
			this.nickNameOfFriend = nickNameOfFriend;
			initViews();
		}
		
		private void initViews(){
			LayoutInflater factory = activity.getLayoutInflater();
			// When the activity contains a view with this id, the form is attached to it and that
			// root is returned; otherwise the inflated form itself is returned. findViewById finds
			// the edit field in both cases.
			layout = factory.inflate(R.layout.sns_friend_request_send_form, (LinearLayout) activity.findViewById(R.id.sns_friend_request_send_form_LL));
			editSaySomething = (TextView)layout.findViewById(R.id.sns_friend_request_send_form_editSaySomthing);
			
			// The friend's nickname is substituted into the hint pattern, so the prompt names the
			// recipient.
			editSaySomething.setHint(MessageFormat.format(activity.getString(R.string.sns_friend_request_send_form_request_saysomething_hint), nickNameOfFriend));
		}
		
		public void show(){
			new AlertDialog.Builder(activity)   
		    .setTitle(activity.getString(R.string.sns_friend_request_send_form_title))
		    .setView(layout)
		    .setPositiveButton(activity.getString(R.string.sns_friend_request_send_form_submit_btn_txt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The current text, which may be empty, is converted to a String and passed to
					// the subclass; the dialog closes on its own after the positive click.
					String saySomething = String.valueOf(editSaySomething.getText());
					//调用子类发送添加好友申请
					sendRequest(saySomething);
				}
			})
		    .setNegativeButton(activity.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
		    .show();
		}
		
		protected abstract void sendRequest(String saySomething);
	}

	/**
	 * 处理预览图片异步下载和显示的线程实现.
	 *
	 */
	public class PreviewPhotosAsyncTask extends AsyncTask<Object, Integer, DataFromServer>{
		private Context parentActivity = null;
		private AsyncBitmapLoader asyncLoader = null;

		public PreviewPhotosAsyncTask(Context parentActivity){
			this.parentActivity = parentActivity;
			// Thumbnails are cached in the directory used for sent photos.
			asyncLoader = new AsyncBitmapLoader(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(parentActivity), 1024);
		}

		@Override
		protected DataFromServer doInBackground(Object... param) {
			return HttpRestHelper.queryPhotosPreviewListFromServer(friendInfoForInit.getUser_uid());
		}

		@Override
		protected void onPostExecute(DataFromServer result) {
			if(result != null && result.isSuccess()){
				try{
					Gson gson = new Gson();
					// The return value is a JSON array of arrays; element 0 of each inner array is
					// used as the photo file name.
					Vector<Vector> photos = gson.fromJson((String)result.getReturnValue(), new TypeToken<Vector<Vector>>(){}.getType());
					
					// With an empty list the preview row keeps its layout visibility and nothing
					// is loaded.
					if(photos.size() > 0){
						ViewGroup previewLL = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_photos_previewLL);
						ImageView[] viewPerviewImgs = new ImageView[]{
								(ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview1View)
							    , (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview2View)
								, (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview3View)
								, (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview4View)
						};
						
						int i = 0;
						// The preview row and each image view are made visible here before loading.
						previewLL.setVisibility(View.VISIBLE);
						for(Vector photo : photos){
							String photoName = (String)photo.get(0);
							// Preview views are filled in the order the server lists the photos,
							// one per photo.
							ImageView imgPV = viewPerviewImgs[i++];
							imgPV.setVisibility(View.VISIBLE);
							// The thumbnail name gets a "th_" prefix; for example "a.jpg" becomes
							// "th_a.jpg", which is used both in the download URL and as the cache
							// key, with the image requested at 100 by 100.
							Bitmap bm = asyncLoader.loadBitmap(imgPV, UploadPhotoHelper.getPhotoDownloadURL(parentActivity, "th_"+photoName), "th_"+photoName, new AsyncBitmapLoader.ImageCallBack(){
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									// Loaded bitmaps and the default image all get 6dp rounded
									// corners, a border width of 0 and white as the colour.
									RoundedBitmapDrawableUtility.toRound(parentActivity, bitmap, imageView, ToolKits.dip2px(parentActivity, 6), 0, Color.WHITE);
								}

								@Override
								public void imageLoadFaild(ImageView imageView) {
									RoundedBitmapDrawableUtility.toRound(parentActivity, R.drawable.common_default_img_no_border_50dp_3x, imageView, ToolKits.dip2px(parentActivity, 6), 0, Color.WHITE);
								}
							}, 100, 100);
							// A non-null return is drawn at once. On null the default image is
							// shown, and the callbacks later draw the loaded bitmap or the same
							// default image.
							if(bm == null){
								RoundedBitmapDrawableUtility.toRound(parentActivity, R.drawable.common_default_img_no_border_50dp_3x, imgPV, ToolKits.dip2px(parentActivity, 6), 0, Color.WHITE);
							}
							else{
								RoundedBitmapDrawableUtility.toRound(parentActivity, bm, imgPV, ToolKits.dip2px(parentActivity, 6), 0, Color.WHITE);
							}
						}
					}
				}
				catch(Exception e){
					// Any parse or display error is only logged; views already filled before the
					// error stay as they are.
					Log.w(PreviewPhotosAsyncTask.class.getSimpleName(), e.getMessage(), e);
				}
			}
		}
	}
}
