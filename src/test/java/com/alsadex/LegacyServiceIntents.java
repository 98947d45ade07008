package com.alsadex;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part de l'hôte : Android n'accepte un service implicite (l'inscription C2DM) que jusqu'à la cible 20,
 * cible de l'application (10) ; l'ombre de Robolectric le refuse toujours.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl {

	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
		// Android validates implicit service intents only for apps targeting Lollipop (21) or
		// later. Here the app targets 10, so the check is skipped and the C2DM registration intent
		// gets through.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
