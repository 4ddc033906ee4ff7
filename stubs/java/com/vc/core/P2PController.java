// Stand-in for the P2P audio/video engine com.vc.core.P2PController (native, not rebuilt).
package com.vc.core;

import android.content.Context;
import android.util.Log;

import net.renvovan.rainbowav.sdk.iface.ILoginEventListener;
import net.renvovan.rainbowav.sdk.iface.IReceiveEventListener;

import java.util.ArrayList;

/**
 * Stand-in for the P2P audio/video engine (com.vc.core, a native device and media service that is
 * not rebuilt). Nothing here reaches a peer: initNet tells the login listener the login failed,
 * and every session request fails with ERROR_NO_ENGINE, after the registered listeners have been
 * told the connection failed (event -2).
 */
public class P2PController
{
	/** the code requestAction and receiveAction return: no engine to connect with */
	public static final int ERROR_NO_ENGINE = -1;
	/** the event of a failed P2P connection */
	public static final int EVENT_CONNECT_FAILED = -2;

	private static final String TAG = "P2PController(stand-in)";
	private static final P2PController instance = new P2PController();

	private ILoginEventListener loginEventListener;
	private final ArrayList<IReceiveEventListener> requestEventListeners = new ArrayList<IReceiveEventListener>();

	public static P2PController getInstance()
	{
		return instance;
	}

	public void initNet(Context context)
	{
		Log.w(TAG, "no P2P engine: not logged in");
		if (loginEventListener != null)
			loginEventListener.onLoginFail(0, null);
	}

	public void setLoginEventListener(ILoginEventListener listener)
	{
		this.loginEventListener = listener;
	}

	public synchronized void registryRequestEventListener(IReceiveEventListener listener)
	{
		if (!requestEventListeners.contains(listener))
			requestEventListeners.add(listener);
	}

	public synchronized void unRegistryRequestEventListener(IReceiveEventListener listener)
	{
		requestEventListeners.remove(listener);
	}

	/** asks toAccount for a session of chatType; returns 0 when it could be sent */
	public int requestAction(long myAccount, long toAccount, int apn, int chatType)
	{
		return fail(toAccount);
	}

	/** accepts toAccount's session request; returns 0 when it could be sent */
	public int receiveAction(long myAccount, long toAccount, int apn, int chatType, int flag)
	{
		return fail(toAccount);
	}

	public void closeAction(long myAccount, long toAccount, int chatType)
	{
		Log.w(TAG, "no P2P engine: no session with " + toAccount + " to close");
	}

	private synchronized int fail(long toAccount)
	{
		Log.w(TAG, "no P2P engine: cannot connect to " + toAccount);
		for (IReceiveEventListener l : new ArrayList<IReceiveEventListener>(requestEventListeners))
			l.onReceiveEvent(EVENT_CONNECT_FAILED, toAccount, null);
		return ERROR_NO_ENGINE;
	}
}
