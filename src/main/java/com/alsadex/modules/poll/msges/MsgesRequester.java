package com.alsadex.modules.poll.msges;

import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.poll.NotificationItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Requêteur ajax du MSGES
 * 
 * 
 */
public class MsgesRequester {

	/**
	 * Méthode qui requete le MSGES et retourne le flux JSON
	 * 
	 * @param date
	 * @param terminalId
	 * @return le flux JSON, ou null en cas d'erreur
	 */
	private static InputStream requestJsonNotif(long date, String terminalId) {
		// Stays null when any request step fails, which callers take as no data.
		InputStream content = null;

		// On prépare les paramètres qui seront passés à l'API
		String path = "/mapi/live/pollmsgandroid";

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
		postParams.add(new BasicNameValuePair("idPhone", terminalId));
		postParams.add(new BasicNameValuePair("idEvent", String.valueOf(GoomeoApp
				.getEventId())));
		postParams.add(new BasicNameValuePair("lang", Locale.getDefault()
				.getLanguage()));
		postParams.add(new BasicNameValuePair("format", "cjson"));
		// "last" carries the time of the last message seen, so the server returns only newer
		// messages.
		postParams.add(new BasicNameValuePair("last", String.valueOf(date)));
		postParams.add(new BasicNameValuePair("appVersion", Tools
				.getSoftwareVersion()));

		// On fixe les détails d'une requête ajax
		int timeoutConnection = 15000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		String url = GoomeoApp.getCurrentHost() + path;
		// In demonstration mode the demo host replaces the current host, with the same path.
		if (GoomeoApp.DEMONSTRATION)
			url = GoomeoApp.getDemoUrl() + path;

		HttpPost httpPost = new HttpPost(url);

		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParams);
			httpPost.setEntity(formEntity);

			// Execution de la requête ajax
			GoomeoApp.logInformation("Lancement de la requête de récupération du JSON ("
					+ url + ")");
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();

			// On supprime la réponse et la requête de la mémoire dès que
			// possible
			response.setEntity(null);
			httpPost.setEntity(null);
			System.gc();

			GoomeoApp.logInformation("Réponse reçue");

			if (httpEntity != null) {
				GoomeoApp.logInformation("Réponse non-vide");
				// The returned stream is still open and is read by the caller.
				content = httpEntity.getContent();
				System.gc();
			}

		} catch (UnsupportedEncodingException e) {
			GoomeoApp
					.logException(
							"Erreur d'encodage lors de la récupération du JSON depuis le web...",
							e);
		} catch (ClientProtocolException e) {
			GoomeoApp
					.logException(
							"Erreur de protocole lors de la récupération du JSON depuis le web...",
							e);
		} catch (IOException e) {
			GoomeoApp
					.logException(
							"Erreur de communication lors de la récupération du JSON depuis le web...",
							e);
		}
		return content;
	}

	/**
	 * Méthode qui récupère le MSGES et parse le JSON
	 * 
	 * @param date
	 * @param terminalId
	 * @return la liste des notifications (vide en cas d'erreur)
	 */
	public static ArrayList<NotificationItem> getNotifs(long date,
			String terminalId) {
		ArrayList<NotificationItem> result = new ArrayList<NotificationItem>();
		// On a request failure the list comes back empty, not null.
		InputStream inputStream = requestJsonNotif(date, terminalId);
		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class); // Memory profiling
			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonFactory factory = new JsonFactory();
				JsonParser jp = factory.createJsonParser(inputStream); // on parse
																	// le JSON
																	// directement
																	// depuis le
																	// flux
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS); // support
																			// caractères
																			// non
																			// échappé
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				JsonNode rootNode = mapper.readTree(jp);
				// The response should have a "msges" array; if it is missing, path returns a
				// missing node with no elements, so the list stays empty.
				Iterator<JsonNode> node = rootNode.path("msges").getElements();
				while (node.hasNext()) {
					JsonNode next = node.next();
					NotificationItem notif = new NotificationItem(next);
					result.add(notif);
				}
			} catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			} catch (JsonProcessingException e) {
				GoomeoApp.logException(
						"Erreur lors du traitement du JSON...", e);
			} catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}
			GoomeoApp.logHeap(JRequester.class); // Memory profiling
		}
		return result;
	}

}
