/*
 * Handles C2DM broadcasts: registration results and incoming push messages. A new registration id
 * is compared with the one in preferences and, if different, posted to the server on a background
 * thread, which saves it after the request. An "unregistered" result posts to a separate endpoint.
 * An incoming message sets the event id when one is supplied and raises a status-bar notification
 * only if the event id is positive: "live" messages open the news screen, any other module opens
 * the messages screen with a NotificationItem. The state shared across calls is GoomeoApp's event
 * id and the "registration_id" preference.
 */
package com.alsadex.orthotec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.poll.NotificationItem;
import com.alsadex.modules.live.notification.NewsNotificationLoading;
import com.alsadex.modules.poll.msges.MsgesLoading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras;
		String registrationId;
		String error;
		
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			extras = intent.getExtras();
			extras.keySet();
			// Read before the checks below, but used only when neither "error" nor "unregistered"
			// is present.
			registrationId = extras.getString("registration_id");
			
			// The three cases are tested in order and only the first match runs.
			if ((error = intent.getStringExtra("error")) != null) {
				GoomeoApp.logException(GoomeoApp.getApplicationName() + ".C2DM", "error : " + error);
			} else if ((error = intent.getStringExtra("unregistered")) != null) {
				GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".C2DM", "suppression push");
				(new ThreadUnregistration()).start();
			} else if (registrationId != null) {
				GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".C2DM", registrationId);
				saveAndSendRegistrationId(registrationId);
			}
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			extras = intent.getExtras();
			extras.keySet();
			
			GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".C2DM", "réception push");
			
			try {
				String module = extras.getString("module");
				String msge = extras.getString("msge");
				// C2DM transmet tous les champs en texte ; sans "idtarget", la cible vaut 0.
				int idTarget = extras.containsKey("idtarget") ? Integer.parseInt(extras.getString("idtarget")) : 0;
				String ssmodule = extras.getString("ssmodule");
				
				// An event id in the push replaces the app's current one before the check below.
				if (extras.containsKey("idevent")) {
					GoomeoApp.setEventId(Integer.parseInt(extras.getString("idevent")));
				}
				
				// Pushes arriving with no positive event id are dropped without a notification.
				if (GoomeoApp.getEventId() > 0) {
					if (module.equals("live")) {
						GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".C2DM", "push news");
						
						NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						
						int icon = R.drawable.notif;
						CharSequence tickerText = context.getString(R.string.app_name);
						long when = System.currentTimeMillis();
		
						Notification notification = new Notification(icon, tickerText, when);
						
						CharSequence contentTitle = context.getString(R.string.app_name);
						
						Intent notificationIntent = new Intent(context, NewsNotificationLoading.class);
						// The event id is both the request code and the notification id, so a
						// newer "live" push for the same event replaces the earlier one in the
						// tray.
						PendingIntent contentIntent = PendingIntent.getActivity(context, GoomeoApp.getEventId(), notificationIntent, 0);
						
						// Lights and sound use the device defaults, and the notification clears
						// itself when tapped.
						notification.defaults |= Notification.DEFAULT_LIGHTS;
				    	notification.defaults |= Notification.DEFAULT_SOUND;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
											
						notification.setLatestEventInfo(context, contentTitle, msge, contentIntent);
						
						mNotificationManager.notify(GoomeoApp.getEventId(), notification);
					} else {
						GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".C2DM", "push msges");
						
						// The item carries the message, module name and target id; its description
						// becomes the notification text.
						NotificationItem notif = new NotificationItem(msge, module, idTarget);
						
						NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						
						int icon = R.drawable.notif;
						CharSequence tickerText = context.getString(R.string.app_name);
						long when = System.currentTimeMillis();
		
						Notification notification = new Notification(icon, tickerText, when);
						
						CharSequence contentTitle = context.getString(R.string.app_name);
						CharSequence contentText = notif.getDescription();
						
						notification.defaults |= Notification.DEFAULT_LIGHTS;
				    	notification.defaults |= Notification.DEFAULT_SOUND;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						
						Random rand = new Random();
						// code lies in 0..99999998 and is added to the event id, so event 12 with
						// code 345 gives id 357; each message push thus gets its own notification
						// and request code instead of replacing the last one.
						int code = rand.nextInt(99999999);
						
						Intent notificationIntent = new Intent(context, MsgesLoading.class);
						// MsgesLoading receives the item under the extra key "notif".
						notificationIntent.putExtra("notif", notif);
						PendingIntent contentIntent = PendingIntent.getActivity(context, GoomeoApp.getEventId() + code, notificationIntent, 0);
						
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						
						mNotificationManager.notify(GoomeoApp.getEventId() + code, notification);						
					}
				}
			} catch (Exception ex) {
				// Any failure in this block, such as a non-numeric idtarget or idevent or a
				// missing module, ends in this single warning and no notification.
				GoomeoApp.logWarning(GoomeoApp.getApplicationName() + ".C2DM", "error réception");
			}
		}
	}
	
	private void saveAndSendRegistrationId(String registrationId) {
		
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences preferences = GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
		
		// The empty default makes the very first id always count as new.
		String sysRegId = preferences.getString("registration_id", "");
		
		// The server is contacted only when the id changes; the id is saved only once the request
		// succeeds, so a failed request is sent again when the same id arrives later.
		if (!sysRegId.equals(registrationId)) {
			GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".C2DM", "nouveau RegId");
			
			(new ThreadRegistration(registrationId)).start();
		}
	}
	
	/**
	 * Runs the network request off the receiver's thread; holds the id to send and to save once
	 * the request returns.
	 */
	private class ThreadRegistration extends Thread {
		
		private String registrationId;
		
		public ThreadRegistration(String registrationId) {
			super();
			this.registrationId = registrationId;
		}
		
		@Override
		public void run() {
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connection timeout is set, 15 seconds.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			String url = GoomeoApp.getCurrentHost() + "/mapi/event/push";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			nvps.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
            nvps.add(new BasicNameValuePair("idPhone", String.valueOf(GoomeoApp.getTerminalID())));
            nvps.add(new BasicNameValuePair("idEvent", String.valueOf(GoomeoApp.getEventId())));
            nvps.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
            nvps.add(new BasicNameValuePair("screen", GoomeoApp.getScreenSize()));
            nvps.add(new BasicNameValuePair("format", "cjson"));
            nvps.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
            // The token is the C2DM registration id; the other fields identify the app, device,
            // event, language, screen, response format and version.
            nvps.add(new BasicNameValuePair("token", this.registrationId));
            
            try {
	            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				// The response is not read; any request that returns without an IOException leads
				// to the id being stored.
				httpClient.execute(httpPost);
				
				SharedPreferences.Editor edit = GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0).edit();
				// Same key that saveAndSendRegistrationId reads back for its comparison.
				edit.putString("registration_id", this.registrationId);
				edit.commit();
				
			} catch (IOException e) {
				// On failure the error is only printed and nothing is stored.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the same fields as registration, minus the token, to the "nopush" endpoint; the stored
	 * registration id is left as it is.
	 */
	private class ThreadUnregistration extends Thread {
		
		public ThreadUnregistration() {
			super();
		}
		
		@Override
		public void run() {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			String url = GoomeoApp.getCurrentHost() + "/mapi/event/nopush";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			nvps.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
            nvps.add(new BasicNameValuePair("idPhone", String.valueOf(GoomeoApp.getTerminalID())));
            nvps.add(new BasicNameValuePair("idEvent", String.valueOf(GoomeoApp.getEventId())));
            nvps.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
            nvps.add(new BasicNameValuePair("screen", GoomeoApp.getScreenSize()));
            nvps.add(new BasicNameValuePair("format", "cjson"));
            nvps.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
            
            try {
	            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				httpClient.execute(httpPost);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
