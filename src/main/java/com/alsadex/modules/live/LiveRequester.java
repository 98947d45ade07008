/*
 * Fetches live-module data from the platform by HTTP POST and turns the JSON replies into a news
 * count, news lists and wall message lists. Each public getter calls a private request builder
 * that posts form parameters to the current host, or to the demo URL in demonstration mode, then
 * parses the returned stream with Jackson, allowing unquoted control characters and backslash
 * escapes. News and wall replies are read through an InflaterInputStream, while the notification
 * poll is read as plain text. Network and parse failures are logged and give 0, an empty list or a
 * null stream instead of an exception. Posting to the wall is handed to SecureRequester.
 */
package com.alsadex.modules.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.requester.SecureRequester;
import com.alsadex.models.live.News;
import com.alsadex.models.live.Wall;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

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
 * Classe représentant la récupération des flux JSON des news d'un live depuis
 * la plateforme.
 * 
 */
public class LiveRequester {

	/**
	 * Retourne le nombre de pushnews (news en direct)
	 * 
	 * @return int
	 */
	public static int getNotification(int idLive,final String idPhone) {
		// Stays 0 when the request returns no stream or when parsing throws.
		int result = 0;
		// idLive is posted to the server as the "last" parameter.
		InputStream inputStream = requestJsonNotif(idLive, idPhone);
		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			final ObjectMapper mapper = new ObjectMapper();
			try {
				final JsonFactory jf = new JsonFactory();
                JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				JsonNode rn = mapper.readTree(jp);
				// The server sends "nb" as a JSON string, so it is read as text and parsed; a
				// missing or non-numeric key gives 0.
				result = rn.path("nb").getValueAsInt();
				SharedPreferences prefs = GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editeur = prefs.edit();
				// When "last" is present, its integer value is written to the app preferences file
				// under "id_news_push"; commit() writes it synchronously before the method goes
				// on.
				if (rn.has("last")) {
					int lastNews = rn.get("last").getValueAsInt();
					editeur.putInt("id_news_push", lastNews);
					editeur.commit();
				}
				inputStream.close();
				jp.close();
				System.gc();
			} catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			} catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			} catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}
			GoomeoApp.logHeap(JRequester.class);
		}
		return result;
	}

	/**
	 * Retourne les messages (avec réponse) d'un wall.
	 * 
	 * @param since
	 * @param until
	 * @param nb
	 * @return ArrayList<Wall>
	 */
	public static ArrayList<Wall> getMsgWall(int since, int until, int nb) {
		// Selector 2 targets the wall endpoint, whose body is decompressed by the request builder.
		InputStream inputStream = requestJsonNews(since, until, nb, 2);
		ArrayList<Wall> result = new ArrayList<Wall>();
		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				final JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				// Moves the parser onto the root token before readTree reads the whole root
				// object.
				jp.nextToken();

				final ObjectMapper mapper = new ObjectMapper();
				Wall msg;
				
				JsonNode rn = mapper.readTree(jp);
				//On récupère tous les messages puis on les classe
				ArrayList<Wall> fils = new ArrayList<Wall>();
				// Messages whose parent id is 0 go straight into result in server order; replies
				// wait in fils and are placed once all top-level messages are known.
				if (rn.has("wls")) {
					Iterator<JsonNode> walls = rn.get("wls").getElements();
					while (walls.hasNext()) {
						msg = new Wall(walls.next());
						if(msg.getIdPere() == 0){
							result.add(msg);
						}else{
							fils.add(msg);
						}
					}
				}
				if(fils.size() > 0 ){
					Wall pere,test;
					boolean existPere;
					// A reply is inserted just after its parent when the parent is already in
					// result. For example, [A(id 5), B(id 7)] plus reply R to 5 gives [A, R, B]. A
					// second reply R2 to 5 then gives [A, R2, R, B], so later replies sit above
					// earlier ones.
					for(int i=0;i < fils.size();i++){
						msg = fils.get(i);
						existPere = false;
						//On test si un message contient comme id_pere...
						for(int j=0;j < result.size();j++){
							pere = result.get(j);
							if(pere.getId() == msg.getIdPere()){
								existPere = true;
								result.add(j+1,msg);
								break;
							}
						}
						if(!existPere){
							// If the parent is not in this page, a recursive call makes one more
							// HTTP request with since = parent id - 1, until = parent id + 1 and
							// count 1. When that returns nothing, the reply is left out of the
							// result.
							ArrayList<Wall> request = getMsgWall(msg.getIdPere()-1, msg.getIdPere()+1, 1);
							if(request.size() > 0){
								pere = request.get(0);
								request.clear();
								for(int j=0;j < result.size();j++){
									test = result.get(j);
									// The fetched parent and its reply go before the first message
									// the reply does not precede by date; if none matches, both
									// are appended at the end.
									if( msg.compareDate(test.getDate()) >= 0){
										result.add(j,pere);
										result.add(j+1,msg);
										existPere = true;
										break;
									}
								}
								if(!existPere){
									result.add(pere);
									result.add(msg);
								}
							}
						}
					}
				}
				// Only the temporary reply list is cleared; result keeps every placed message.
				fils.clear();
				inputStream.close();
				jp.close();
				System.gc();
			} catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			} catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			} catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}
			GoomeoApp.logHeap(JRequester.class);
		}
		return result;
	}

	/**
	 * Retourne les news(sans réponses) d'un live
	 * 
	 * @param since
	 * @param until
	 * @param nb
	 * @return ArrayList<News>
	 */
	public static ArrayList<News> getNews(int since, int until, int nb) {
		ArrayList<News> result = new ArrayList<News>();
		// Selector 1 targets the news endpoint.
		InputStream inputStream = requestJsonNews(since, until, nb, 1);
		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				final JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				// If the root has no "nws" field, get() returns null and the NullPointerException
				// is swallowed here, so the caller gets an empty list and the streams are still
				// closed below.
				try {
					jp.nextToken();
					final ObjectMapper mapper = new ObjectMapper();
					News uneNews;
					Iterator<JsonNode> news = mapper.readTree(jp).get("nws").getElements();
					while (news.hasNext()) {
						uneNews = new News(news.next());
						// News items are kept in the order the server sent them; no reply grouping
						// is done here.
						result.add(uneNews);
					}
					
				} catch (NullPointerException w) {
				}
				inputStream.close();
				jp.close();
				System.gc();
			} catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			} catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			} catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}
			GoomeoApp.logHeap(JRequester.class);
		}
		return result;
	}

	/**
	 * Retourne le flux JSON de pushnews
	 * 
	 * @param idNews
	 * @param idPhone
	 * @return InputStream
	 */
	private static InputStream requestJsonNotif(int idNews, String idPhone) {
		// Form parameters are the API key, the caller's phone id, event id, device language,
		// "cjson" format, the last news id and the app version.
		String method = "/mapi/live/pollandroid";
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
		parameters.add(new BasicNameValuePair("idPhone", idPhone));
		parameters.add(new BasicNameValuePair("idEvent",String.valueOf(GoomeoApp.getEventId())));
		parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		parameters.add(new BasicNameValuePair("format", "cjson"));
		parameters.add(new BasicNameValuePair("last", String.valueOf(idNews)));
		parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
		InputStream inputStream = null;
		HttpParams httpParameters = new BasicHttpParams();
		// Only the connection timeout is set, at 15000 ms; the read timeout is left at the
		// client's default.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		String url = GoomeoApp.getCurrentHost() + method;
		// Demonstration mode changes only the base URL; the path stays the same.
		if(GoomeoApp.DEMONSTRATION){
			url = GoomeoApp.getDemoUrl() + method;
		}
		HttpPost httpPost = new HttpPost(url);
		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters);
			httpPost.setEntity(formEntity);
			GoomeoApp.logInformation("Lancement de la requête de récupération du JSON ("+ url + ")");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// The response and request drop their entity references, but the local httpEntity
			// keeps the content stream usable for the caller.
			httpResponse.setEntity(null);
			httpPost.setEntity(null);
			System.gc();
			GoomeoApp.logInformation("Réponse reçue");
			if (httpEntity != null) {
				GoomeoApp.logInformation("Réponse non-vide");
				// The stream is returned as is, not decompressed. The caller reads and closes it.
				// Null is returned when there is no entity or any exception was logged.
				inputStream = httpEntity.getContent();
				System.gc();
			}
		} catch (UnsupportedEncodingException e) {
			GoomeoApp.logException("Erreur d'encodage lors de la récupération du JSON depuis le web...",e);
		} catch (ClientProtocolException e) {
			GoomeoApp.logException("Erreur de protocole lors de la récupération du JSON depuis le web...",e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur de communication lors de la récupération du JSON depuis le web...",e);
		}
		return inputStream;
	}

	/**
	 * Retourne le flux JSON des news (ou messages du wall)
	 * 
	 * @param since
	 * @param until
	 * @param nb
	 * @param selector
	 * @return InputStream
	 */
	private static InputStream requestJsonNews(int since, int until, int nb,int selector) {
		// A selector other than 1 or 2 leaves the path empty, so the post goes to the bare host
		// URL.
		String method = "";
		if (selector == 1)
			method = "/mapi/live/getmsgnews";
		if (selector == 2)
			method = "/mapi/live/getmsgwall";
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
		parameters.add(new BasicNameValuePair("idPhone", GoomeoApp.getTerminalID()));
		parameters.add(new BasicNameValuePair("idEvent",String.valueOf(GoomeoApp.getEventId())));
		parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		parameters.add(new BasicNameValuePair("format", "cjson"));
		// since, until and count are sent as given. getMsgWall uses them to fetch a single parent
		// around an id.
		parameters.add(new BasicNameValuePair("since", String.valueOf(since)));
		parameters.add(new BasicNameValuePair("until", String.valueOf(until)));
		parameters.add(new BasicNameValuePair("count", String.valueOf(nb)));
		parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
		InputStream inputStream = null;
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		String url = GoomeoApp.getCurrentHost() + method;
		if(GoomeoApp.DEMONSTRATION){
			url = GoomeoApp.getDemoUrl() + method;
		}
		HttpPost httpPost = new HttpPost(url);
		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters);
			httpPost.setEntity(formEntity);
			GoomeoApp.logInformation("Lancement de la requête de récupération du JSON ("+ url + ")");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			httpResponse.setEntity(null);
			httpPost.setEntity(null);
			System.gc();
			GoomeoApp.logInformation("Réponse reçue");
			if (httpEntity != null) {
				GoomeoApp.logInformation("Réponse non-vide");
				// The body is expected to be zlib-deflated. Any other body fails later as an
				// IOException during parsing, which getNews or getMsgWall logs.
				inputStream = new InflaterInputStream(httpEntity.getContent());
				System.gc();
			}
		} catch (UnsupportedEncodingException e) {
			GoomeoApp.logException("Erreur d'encodage lors de la récupération du JSON depuis le web...",e);
		} catch (ClientProtocolException e) {
			GoomeoApp.logException("Erreur de protocole lors de la récupération du JSON depuis le web...",e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur de communication lors de la récupération du JSON depuis le web...",e);
		}
		return inputStream;
	}

	/**
	 * Envoie le contenu de l'utilisateur dans le wall
	 * @param username
	 * @param msg
	 * @param picture
	 * @param idUser
	 * @return boolean
	 */
	public static boolean sendMessageWall(String username,String msg,String picture,int idUser) 
	{
	
		// Unlike the read requests, no apiKey or format parameter is sent, and idUser is posted
		// under the name "id_parent".
		String method = "/mapi/live/addmsgwall";
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("idPhone", GoomeoApp.getTerminalID()));
		parameters.add(new BasicNameValuePair("idEvent",String.valueOf(GoomeoApp.getEventId())));
		parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		parameters.add(new BasicNameValuePair("id_parent", String.valueOf(idUser)));
		parameters.add(new BasicNameValuePair("name", username));
		parameters.add(new BasicNameValuePair("icon", picture));
		parameters.add(new BasicNameValuePair("content", msg));
		parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
		// The boolean result comes entirely from SecureRequester, which also builds the URL from
		// this path.
		return SecureRequester.request(method, parameters);
	}
}
