/*
 * Checks for news and posts a notification about them. Each onStart reads the stored terminal id
 * and launches a RequestTask. The task reads the last pushed news id from the same preferences
 * file, passes it and the terminal id to LiveRequester.getNotification, and parses the reply as a
 * count. Back on the UI thread, it posts a notification when that count is positive, and tapping
 * the notification opens NewsNotificationLoading.
 */
package com.alsadex.modules.live.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.modules.live.LiveRequester;
import com.alsadex.orthotec.R;

public class NotificationService extends Service {

	private String terminalId;
	
	public IBinder onBind(Intent intent) {
		GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".Services", "onBind()");

		return null;
	}

	@Override
	public void onCreate() {
		GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".Services", "onCreate()");
		 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".Services", "onDestroy()");
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".Services", "onStart()");
		
		SharedPreferences settings = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
		// terminalId is set here before the task starts, and the task reads it in the background.
		terminalId = settings.getString("terminal_id", "000000000000");
		
		new RequestTask().execute();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".Services", "onUnbind()");

		return super.onUnbind(intent);
	}

	private class RequestTask extends AsyncTask<Object, Object, Integer> {
		
		@Override
		protected Integer doInBackground(Object... params) {
			SharedPreferences settings = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
			int newsIdPush = settings.getInt("id_news_push", 0);
			// The reply is parsed as a decimal integer, and Integer.valueOf throws
			// NumberFormatException if it is not one.
			int nbNews = Integer.valueOf(LiveRequester.getNotification(newsIdPush, terminalId));
			
			return nbNews;
		}

		@Override
		protected void onPostExecute(Integer result) {	
			// A zero or negative count posts nothing.
			if (result>0) {
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	
				int icon = R.drawable.notif;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
	
				Notification notification = new Notification(icon, tickerText, when);
	
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = String.format(getString(R.string.live_x_news), result);
				Intent notificationIntent = new Intent(context, NewsNotificationLoading.class);
				// The event id serves as both the PendingIntent request code and the notification
				// id, so a later notification with the same id replaces the one still shown.
				PendingIntent contentIntent = PendingIntent.getActivity(context, GoomeoApp.getEventId(), notificationIntent, 0);
	
		 		notification.defaults |= Notification.DEFAULT_LIGHTS;
		 		notification.defaults |= Notification.DEFAULT_SOUND;
		 		// Auto-cancel removes the notification once it is tapped, and the lights and sound
		 		// use the device defaults.
		 		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				
				mNotificationManager.notify(GoomeoApp.getEventId(), notification);
			}
		}
	}
}
