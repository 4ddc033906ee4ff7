// Stand-in for MobileIMSDK's link events (net.renvovan.mobileimsdk, an outside library no registry
// serves). ClientCoreSDK calls them on the main thread.
package net.renvovan.mobileimsdk.android.event;

public interface ChatBaseEvent
{
	/** The server's answer to the login: 0 is success, anything else the failure code. */
	void onLoginResponse(int errorCode);

	/** The connection to the server dropped; the SDK then logs in again by itself. */
	void onLinkClose(int errorCode);
}
