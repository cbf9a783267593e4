package kr.co.galvazo.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the values the settlement screens send (phone, server, center): AES with the key kept
 * in this class, carried as Base64 text. The web server decodes them with the same key.
 */
public class AES_Convert {

	private static final byte[] KEY = "GvZ-rider-2017-k".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "GvZ-rider-iv-016".getBytes(StandardCharsets.UTF_8);

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}

	public static String Encode(String str) throws Exception {
		byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	/** Throws when the text was not made by Encode with this key. */
	public static String Decode(String str) throws Exception {
		byte[] dec = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.DEFAULT));
		return new String(dec, StandardCharsets.UTF_8);
	}
}
