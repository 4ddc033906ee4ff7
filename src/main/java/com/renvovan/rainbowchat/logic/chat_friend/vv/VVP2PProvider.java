/*
 * Central access point for the P2P call engine. A lazily created singleton keeps the application
 * context and one VcController, while P2PController is fetched from its own singleton on every
 * call. login stores the numeric account in AccountManager.myAccount, which the static call
 * helpers then use as the local side. acceptRequest and startAVChat open the P2P link and share
 * startChatting, which either reports failure with a toast or opens the call screen. release
 * clears the account and the singleton, so the next getInstance builds a fresh provider.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.vc.core.P2PController;
import com.vc.core.VcController;

import net.renvovan.rainbowav.sdk.AccountManager;
import net.renvovan.rainbowav.sdk.util.NetworkUtil;

/**
 * 实时音视频（P2P引擎）的提供者：持有P2P控制器和音频控制器，登陆P2P服务，建立音视频通话.
 * <p>
 * P2P帐号就是用户的vv_id。
 */
public class VVP2PProvider
{
	private static final String TAG = VVP2PProvider.class.getSimpleName();

	private static VVP2PProvider instance = null;

	private Context context = null;
	private VcController vcController = new VcController();

	public static VVP2PProvider getInstance(Context context)
	{
		if(instance == null)
			instance = new VVP2PProvider(context.getApplicationContext());
		return instance;
	}

	private VVP2PProvider(Context context)
	{
		this.context = context;
	}

	public P2PController getP2PController()
	{
		return P2PController.getInstance();
	}

	public VcController getVcController()
	{
		return vcController;
	}

	/** 以自己的vv_id登陆P2P服务 */
	public void login(String vvId)
	{
		// The account is stored before initNet, and the call helpers below read
		// AccountManager.myAccount as the local side.
		AccountManager.myAccount = CommonUtils.getLongValue(vvId);
		getP2PController().initNet(context);
	}

	/** 注销时释放：停止音频，忘掉P2P帐号 */
	public void release()
	{
		vcController.uninit();
		AccountManager.myAccount = 0;
		// Dropping the instance means a later getInstance also creates a new VcController.
		instance = null;
	}

	/**
	 * 对方接受了自己的视频通话请求：向对方发起P2P连接，成功后进入通话界面.
	 *
	 * @param chatType P2P通话类型（2为音视频）
	 * @param friendAccount 对方的P2P帐号
	 */
	public static void acceptRequest(Activity activity, int chatType, long friendAccount, String friendName)
	{
		int code = getInstance(activity).getP2PController().requestAction(AccountManager.myAccount, friendAccount, NetworkUtil.getApn(activity), chatType);
		startChatting(activity, code, friendAccount, friendName);
	}

	/**
	 * 接听对方的视频通话请求：应答对方的P2P连接，成功后进入通话界面（可在后台线程中调用）.
	 *
	 * @param chatType P2P通话类型（2为音视频）
	 * @param friendAccount 对方的P2P帐号
	 */
	public static void startAVChat(Activity activity, int chatType, int friendAccount, String friendName)
	{
		// friendAccount is an int here and is widened to long for startChatting and the call
		// screen.
		int code = getInstance(activity).getP2PController().receiveAction(AccountManager.myAccount, friendAccount, NetworkUtil.getApn(activity), chatType, 0);
		startChatting(activity, code, friendAccount, friendName);
	}

	private static void startChatting(final Activity activity, int code, long friendAccount, String friendName)
	{
		// Any non-zero code from the engine counts as failure, and runOnUiThread lets the toast
		// work when startAVChat runs on a background thread.
		if(code != 0)
		{
			Log.e(TAG, "与" + friendAccount + "的P2P连接失败，errorCode=" + code);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WidgetUtils.showToast(activity, activity.getString(R.string.connection_failed), WidgetUtils.ToastType.WARN);
				}
			});
			return;
		}
		// The P2P account is looked up as a uid string. When no friend matches, the account text
		// itself is used as the uid; for example, account 123 with no match gives the uid "123".
		RosterElementEntity friend = MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(String.valueOf(friendAccount));
		activity.startActivity(IntentFactory.createVideoActivityNewIntent(activity
				, friend != null ? friend.getUser_uid() : String.valueOf(friendAccount), friendAccount, friendName));
	}
}
