package com.alsadex.library.requester;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

/**
 * Sends POST requests to the current host with a fixed set of identifying parameters and returns
 * the inflated response body.
 */
public class Requester {
private List<NameValuePair> params;
private static final boolean DEBUG = false;

public InputStream connect(String path) {
	return connect(path, null, null);
}

public InputStream connect(String path, List<NameValuePair> add) {
	return connect(path, add, null);
}

/**
 * The caller's list is modified: the standard parameters are appended to it, so reusing one list
 * repeats them; getParam "demo" switches to the demo host.
 */
public InputStream connect(String path, List<NameValuePair> add, String getParam) {
	//STOCKAGE DES PARAMETRES ENVOYES EN POST
	if ( add == null ) {
		add = new ArrayList<NameValuePair>();
	}
	//AJOUTE LE PARAM APIKEY (UTILISE POUR AUTHENTIFIER LA REQUETE ENVOYEE)
	add.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
	
	//AJOUT DE L'IDENTIFIANT DU TERMINAL SUR LEQUEL EST INSTALLEE L'APPLICATION.
	add.add(new BasicNameValuePair("idPhone", String.valueOf(GoomeoApp.getTerminalID())));

	//AJOUT DE L'IDENTIFIANT DE L'EVENEMENT EN COURS.
	add.add(new BasicNameValuePair("idEvent", String.valueOf(GoomeoApp.getEventId())));

	//AJOUT DE LA LANGUE DU TERMINAL VERS LAQUELLE LES TRADUCTIONS SERONT FAITES.
	add.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));

	//AJOUT DE LA TAILE DE L'ECRAN
	add.add(new BasicNameValuePair("screen", GoomeoApp.getScreenSize()));

	//AJOUT DU FORMAT QU'ON VEUT RECEVOIR
	add.add(new BasicNameValuePair("format", "cjson"));

	//AJOUT DE LA VERSION DE L'APPLICATION
	add.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
	
	// Stored in a field that setConnexion() reads, so one instance is not fit for parallel calls.
	this.params = add;
	//OUVERTURE DE LA CONNEXION
	InputStream res = setConnexion(path, getParam);
	return res;
}

private InputStream setConnexion(String path, String getParam) {
	InputStream is = null;
	try {
		//INITIALISATION DU CLIENT HTTP
		HttpParams httpParameters = new BasicHttpParams();
		// Only the connect timeout is set, 15 seconds; reading the response has no timeout here.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		//OUVERTURE DE LA REQUETE HTTP (AVEC CONNEXION VERS LE SERVEUR)
		String url = GoomeoApp.getCurrentHost() + path;
		if ( getParam != null && getParam.equals("demo") ) {
			url = GoomeoApp.getDemoUrl() + path;
			// Sets a global flag that stays true for later requests.
			GoomeoApp.DEMONSTRATION = true;
		}
		HttpPost httpPost = new HttpPost(url);

		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(this.params);
		httpPost.setEntity(ent);
		GoomeoApp.logInformation("Lancement de la requête de récupération du JSON (" + url + ")");
		HttpResponse rep = httpClient.execute(httpPost);
		HttpEntity resEntity = rep.getEntity();
		// Detaching the entities lets the request and response objects drop their references
		// before System.gc(); the body stream stays readable through resEntity.
		rep.setEntity(null);
		httpPost.setEntity(null);
		System.gc();
		GoomeoApp.logInformation("Réponse reçue");
		if ( resEntity != null ) {
			GoomeoApp.logInformation("Réponse non-vide");
			is = new InflaterInputStream(resEntity.getContent());
			System.gc();
		}
	}
	catch ( UnsupportedEncodingException e ) {
		GoomeoApp.logException("Erreur d'encodage lors de la récupération du JSON depuis le web...", e);
	}
	catch ( ClientProtocolException e ) {
		GoomeoApp.logException("Erreur de protocole lors de la récupération du JSON depuis le web...", e);
	}
	catch ( IOException e ) {
		GoomeoApp.logException("Erreur de communication lors de la récupération du JSON depuis le web...", e);
	}
	// Null on any caught error or on an empty response, so callers must check for null.
	return is;
}
}
