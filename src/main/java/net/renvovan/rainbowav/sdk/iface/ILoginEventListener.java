/*
 * Success and failure callbacks, each passed the account and raw result bytes.
 */
package net.renvovan.rainbowav.sdk.iface;

/**
 * Told how logging in to the audio/video (P2P) service went.
 */
public interface ILoginEventListener
{
	void onLoginSucc(long account, byte[] data);

	void onLoginFail(long account, byte[] data);
}
