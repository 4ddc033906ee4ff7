// Stand-in for MobileIMSDK's client configuration (net.renvovan.mobileimsdk, an outside library no
// registry serves): where the IM server is. IMClientManager sets both before the first login.
package net.renvovan.mobileimsdk.android.conf;

public class ConfigEntity
{
	public static String serverIP = "127.0.0.1";
	public static int serverPort = 9903;
}
