/*
 * Checks that a text spanning several RSA blocks survives encryption and decryption with a freshly
 * made key pair.
 */
package RSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Every IM payload rests on this: a text longer than one RSA block goes through a key and back. */
public class RSAEncryptTest
{
	@Test
	public void longTextRoundTripsThroughTheClientKey()
	{
		RSAEncrypt.produceRSAKey();
		// encrypt for the client's own key, as the server does for this client
		RSAEncrypt.setServerMessagePublicKey(RSAEncrypt.getClientPublicKey());
		// The client key text plus twenty repeats of mixed Chinese and Latin text makes the input
		// both long and multi-byte.
		String text = RSAEncrypt.getClientPublicKey() + " 你好，RainbowChat！".repeat(20);

		String cipherText = RSAEncrypt.getClientDestMessage(text);

		// A cipher text equal to the input would mean nothing was encrypted.
		assertNotEquals(text, cipherText);
		assertEquals(text, RSAEncrypt.getClientSrcMessage(cipherText));
	}
}
