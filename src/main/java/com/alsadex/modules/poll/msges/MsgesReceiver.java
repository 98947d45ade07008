/*
 * Broadcast receiver that logs every broadcast it gets. Only when the platform version is below
 * API level 8 does it start MsgesService to poll for new messages; on newer versions it only logs.
 */
package com.alsadex.modules.poll.msges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alsadex.library.goomeo.app.GoomeoApp;

/**
 * Réception du Broadcast déclenchant une execution du service MSGES
 * 
 */
public class MsgesReceiver extends BroadcastReceiver {

	/**
	 * @see BroadcastReceiver.onReceive()
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".Services",
				"Receive Boradcast MSGES");
		int sdkVer = Build.VERSION.SDK_INT;
		if (sdkVer < 8) {
			Intent i = new Intent(context, MsgesService.class);
			context.startService(i);
		}
	}
}
