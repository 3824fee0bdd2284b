package com.gallebex.mpfp.data;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the PIN before it is kept in the shared preferences. AES-128 in CBC mode with a random
 * IV; the result is Base64 of the IV followed by the cipher text, so it survives a preference
 * string.
 */
public class Encryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/** 16 characters, i.e. a 128-bit key. */
	private static final String KEY = "PinStoreKey-0001";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String plainText) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Throws when the text is not something encrypt produced (bad Base64, wrong length or
	 * padding); SplashScreen then takes the PIN as missing.
	 */
	public static String decrypt(String encryptedText) throws GeneralSecurityException {
		byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Encrypted value too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec getKey() {
		return new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
	}
}
