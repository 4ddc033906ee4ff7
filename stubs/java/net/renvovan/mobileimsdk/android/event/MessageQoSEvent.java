// Stand-in for MobileIMSDK's QoS events (net.renvovan.mobileimsdk, an outside library no registry
// serves). ClientCoreSDK calls them on the main thread.
package net.renvovan.mobileimsdk.android.event;

import java.util.ArrayList;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

public interface MessageQoSEvent
{
	/** QoS messages the server did not acknowledge in time. */
	void messagesLost(ArrayList<Protocal> lostMessages);

	/** The server acknowledged the QoS message with this fingerprint. */
	void messagesBeReceived(String theFingerPrint);
}
