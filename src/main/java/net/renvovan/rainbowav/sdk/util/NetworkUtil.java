/*
 * Reads the active network from ConnectivityManager through one private helper: getApn() reports
 * its type and isNetSupport() whether it is connected.
 */
package net.renvovan.rainbowav.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network, as the audio/video service needs it.
 */
public class NetworkUtil
{
	/**
	 * @return the type of the active network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE...), or
	 * -1 when there is none
	 */
	public static int getApn(Context context)
	{
		NetworkInfo ni = activeNetwork(context);
		// With no active network there is no type to read, so -1 stands for none.
		return ni == null ? -1 : ni.getType();
	}

	/** @return true when a network is connected */
	public static boolean isNetSupport(Context context)
	{
		NetworkInfo ni = activeNetwork(context);
		// An active network may still be connecting, so having one is not enough; isConnected()
		// must also hold.
		return ni != null && ni.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context)
	{
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
