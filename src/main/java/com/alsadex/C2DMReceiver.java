/*
 * Handles Android C2DM broadcasts of two kinds: registration results and incoming push messages. A
 * new registration id is checked against the one in the shared preferences and, only when it
 * differs, stored and sent to the server's push endpoint on a ThreadRegistration. An
 * unregistration starts a ThreadUnregistration, which posts the same device fields without a token
 * to the nopush endpoint. A received push may reset the current event id, and while that id is
 * above zero it raises a system notification. A "live" module opens NewsNotificationLoading and
 * any other module opens MsgesLoading with a NotificationItem. Both threads keep the HTTP calls
 * off the thread that runs onReceive.
 */
package com.alsadex;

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
import com.alsadex.orthotec.R;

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

/**
 * 
 * CLASSE C2DMReceiver
 * Lors de l'inscription à push notification, le mobile reçoit un RegId de GoogleService
 * Puis, la réception d'une notification lance la notification systeme
 *
 */
public class C2DMReceiver extends BroadcastReceiver {
	/** Lors de la réception d'un RegId, App renvoi vers les WebServices pour une inscription complète au push */
	private class ThreadRegistration extends Thread{

		/**
		 * Sent to the server as the "token" form field, the only field that differs from the
		 * unregistration request.
		 */
		private String registrationId;
		
		public ThreadRegistration(String registrationId) {
			this.registrationId = registrationId;
		}

		@Override
		public void run() { 

			/* Initialisation */
			HttpParams httpParameters = new BasicHttpParams();
			// 15*1000 = 15 000 ms, which limits only how long opening the connection may take.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15*1000);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			// The response is neither read nor checked, so the server's answer has no effect on
			// the app.
			HttpPost httpPost = new HttpPost(GoomeoApp.getCurrentHost()+"/mapi/event/push");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("apiKey",GoomeoApp.getAPIKey()));
			nvps.add(new BasicNameValuePair("idPhone",String.valueOf(GoomeoApp.getTerminalID())));
			nvps.add(new BasicNameValuePair("idEvent",String.valueOf(GoomeoApp.getEventId())));
			nvps.add(new BasicNameValuePair("lang",Locale.getDefault().getLanguage()));
			nvps.add(new BasicNameValuePair("screen",GoomeoApp.getScreenSize()));
			nvps.add(new BasicNameValuePair("format","cjson"));
			nvps.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
			nvps.add(new BasicNameValuePair("token",this.registrationId));

			/* Lancement processus */
			try {
				// UnsupportedEncodingException is a subclass of IOException, so the catch below
				// covers the encoding step as well as the request.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				// A network failure only prints a stack trace. Nothing is retried and the caller
				// is not told.
				httpClient.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** Lors de la désinscription du push, App prévient les WebServices */
	private class ThreadUnregistration extends Thread{
				
		public ThreadUnregistration() {
			
		}

		@Override
		public void run() { 

			/* Initialisation */
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15*1000);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			// Uses the same device fields as the registration request but no token, so the server
			// must tell the device apart by apiKey, idPhone and idEvent.
			HttpPost httpPost = new HttpPost(GoomeoApp.getCurrentHost()+"/mapi/event/nopush");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("apiKey",GoomeoApp.getAPIKey()));
			nvps.add(new BasicNameValuePair("idPhone",String.valueOf(GoomeoApp.getTerminalID())));
			nvps.add(new BasicNameValuePair("idEvent",String.valueOf(GoomeoApp.getEventId())));
			nvps.add(new BasicNameValuePair("lang",Locale.getDefault().getLanguage()));
			nvps.add(new BasicNameValuePair("screen",GoomeoApp.getScreenSize()));
			nvps.add(new BasicNameValuePair("format","cjson"));
			nvps.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));			

			/* Lancement processus */
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				httpClient.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			Bundle bundle=intent.getExtras();
			bundle.keySet();

			String registrationId=bundle.getString("registration_id");

			// The order of checks matters. An intent with an "error" extra is only logged, even
			// when it also holds a registration_id.
			if (intent.getStringExtra("error")!=null) {
				// registration failed
				GoomeoApp.logException(GoomeoApp.getApplicationName()+".C2DM","error : "+intent.getStringExtra("error"));
			}else if (intent.getStringExtra("unregistered")!=null) {
				GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".C2DM","suppression push");
				new ThreadUnregistration().start();
			} else if (registrationId!=null) {
				GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".C2DM",registrationId);
				// Goes through the preferences check, so the same id received again causes no
				// second server call.
				saveAndSendRegistrationId(registrationId);
			}
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			Bundle bundle=intent.getExtras();
			bundle.keySet();

			GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".C2DM","réception push");

			try {
				String module = bundle.getString("module");
				String msge = bundle.getString("msge");
				// A missing idtarget gives 0. A value that is not a number throws
				// NumberFormatException, and the outer catch then drops the whole push with a
				// warning.
				int idTarget = bundle.containsKey("idtarget") ? Integer.parseInt(bundle.getString("idtarget")) : 0;
				bundle.getString("ssmodule");

				// Runs before the check below, so a push with idevent "0" sets the event id to 0
				// and shows no notification.
				if(bundle.containsKey("idevent"))
					GoomeoApp.setEventId(Integer.parseInt(bundle.getString("idevent")));

				if (GoomeoApp.getEventId()>0){
					// A push without a "module" extra throws a NullPointerException here, which
					// ends in the catch at the bottom.
					if(module.equals("live")){
						GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".C2DM","push news");
						
						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	
						int icon = R.drawable.notif;
						CharSequence tickerText = context.getString(R.string.app_name);
						long when = System.currentTimeMillis();
	
						Notification notification = new Notification(icon, tickerText, when);
	
						Context contextNews = context;
						CharSequence contentTitle = context.getString(R.string.app_name);
						Intent notificationIntent = new Intent(contextNews, NewsNotificationLoading.class);
						// The request code and the notification id are both the event id. A new
						// live push for the same event therefore replaces the earlier one in the
						// tray.
						PendingIntent contentIntent = PendingIntent.getActivity(contextNews, GoomeoApp.getEventId(), notificationIntent, 0);
	
						// Adds the default light and sound and removes the notification once the
						// user taps it.
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
						notification.setLatestEventInfo(contextNews, contentTitle, msge, contentIntent);
	
						mNotificationManager.notify(GoomeoApp.getEventId(), notification);
						
					}else{
						GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".C2DM","push msges");
						
						NotificationItem notif = new NotificationItem(msge, module, idTarget);

						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

						int icon = R.drawable.notif;
						CharSequence tickerText = context.getString(R.string.app_name);
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon, tickerText, when);

						Context contextMessage = context;
						CharSequence contentTitle = context.getString(R.string.app_name);
						CharSequence contentText = notif.getDescription();

						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// The random id lies in 0..99999998 and is added to the event id, for
						// example event 12 with random 345 gives 357. Message notifications
						// therefore usually get different slots. Their PendingIntents also get
						// different request codes, so each one keeps its own "notif" extra instead
						// of reusing an existing PendingIntent.
						Random rand = new Random();
						int notif_id = rand.nextInt(99999999);
						Intent notificationIntent = new Intent(contextMessage, MsgesLoading.class);
						notificationIntent.putExtra("notif", notif);
						PendingIntent contentIntent = PendingIntent.getActivity(contextMessage, GoomeoApp.getEventId()+notif_id, notificationIntent, 0);


						notification.setLatestEventInfo(contextMessage, contentTitle, contentText, contentIntent);

						mNotificationManager.notify(GoomeoApp.getEventId()+notif_id, notification);
					}
				}
			}catch(Exception e){
				// Catches any failure from parsing the extras or building the notification. Only a
				// warning is logged, and the push is lost.
				GoomeoApp.logWarning(GoomeoApp.getApplicationName()+".C2DM","error réception");
			}
		}
	}
	
	private void saveAndSendRegistrationId(String registrationId) {
		// Mode 0 is Context.MODE_PRIVATE. The same file and the key "registration_id" hold the
		// last id that was sent.
		SharedPreferences preferences=GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);		
		String sysRegId=preferences.getString("registration_id",""); //récupère la clé de préférence
		// When the ids are equal nothing happens, so the server hears about each new id only once.
		if(!sysRegId.equals(registrationId)){
			GoomeoApp.logInformation(GoomeoApp.getApplicationName()+".C2DM","nouveau RegId");
			SharedPreferences.Editor edit=preferences.edit(); //active le mode modification des préférences
			edit.putString("registration_id",registrationId); //sauvegarde les nouvelles données dans les préférences
			// commit() writes the id at once, before the POST starts. If that POST later fails,
			// the id is already stored, and receiving the same id again sends nothing.
			edit.commit();	
			
			new ThreadRegistration(registrationId).start();
		}
	}
}
