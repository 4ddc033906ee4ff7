/*
 * One callback per session event, passed the event code, the sending account and raw bytes.
 */
package net.renvovan.rainbowav.sdk.iface;

/**
 * Told the events of an audio/video (P2P) session, e.g. 20 connected, -2 connection failed,
 * 18 the other side hung up.
 */
public interface IReceiveEventListener
{
	void onReceiveEvent(int eventType, long fromAccount, byte[] data);
}
