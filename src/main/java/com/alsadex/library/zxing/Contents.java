package com.alsadex.library.zxing;

/**
 * Clés du Bundle ENCODE_DATA d'une carte de visite (convention de l'intent ENCODE de ZXing).
 */
public final class Contents {

	private Contents() {
	}

	/**
	 * Order matters: index 0 is the main value, 1 the secondary, 2 the tertiary.
	 */
	public static final String[] PHONE_KEYS = { "phone", "secondary_phone", "tertiary_phone" };

	public static final String[] EMAIL_KEYS = { "email", "secondary_email", "tertiary_email" };
}
