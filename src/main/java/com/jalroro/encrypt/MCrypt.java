/*
 * Encrypts text for hex output: encrypt zero-pads the UTF-8 bytes and runs AES in CBC mode with a
 * fixed key and IV, and bytesToHex writes the result as lowercase hex.
 */
package com.jalroro.encrypt;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with AES-128-CBC, the text zero-padded to a multiple of 16 bytes.
 */
public class MCrypt {
	private static final String KEY = "YOUR_AES_KEY_16B";
	private static final String IV = "YOUR_AES_IV_16BY";

	private SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), "AES");
	private IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());

	public byte[] encrypt(String text) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		// NoPadding needs a whole number of 16-byte blocks, so the bytes are rounded up with
		// zeros: 20 bytes become 32, 16 stay 16, and empty text encrypts to no bytes.
		return cipher.doFinal(Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			// The mask maps each byte into 0 to 255, so byte -1 is written as ff; every byte gives
			// exactly two digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
