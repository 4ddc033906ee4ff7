/*
 * Keeps one process-wide RSA state in static fields: the client key pair and the server public
 * key. Every caller shares it, and each produceRSAKey or setKeyMap call replaces the pair for all
 * of them. produceRSAKey or setKeyMap must run before getClientPublicKey or getClientSrcMessage,
 * and setServerMessagePublicKey must run before getClientDestMessage. The two message methods turn
 * UTF-8 text into bytes and bytes into Base64 text, and hand the bytes to crypt, which feeds the
 * cipher one block at a time. Checked security failures come back as IllegalStateException.
 */
package RSA;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption of the IM payloads. The client makes its own key pair (produceRSAKey) and gets
 * the IM server's public key (error 302); it sends its own public key back (typeu 99). What it
 * sends is encrypted with the server's key, and what it receives was encrypted with its own.
 * Keys and ciphertext travel as Base64 text (keys X.509 / PKCS#8). A text longer than one RSA
 * block is cut into blocks, each encrypted on its own, and the cipher blocks are joined.
 */
public class RSAEncrypt
{
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final int KEY_SIZE = 2048;
	/** Bytes PKCS#1 padding takes from each block. */
	private static final int PADDING = 11;

	/**
	 * Static and shared by every caller; each new key pair overwrites both client fields together.
	 */
	private static PublicKey clientPublicKey = null;
	private static PrivateKey clientPrivateKey = null;
	private static PublicKey serverPublicKey = null;

	/**
	 * 生成客户端的密钥对（每次与IM服务器交换公钥前调用）.
	 */
	public static void produceRSAKey()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(KEY_SIZE);
			KeyPair pair = generator.generateKeyPair();
			clientPublicKey = pair.getPublic();
			clientPrivateKey = pair.getPrivate();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 恢复已保存的客户端密钥对（见RSAkeyTable）.
	 *
	 * @param publicKey Base64 of the X.509 public key
	 * @param privateKey Base64 of the PKCS#8 private key
	 */
	public static void setKeyMap(String publicKey, String privateKey)
	{
		try
		{
			KeyFactory factory = KeyFactory.getInstance("RSA");
			// Base64.getDecoder throws IllegalArgumentException on malformed text, and the catch
			// below does not wrap it.
			clientPublicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			clientPrivateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 设置IM服务端的公钥（Base64，服务端以302错误码发来）.
	 */
	public static void setServerMessagePublicKey(String publicKey)
	{
		try
		{
			serverPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 客户端公钥（Base64），发给服务端用于加密发给本客户端的数据.
	 */
	public static String getClientPublicKey()
	{
		// Throws NullPointerException until produceRSAKey or setKeyMap has run.
		return Base64.getEncoder().encodeToString(clientPublicKey.getEncoded());
	}

	/**
	 * 用服务端公钥加密要发出的数据.
	 *
	 * @param msg plain text
	 * @return Base64 of the joined cipher blocks
	 */
	public static String getClientDestMessage(String msg)
	{
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, serverPublicKey, msg.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 用客户端私钥解密收到的数据.
	 *
	 * @param msg Base64 of the joined cipher blocks
	 * @return plain text
	 */
	public static String getClientSrcMessage(String msg)
	{
		// The bytes are decoded to text only after all blocks are joined, so a UTF-8 character
		// split across two plain blocks comes back whole.
		return new String(crypt(Cipher.DECRYPT_MODE, clientPrivateKey, Base64.getDecoder().decode(msg)), StandardCharsets.UTF_8);
	}

	/**
	 * Runs the data through the cipher block by block: a cipher block is as long as the key's
	 * modulus, a plain block that long less the padding.
	 */
	private static byte[] crypt(int mode, Key key, byte[] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			// With the 2048-bit keys made here the modulus gives 256 bytes. Encryption reads plain
			// blocks of 245 bytes (256 less 11), and each one yields 256 cipher bytes; decryption
			// reads 256-byte blocks. For example, a 600-byte message goes in as 245+245+110 and
			// gives 768 cipher bytes, which decrypt as three 256-byte blocks.
			int block = ((RSAKey) key).getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? PADDING : 0);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty data skips the loop and gives an empty array, so an empty message encrypts to
			// an empty Base64 string.
			for (int i = 0; i < data.length; i += block)
			{
				// doFinal resets the cipher after each call, so the one initialised instance
				// serves every block.
				byte[] part = cipher.doFinal(data, i, Math.min(block, data.length - i));
				out.write(part, 0, part.length);
			}
			return out.toByteArray();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
