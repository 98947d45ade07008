package com.alsadex.modules.poll.msges;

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
import com.alsadex.models.poll.NotificationItem;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Service lancé par MsgesReceiver, qui récupère les nouveaux messages et
 * affiche une notification pour chacun
 * 
 */
public class MsgesService extends Service {

	private static final String TAG = GoomeoApp.getApplicationName()
			+ ".Services";
	private String terminalId;

	@Override
	public IBinder onBind(Intent intent) {
		GoomeoApp.logInformation(TAG, "onBind()");
		return null;
	}

	@Override
	public void onCreate() {
		GoomeoApp.logInformation(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GoomeoApp.logInformation(TAG, "onDestroy()");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		GoomeoApp.logInformation(TAG, "onStart()");
		SharedPreferences preferences = getSharedPreferences(
				GoomeoApp.getPreferencesFilename(),
				0);
		// A stored terminal id is used if present; otherwise the default value is sent.
		terminalId = preferences.getString("terminal_id", "000000000000"); // Terminal
																			// unique
																			// de
																			// l'utilisateur
		new RequestTask().execute();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		GoomeoApp.logInformation(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	private class RequestTask extends
			AsyncTask<Object, Object, ArrayList<NotificationItem>> {

		// Requete la liste des nouveaux notifs archivés sur le serveur depuis le
		// dernier contrôle
		@Override
		protected ArrayList<NotificationItem> doInBackground(Object... params) {
			SharedPreferences preferences = getSharedPreferences(
					GoomeoApp.getPreferencesFilename(),
					0);
			// When nothing is stored yet, the default is the current time in seconds, so the first
			// poll only asks for messages from now on.
			long date = preferences.getLong("poll_msges_last", System
					.currentTimeMillis() / 1000);

			ArrayList<NotificationItem> nbNews = MsgesRequester.getNotifs(date,
					terminalId);
			return nbNews;
		}

		@Override
		protected void onPostExecute(ArrayList<NotificationItem> result) {
			// Pour chaque nouveau message, on créé une nouvelle notification
			for (int i = 0; i < result.size(); i++) {
				NotificationItem item = result.get(i);

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

				int icon = R.drawable.notif;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);

				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = item.getDescription();

				// On configure la notification
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				Random rand = new Random();

				// Lorsque l'on clique sur la notification, on lance l'activité
				Intent notificationIntent = new Intent(context,
						MsgesLoading.class);
				notificationIntent.putExtra("notif", item); // On passe en
															// paramètre les
															// données du poll
															// dans l'extra du
															// Intent
				int code = rand.nextInt(99999999);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, GoomeoApp.getEventId() + code,
						notificationIntent, 0);

				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);

				// On envoi la notification
				mNotificationManager.notify(GoomeoApp.getEventId() + code,
						notification);

				// On met à jour le "last updated"
				SharedPreferences preferences = getSharedPreferences(
						GoomeoApp.getPreferencesFilename(),
						0);
				SharedPreferences.Editor edit = preferences.edit();
				// The date of the last item handled is saved, so the next poll starts after it;
				// this assumes items arrive in date order.
				edit.putLong("poll_msges_last", item.getDate());
				edit.commit();

			}

		}
	}
}
