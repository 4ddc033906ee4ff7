package net.renvovan.rainbowav.sdk;

/**
 * The local user's account on the audio/video (P2P) service.
 */
public class AccountManager
{
	/** the account id, set once the service has logged in */
	public static long myAccount = 0;
}
