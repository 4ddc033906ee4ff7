// Stand-in for MobileIMSDK's sender (net.renvovan.mobileimsdk, an outside library no registry
// serves): login, data and logout packets over ClientCoreSDK's connection.
package net.renvovan.mobileimsdk.android.core;

import android.os.AsyncTask;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;
import net.renvovan.mobileimsdk.server.protocal.Protocal;

public class LocalDataSender
{
	private static LocalDataSender instance = null;

	public static LocalDataSender getInstance()
	{
		if (instance == null)
			instance = new LocalDataSender();
		return instance;
	}

	/**
	 * Sends data to a user ("0" is the server); 0 when sent. With QoS the server's ack comes as
	 * messagesBeReceived(fingerPrint), or messagesLost when it does not come; a null fingerPrint
	 * then gets a new one.
	 */
	public int sendCommonData(String dataContentWithString, String to_user_id, boolean QoS, String fingerPrint, int typeu)
	{
		ClientCoreSDK sdk = ClientCoreSDK.getInstance();
		return sdk.send(new Protocal(Protocal.DATA, sdk.getCurrentLoginUserId(), to_user_id, dataContentWithString
				, QoS && fingerPrint == null ? Protocal.genFingerPrint() : fingerPrint, QoS, typeu));
	}

	/** Tells the server this user logs out, then closes the connection; 0 when sent. */
	public int sendLoginout()
	{
		ClientCoreSDK sdk = ClientCoreSDK.getInstance();
		int code = sdk.send(new Protocal(Protocal.LOGOUT, sdk.getCurrentLoginUserId(), "0", null, null, false, 0));
		sdk.release();
		return code;
	}

	/**
	 * Connects and sends the login in the background; fireAfterSendLogin gets 0 when it was sent.
	 * The server's answer is read only after that, so it reaches onLoginResponse after
	 * fireAfterSendLogin has run.
	 */
	public static abstract class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer>
	{
		private final String loginUserId;
		private final String loginToken;

		public SendLoginDataAsync(String loginUserId, String loginToken)
		{
			this.loginUserId = loginUserId;
			this.loginToken = loginToken;
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			return ClientCoreSDK.getInstance().connect(loginUserId, loginToken);
		}

		@Override
		protected void onPostExecute(Integer code)
		{
			fireAfterSendLogin(code);
			if (code == 0)
				ClientCoreSDK.getInstance().startReading();
		}

		protected abstract void fireAfterSendLogin(int code);
	}
}
