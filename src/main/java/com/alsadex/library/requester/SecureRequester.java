/*
 * Two static helpers POST to GoomeoApp.getSecureCurrentHost() plus a path, with an Api-Key header
 * taken from GoomeoApp.z(). Each returns true when the response carries an entity, whatever its
 * status code. Each returns false when the entity is null or one of four caught exception types
 * occurs. request sends a URL-encoded form with format=cjson appended, while requestMultipart
 * sends a caller-built MultipartEntity over HTTP/1.1. The response body is read only in developer
 * mode, when it is inflated and printed.
 */
package com.alsadex.library.requester;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.tool.Stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SecureRequester {
/**
 * A non-null list passed in is modified in place, so reusing the same list for a second call sends
 * "format" twice.
 */
public static boolean request(String path, List<NameValuePair> add) {
	//STOCKAGE DES PARAMETRES ENVOYES EN POST
	
	if ( add == null ) {
		// With a null list, the form carries only the format field.
		add = new ArrayList<NameValuePair>();
	}
	
	//AJOUT DU FORMAT QU'ON VEUT RECEVOIR
	add.add(new BasicNameValuePair("format", "cjson"));
	
	//INITIALISATION DU CLIENT HTTP
	HttpParams httpParameters = new BasicHttpParams();
	// Only the connection timeout (15000 ms) is set here, not a read timeout.
	int timeoutConnection = 15000;
	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	HttpClient httpClient = new DefaultHttpClient(httpParameters);
	//OUVERTURE DE LA REQUETE HTTP (AVEC CONNEXION VERS LE SERVEUR)
	HttpPost httpPost = new HttpPost(GoomeoApp.getSecureCurrentHost() + path);
	httpPost.addHeader("Api-Key", GoomeoApp.z());
	
	InputStream is = null;
	GoomeoApp.logInformation("Envoie des données à l'url : "+GoomeoApp.getSecureCurrentHost() + path);
	try {
		// This constructor can throw UnsupportedEncodingException, which is an IOException and is
		// caught below.
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(add);
		
		httpPost.setEntity(ent);
		HttpResponse rep = httpClient.execute(httpPost);
		HttpEntity resEntity = rep.getEntity();
		// Both the response and the request drop their entity references before System.gc().
		// resEntity still holds the body used below.
		rep.setEntity(null);
		httpPost.setEntity(null);
		System.gc();
		
		GoomeoApp.logInformation("Réponse envoyée");
		
		// A response without an entity counts as a failure.
		if ( resEntity == null ) {
			return false;
		}
		
		GoomeoApp.logInformation("Envoie reçu réponse");
		
		// Outside developer mode the body is never read or closed. In developer mode, decoding and
		// IO errors are swallowed, so the call still returns true.
		if ( GoomeoApp.isDeveloperMode() ) {
			is = resEntity.getContent();
			try {
				System.out.println("Result: "+Stream.getInflatedString(is));
				is.close();
			}catch(StringIndexOutOfBoundsException ignored){
			}catch(IOException ignored){
			}
		}
		return true;
	}
	catch ( ClientProtocolException e ) {
		GoomeoApp.logException("ClientProtocolException lors de l'envoi des données statistiques de la session", e);
		return false;
	}
	catch ( IOException e ) {
		GoomeoApp.logException("IOException lors de l'envoi des stats des données statistiques de la session", e);
		return false;
	}
	catch ( IllegalStateException e ) {
		GoomeoApp.logException("IllegalStateException lors de l'envoi des données statistiques de la session", e);
		return false;
	}
	catch ( NullPointerException e ) {
		GoomeoApp.logException("NullPointerExceptiopn lors de l'envoi des données statistiques de la session", e);
		return false;
	}
}

/**
 * Follows the same flow as request, but the body is the caller's multipart entity as given, with
 * no format field added.
 */
public static boolean requestMultipart(String path, MultipartEntity parts) {
	//INITIALISATION DU CLIENT HTTP
	HttpParams httpParameters = new BasicHttpParams();
	int timeoutConnection = 15000;
	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	// Forces HTTP/1.1 for the multipart upload. request leaves the client's default.
	httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	HttpClient httpClient = new DefaultHttpClient(httpParameters);
	//OUVERTURE DE LA REQUETE HTTP (AVEC CONNEXION VERS LE SERVEUR)
	HttpPost httpPost = new HttpPost(GoomeoApp.getSecureCurrentHost() + path);
	httpPost.addHeader("Api-Key", GoomeoApp.z());
	
	InputStream is = null;
	GoomeoApp.logInformation("Envoie des données à l'url : "+GoomeoApp.getSecureCurrentHost() + path);
	try {
		httpPost.setEntity(parts);
		
		HttpResponse rep = httpClient.execute(httpPost);
		HttpEntity resEntity = rep.getEntity();
		rep.setEntity(null);
		httpPost.setEntity(null);
		System.gc();
		
		GoomeoApp.logInformation("Réponse envoyée");
		
		if ( resEntity == null ) {
			return false;
		}
		
		GoomeoApp.logInformation("Envoie reçu réponse");
		
		// As in request, the body is printed only in developer mode, and decoding or IO errors
		// there still end in true.
		if ( GoomeoApp.isDeveloperMode() ) {
			is = resEntity.getContent();
			try {
				System.out.println("Result: "+Stream.getInflatedString(is));
				is.close();
			}catch(StringIndexOutOfBoundsException ignored){
			}catch(IOException ignored){
			}
		}
		return true;
	}
	catch ( ClientProtocolException e ) {
		GoomeoApp.logException("ClientProtocolException lors de l'envoi des données statistiques de la session", e);
		return false;
	}
	catch ( IOException e ) {
		GoomeoApp.logException("IOException lors de l'envoi des stats des données statistiques de la session", e);
		return false;
	}
	catch ( IllegalStateException e ) {
		GoomeoApp.logException("IllegalStateException lors de l'envoi des données statistiques de la session", e);
		return false;
	}
	catch ( NullPointerException e ) {
		GoomeoApp.logException("NullPointerExceptiopn lors de l'envoi des données statistiques de la session", e);
		return false;
	}
}
}
