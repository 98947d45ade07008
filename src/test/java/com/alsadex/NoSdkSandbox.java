package com.alsadex;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part de l'hôte : les onglets sont des activités enfants (LocalActivityManager), que Robolectric
 * ne sait démarrer sous SDK 35 qu'en disant qu'aucune n'appartient au bac à sable des SDK.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {

	/**
	 * Always false, so every child activity the host starts is treated as an ordinary activity.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
