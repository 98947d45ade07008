/*
 * Catches a throwable that no code on its thread handled and prints its stack trace into a string.
 * It writes that string to a file under the app's debug folder on external storage. It then starts
 * a separate thread that posts the trace, the app and device details, and any stored log lines to
 * the current host. Last, it hands the throwable to the handler that was the default when this
 * instance was built, so the report comes before the usual crash handling.
 */
package com.alsadex.library.goomeo.exceptions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class GoomeoExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Read once in the constructor. Every throwable caught here is passed on to it at the end of
	 * uncaughtException.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	/**
	 * Fixed when the class loads: the external storage root, then the package name, then a debug
	 * subfolder. Each report lands there as <timestamp>.stacktrace.
	 */
	private static final String localPath = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ GoomeoApp.getApplicationPackageName()
			+ File.separator
			+ "debug";
	/**
	 * Path added to GoomeoApp.getCurrentHost() when the report POST is built.
	 */
	private static final String url = "/mapi/bug/mail";

	public GoomeoExceptionHandler() {
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		System.out.println("lancement du thread d'interception");
	}

	public void uncaughtException(Thread t, Throwable e) {
		System.out.println("capture d'une exception");
		final String timestamp = Tools.getCurrentTimestamp();
		// The trace is printed into memory so that one string can go to both the file and the
		// server.
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		final String stacktrace = result.toString();
		printWriter.close();
		// For a timestamp T this gives "T.stacktrace". The same name is sent as the filename
		// field, so the saved file and the upload match.
		final String filename = timestamp + ".stacktrace";
		if (localPath != null) {
			writeToFile(stacktrace, filename);
		}
		if (url != null) {
			sendToServer(stacktrace, filename);
		}
		// Runs after the file write and after the upload thread has started. The upload is not
		// awaited, so it may still be running at this point.
		defaultUEH.uncaughtException(t, e);
	}

	private void writeToFile(String stacktrace, String filename) {
		try {
			// Any failure to open or write the file is caught and printed, so the upload and the
			// chained handler still run.
			BufferedWriter bos = new BufferedWriter(new FileWriter(localPath
					+ "/" + filename));
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendToServer(String stacktrace, String filename) {
		SendServer s = new SendServer(stacktrace, filename);
		s.start();
	}

	/**
	 * Builds one form-encoded POST and sends it once. An IOException is printed and the send is
	 * not retried.
	 */
	private class SendServer extends Thread {
		private String stack;
		private String filename;

		public SendServer(String stacktrace, String filename) {
			stack = stacktrace;
			this.filename = filename;
		}

		public void run() {
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connection timeout is set, at 15000 ms. No limit is set here for reading
			// the response.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(	GoomeoApp.getCurrentHost()
					+  url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("filename", this.filename));
			nvps.add(new BasicNameValuePair("stacktrace", this.stack));
			nvps.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
			nvps.add(new BasicNameValuePair("idPhone", String.valueOf(GoomeoApp
					.getTerminalID())));
			nvps.add(new BasicNameValuePair("idEvent", String.valueOf(GoomeoApp
					.getEventId())));
			nvps.add(new BasicNameValuePair("lang", Locale.getDefault()
					.getLanguage()));
			nvps.add(new BasicNameValuePair("screen", GoomeoApp
					.getScreenSize()));
			nvps.add(new BasicNameValuePair("format", "cjson"));
			nvps.add(new BasicNameValuePair("appVersion",
					Tools.getSoftwareVersion()));
			nvps.add(new BasicNameValuePair("model",
					android.os.Build.MODEL));
			nvps.add(new BasicNameValuePair("manufacturer",
					android.os.Build.MANUFACTURER));
			nvps.add(new BasicNameValuePair("phoneversion", android.os.Build.VERSION.RELEASE));
			
			// Extra log lines are stored in the preferences as one string under goomeo_logs,
			// joined by '|'. Each piece becomes its own field, so "a|b" adds log0=a and log1=b.
			SharedPreferences appPrefs = GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
			String logged = appPrefs.getString("goomeo_logs", "");
			String[] logs = logged.split("\\|");
			
			// Splitting an empty string gives one empty element, so an empty or missing entry adds
			// no log fields.
			if(!"".equals(logs[0]))
				for(int i = 0; i < logs.length; i++)
				{
					nvps.add(new BasicNameValuePair("log"+i, logs[i]));
				}
			
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				// The response is neither read nor checked.
				httpClient.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
}
