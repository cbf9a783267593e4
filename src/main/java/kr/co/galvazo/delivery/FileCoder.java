package kr.co.galvazo.delivery;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts a file into another with AES/CBC (the settings backup .txt → .zdb) and back; the
 * encrypted file starts with its random 16-byte IV.
 */
public class FileCoder {

	private final Key key;

	public FileCoder(Key key) {
		this.key = key;
	}

	/** Digits in the given radix, as many per byte as 255 takes in it (two for hex), to bytes. */
	public static byte[] toBytes(String digits, int radix) {
		int w = Integer.toString(255, radix).length();
		byte[] b = new byte[digits.length() / w];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(digits.substring(i * w, i * w + w), radix);
		return b;
	}

	public void encrypt(File in, File out) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(Files.readAllBytes(in.toPath()));
		byte[] all = new byte[16 + data.length];
		System.arraycopy(iv, 0, all, 0, 16);
		System.arraycopy(data, 0, all, 16, data.length);
		Files.write(out.toPath(), all);
	}

	public void decrypt(File in, File out) throws IOException, GeneralSecurityException {
		byte[] all = Files.readAllBytes(in.toPath());
		Files.write(out.toPath(), cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16));
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, key, new IvParameterSpec(iv));
		return c;
	}
}
