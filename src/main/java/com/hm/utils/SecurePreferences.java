/*
 * Stores strings in a private SharedPreferences file, each value encrypted with AES in CBC mode
 * under a key that is the SHA-256 digest of the given secret. With encryptKeys, each entry name is
 * also replaced by the Base64 of its SHA-256 digest. Every write draws a fresh random IV and
 * stores it in front of the ciphertext, and reads split it off again, so the same value stored
 * twice gives different stored text. Decryption failures read as null, while encryption failures
 * throw IllegalStateException.
 */
package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored AES-encrypted with a key derived from the given secure
 * key; with encryptKeys the entry names are stored hashed as well.
 */
public class SecurePreferences {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SharedPreferences mPreferences;
	private final SecretKeySpec mKey;
	private final boolean mEncryptKeys;
	private final SecureRandom mRandom = new SecureRandom();

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		mPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// SHA-256 gives 32 bytes, so the cipher uses a 256-bit AES key whatever the length of the
		// secret.
		mKey = new SecretKeySpec(sha256(secureKey), "AES");
		mEncryptKeys = encryptKeys;
	}

	/**
	 * A null value removes the entry, so getString then returns null for that name.
	 */
	public void put(String key, String value) {
		if (value == null) {
			removeValue(key);
		} else {
			mPreferences.edit().putString(toKey(key), encrypt(value)).apply();
		}
	}

	public String getString(String key) {
		String stored = mPreferences.getString(toKey(key), null);
		return stored == null ? null : decrypt(stored);
	}

	public void removeValue(String key) {
		mPreferences.edit().remove(toKey(key)).apply();
	}

	/**
	 * Removes every entry in the file, including any not written through this class.
	 */
	public void clear() {
		mPreferences.edit().clear().apply();
	}

	/**
	 * The same name always maps to the same stored name, so lookups still work. The hashed names
	 * can't be turned back into the originals.
	 */
	private String toKey(String key) {
		return mEncryptKeys ? Base64.encodeToString(sha256(key), Base64.NO_WRAP) : key;
	}

	private String encrypt(String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			mRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// The layout is 16 IV bytes followed by the ciphertext. For example, a 5-byte value
			// pads to one 16-byte block, giving 32 bytes before Base64.
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A value that can't be decrypted (another key, damaged) reads as absent. */
	private String decrypt(String stored) {
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 16 bytes are the IV. Stored text shorter than that fails here and reads as
			// null.
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
