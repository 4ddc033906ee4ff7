// Stand-in for MobileIMSDK's message events (net.renvovan.mobileimsdk, an outside library no
// registry serves). ClientCoreSDK calls them on the main thread.
package net.renvovan.mobileimsdk.android.event;

public interface ChatMessageEvent
{
	/** Data from a user (or from the server, "0"), as sent: dataContent is still encrypted. */
	void onRecieveMessage(String fingerPrintOfProtocal, String userid, String dataContent, int typeu);

	/** An error code the server sent, with its text. */
	void onErrorResponse(int errorCode, String errorMsg);
}
