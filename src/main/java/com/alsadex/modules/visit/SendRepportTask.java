/*
 * Sends a report in the three AsyncTask phases. onPreExecute runs on the UI thread: it copies the
 * email field and every checkbox state into fields, saves the email under "mv_card_mail" for the
 * next screen, and shows a progress dialog that cannot be cancelled. doInBackground calls
 * preparePost, which turns the favourites of each selected section, read from SQLite, into a
 * multipart body, and posts it through SecureRequester to "/mapi/event/report". onPostExecute
 * closes the progress dialog and shows a success message whose button finishes the activity, or a
 * failure message that leaves the form open for another try.
 */
package com.alsadex.modules.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.requester.SecureRequester;
import com.alsadex.orthotec.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SendRepportTask extends AsyncTask<Object, Object, Boolean> {

	/**
	 * Used both as the context for preferences, the database and dialogs and as the activity that
	 * is finished after a successful send.
	 */
	private Activity mContext;
	private LinearLayout mContent;
	private ProgressDialog dialog;

	private boolean hasExhibitors;
	private boolean hasScheduller;
	private boolean hasSpeakers;
	private boolean hasProducts;
	private boolean hasPartage;
	/**
	 * Read from the audio checkbox in onPreExecute; when true, every selected section also
	 * attaches the audio note file of each row whose file exists.
	 */
	private boolean hasAudio = false;
	private boolean hasNetwork;
	private String masterMail;

	public SendRepportTask(Activity c, LinearLayout content) {
		mContext = c;
		mContent = content;
	}

	protected void onPreExecute() {
		// Saved before sending, so the address is remembered even if the request later fails.
		masterMail = ((EditText) mContent.findViewById(R.id.masterMail)).getText().toString();
		SharedPreferences settings = mContext.getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mv_card_mail", masterMail);
		editor.commit();

		CheckBox audio = (CheckBox) mContent.findViewById(R.id.sendAudio);
		hasAudio = audio.isChecked();

		CheckBox partage = (CheckBox) mContent.findViewById(R.id.partageMail);
		hasPartage = partage.isChecked();

		CheckBox exhib = (CheckBox) mContent.findViewById(R.id.sendExhib);
		CheckBox schedul = (CheckBox) mContent.findViewById(R.id.sendSchedul);
		CheckBox network = (CheckBox) mContent.findViewById(R.id.sendNetwork);
		CheckBox speakers = (CheckBox) mContent.findViewById(R.id.sendSpk);
		CheckBox products = (CheckBox) mContent.findViewById(R.id.sendProduct);
		hasExhibitors = exhib.isChecked();
		hasScheduller = schedul.isChecked();
		hasSpeakers = speakers.isChecked();
		hasNetwork = network.isChecked();
		hasProducts = products.isChecked();

		// Non-cancelable, so the user waits for onPostExecute, which is the only place it is
		// dismissed.
		dialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.mv_rapport_send_pending), true);
		dialog.setCancelable(false);
	}

	protected Boolean doInBackground(Object... params) {
		MultipartEntity parameters = preparePost();
		// The result depends only on requestMultipart's boolean return; preparePost's errors are
		// logged there and do not change it.
		boolean result = SecureRequester.requestMultipart("/mapi/event/report", parameters);
		return result;
	}

	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		// result is a Boolean and is unboxed here, so it must not be null.
		if (result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.mv_rapport_send_success)).setCancelable(false)
			        .setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
					        mContext.finish();
				        }
			        });
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.mv_rapport_send_failure)).setCancelable(false)
			        .setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
					        // Only the dialog closes on failure; the activity stays with the
					        // user's choices intact.
					        dialog.dismiss();
				        }
			        });
			builder.show();
		}
	}

	private MultipartEntity preparePost() {
		// Each record adds several parts, and an audio note adds a file part.
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		SQLiteDatabase db = DatabaseManager.getDB(mContext);

		try {
			multipartEntity.addPart("apiKey", new StringBody(GoomeoApp.getAPIKey()));
			multipartEntity.addPart("idPhone", new StringBody(String.valueOf(GoomeoApp.getTerminalID())));
			multipartEntity.addPart("idEvent", new StringBody(String.valueOf(GoomeoApp.getEventId())));
			multipartEntity.addPart("lang", new StringBody(Locale.getDefault().getLanguage()));
			multipartEntity.addPart("format", new StringBody("cjson"));
			// Address and share flag are joined with ";" into a single part instead of being sent
			// as two fields.
			multipartEntity.addPart("mymail", new StringBody(masterMail + ";" + hasPartage));
			multipartEntity.addPart("appVersion", new StringBody(Tools.getSoftwareVersion()));

			if (hasExhibitors) {
				DBExhibitorAdapter exhibDb = new DBExhibitorAdapter(db);
				Cursor exhibs;
				try {
					exhibs = exhibDb.getAllFavoriteExhibitors(GoomeoApp.getEventId());
					if (exhibs.moveToFirst()) {
						do {
							// Keys follow the pattern section[id][n]: 0 is the rating, 1 the text
							// note or "" when null, 2 the inverted checked flag. Example: exh_id
							// 42, rating 3, exh_checked 1 gives exhibitors[42][0]=3 and
							// exhibitors[42][2]=0.
							String expId = String.valueOf(exhibs.getInt(exhibs.getColumnIndex("exh_id")));
							String done = "1";
							// The flag is inverted: a stored 1 is sent as "0", and any other
							// value, including 0, as "1".
							if (exhibs.getInt(exhibs.getColumnIndex("exh_checked")) == 1) {
								done = "0";
							}
							String noteM = "";
							if (exhibs.getString(exhibs.getColumnIndex("exh_note_m")) != null) {
								noteM = exhibs.getString(exhibs.getColumnIndex("exh_note_m"));
							}

							multipartEntity.addPart("exhibitors[" + expId + "][0]", new StringBody(
							        String.valueOf(exhibs.getInt(exhibs.getColumnIndex("exh_rating")))));
							multipartEntity.addPart("exhibitors[" + expId + "][1]", new StringBody(noteM));
							multipartEntity.addPart("exhibitors[" + expId + "][2]", new StringBody(done));

							if (hasAudio) {
								String filePath = exhibs.getString(exhibs.getColumnIndex("exh_note_a"));
								if (filePath != null) {
									File note = new File(filePath);
									// A path whose file no longer exists is skipped silently, so
									// the row is still sent without its audio part.
									if (note.exists())
										multipartEntity.addPart("exhibitors_" + expId, new FileBody(note));
								}
							}

						} while (exhibs.moveToNext());
					}

				} catch (SQLException e) {
					// A database error is logged and the loop for this section stops, but later
					// sections are still added and the post still goes out.
					GoomeoApp.logException(DBExhibitorAdapter.TAG, "erreur BDD");
				}
			}

			if (hasScheduller) {
				DBSchedulerAdapter schedulDB = new DBSchedulerAdapter(db);
				Cursor schedul;
				try {
					schedul = schedulDB.getFavoriteSchedulers(GoomeoApp.getEventId());
					if (schedul.moveToFirst()) {
						do {
							String schedulId = String.valueOf(schedul.getInt(schedul.getColumnIndex("sch_id")));
							String done = "1";
							if (schedul.getInt(schedul.getColumnIndex("sch_checked")) == 1) {
								done = "0";
							}
							String noteM = "";
							if (schedul.getString(schedul.getColumnIndex("sch_note_m")) != null) {
								noteM = schedul.getString(schedul.getColumnIndex("sch_note_m"));
							}

							multipartEntity.addPart("agenda[" + schedulId + "][0]", new StringBody(
							        String.valueOf(schedul.getInt(schedul.getColumnIndex("sch_rating")))));
							multipartEntity.addPart("agenda[" + schedulId + "][1]", new StringBody(noteM));
							multipartEntity.addPart("agenda[" + schedulId + "][2]", new StringBody(done));

							if (hasAudio) {
								String filePath = schedul.getString(schedul.getColumnIndex("sch_note_a"));
								if (filePath != null) {
									File note = new File(filePath);
									if (note.exists()) {
										System.out.println("shcedul audio OK");
										multipartEntity.addPart("agenda_" + schedulId, new FileBody(note));
									}
								}
							}

						} while (schedul.moveToNext());
					}
				} catch (SQLException e) {
					GoomeoApp.logException(DBSchedulerAdapter.TAG, "erreur BDD");
				}
			}

			if (hasSpeakers) {
				DBSpeakerVisiteAdapter schedulDB = new DBSpeakerVisiteAdapter(db);
				Cursor schedul;
				try {
					schedul = schedulDB.getAllFavoriteSpeakers(GoomeoApp.getEventId());
					if (schedul.moveToFirst()) {
						do {
							// Speakers are read by column position rather than name: 1 id, 3 text
							// note, 4 audio path, 5 rating, 7 checked flag; a change in the
							// adapter's column order shifts all of these.
							String schedulId = String.valueOf(schedul.getInt(1));
							String done = "1";
							if (schedul.getInt(7) == 1) {
								done = "0";
							}
							String noteM = "";
							if (schedul.getString(3) != null) {
								noteM = schedul.getString(3);
							}

							multipartEntity.addPart("speakers[" + schedulId + "][0]",
							        new StringBody(String.valueOf(schedul.getInt(5))));
							multipartEntity.addPart("speakers[" + schedulId + "][1]", new StringBody(noteM));
							multipartEntity.addPart("speakers[" + schedulId + "][2]", new StringBody(done));

							if (hasAudio) {
								String filePath = schedul.getString(4);
								if (filePath != null) {
									File note = new File(filePath);
									if (note.exists()) {
										System.out.println("shcedul audio OK");
										multipartEntity.addPart("speakers_" + schedulId, new FileBody(note));
									}
								}
							}

						} while (schedul.moveToNext());
					}
				} catch (SQLException e) {
					GoomeoApp.logException(DBSchedulerAdapter.TAG, "erreur BDD");
				}
			}

			if (hasProducts) {
				DBProductsVisiteAdapter schedulDB = new DBProductsVisiteAdapter(db);
				Cursor schedul;
				try {
					// Products use the same column positions as speakers and the same key pattern
					// under "products".
					schedul = schedulDB.getAllFavoriteSpeakers(GoomeoApp.getEventId());
					if (schedul.moveToFirst()) {
						do {
							String schedulId = String.valueOf(schedul.getInt(1));
							String done = "1";
							if (schedul.getInt(7) == 1) {
								done = "0";
							}
							String noteM = "";
							if (schedul.getString(3) != null) {
								noteM = schedul.getString(3);
							}

							multipartEntity.addPart("products[" + schedulId + "][0]",
							        new StringBody(String.valueOf(schedul.getInt(5))));
							multipartEntity.addPart("products[" + schedulId + "][1]", new StringBody(noteM));
							multipartEntity.addPart("products[" + schedulId + "][2]", new StringBody(done));

							if (hasAudio) {
								String filePath = schedul.getString(4);
								if (filePath != null) {
									File note = new File(filePath);
									if (note.exists())
										multipartEntity.addPart("products_" + schedulId, new FileBody(note));
								}
							}

						} while (schedul.moveToNext());
					}
				} catch (SQLException e) {
					GoomeoApp.logException(DBSchedulerAdapter.TAG, "erreur BDD");
				}
			}

			/*
			 * NETWORK
			 */

			if (hasNetwork) {
				DBEncountersAdapter encDB = new DBEncountersAdapter(db);
				Cursor encounters;
				try {
					encounters = encDB.getEncounters(GoomeoApp.getEventId(), "UPPER(enc_name) ASC");
					// A null or empty cursor adds no networking parts at all.
					if (encounters != null && encounters.getCount() > 0) {
						// index of the contact in the sent report
						int encId = 0;
						// Contacts are indexed by their position in the name-sorted cursor,
						// starting at 0, not by a database id, so indexes change when encounters
						// are added or removed.
						for (encounters.moveToFirst(); !encounters.isAfterLast(); encounters.moveToNext()) {

							StringBody contactName = new StringBody(encounters.getString(1) == null ? "" : encounters
							        .getString(1));
							// The field order in the keys is 0 first name, 1 family name, 2 email,
							// 3 phone, 4 company, 5 title. Name, email and phone come from cursor
							// columns 1, 3 and 2; an encounter has no family name, company or
							// title, so those parts are sent empty.
							multipartEntity.addPart("networking[" + encId + "][0]", contactName);

							StringBody contactFamilyName = new StringBody("");
							multipartEntity.addPart("networking[" + encId + "][1]", contactFamilyName);

							StringBody contactEmail = new StringBody(encounters.getString(3) == null ? "" : encounters
							        .getString(3));
							multipartEntity.addPart("networking[" + encId + "][2]", contactEmail);

							StringBody contactPhoneNumber = new StringBody(encounters.getString(2) == null ? "" : encounters
									.getString(2));
							multipartEntity.addPart("networking[" + encId + "][3]", contactPhoneNumber);

							StringBody contactCompany = new StringBody("");
							multipartEntity.addPart("networking[" + encId + "][4]", contactCompany);

							StringBody contactTitle = new StringBody("");
							multipartEntity.addPart("networking[" + encId + "][5]", contactTitle);

							encId++;
						}
						// Only this cursor is closed here, after the last row has been read.
						encounters.deactivate();
						encounters.close();
					}
				} catch (SQLException e) {
					GoomeoApp.logException(DBSchedulerAdapter.TAG, "erreur BDD");
				}

			}

		} catch (UnsupportedEncodingException e) {

			// StringBody can throw this; the single catch covers every section, so the entity
			// returned keeps whatever parts were added before the failure and is still sent.
			GoomeoApp.logException("Erreur multipart");
		}
		return multipartEntity;
	}

	/**
	 * Requête d'envoi du rapport.
	 */
	@SuppressWarnings("deprecation")
    private boolean postRequest(MultipartEntity parameters) {

		boolean retour = false;
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 15000;
		// The 15000 ms limit applies only to establishing the connection; no read timeout is set.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		String url = GoomeoApp.getCurrentHost() + "/mapi/event/report";
		HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.setEntity(parameters);

			GoomeoApp.logInformation("Lancement de la requête du rapport (" + url + ")");

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			// Entity references are cleared from both response and request before the result is
			// judged.
			httpResponse.setEntity(null);
			httpPost.setEntity(null);
			System.gc();

			GoomeoApp.logInformation("Réponse reçue");

			if (httpEntity != null) {
				GoomeoApp.logInformation("Réponse non-vide");
				System.gc();
			}
			// True is returned whenever execute() completes without an exception, whatever the
			// HTTP status code or response body.
			retour = true;

		} catch (UnsupportedEncodingException e) {

			GoomeoApp.logException("Erreur d'encodage lors de l'envoie du rapport...", e);

		} catch (ClientProtocolException e) {

			GoomeoApp.logException("Erreur de protocole lors de la récupération du retour rapport...", e);

		} catch (IOException e) {

			GoomeoApp.logException("Erreur de communication lors de la récupération du retour rapport depuis le web...", e);

		}
		return retour;
	}
}
