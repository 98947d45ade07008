/*
 * On any broadcast it logs receipt and, only on platform versions below API level 8, starts
 * NotificationService to check for news.
 */
package com.alsadex.modules.live.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alsadex.library.goomeo.app.GoomeoApp;

public class NewsNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Do notification handling
		GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".Services", "Receive Boradcast");
		
		if (android.os.Build.VERSION.SDK_INT < 8) {
			Intent i = new Intent(context, NotificationService.class);
			context.startService(i);
		}
	}
}
