/*
 * Turns a string into its MD5 digest as lowercase hex. It returns null, after logging, when the
 * algorithm or UTF-8 is unavailable.
 */
package com.alsadex.library.goomeo.tool;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hachage des mots de passe
 */
public class Encrypt {

	/**
	 * MD5 du texte (UTF-8) en hexadécimal minuscule sur 32 caractères
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes positive, e.g. byte -1 becomes 255 and
				// prints "ff"; %02x pads to two digits, so 16 bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			GoomeoApp.logException("MD5 indisponible", e);
		} catch (UnsupportedEncodingException e) {
			GoomeoApp.logException("UTF-8 indisponible", e);
		}
		return null;
	}
}
