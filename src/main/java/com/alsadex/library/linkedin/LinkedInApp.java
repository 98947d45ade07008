/*
 * Runs a two-step OAuth sign-in to LinkedIn, with each network step on its own worker thread and
 * its result posted back to mHandler. authorize() fetches a request token and authorization URL,
 * then the handler opens a LinkedInDialog on that URL. The dialog's callback URL goes to
 * processToken(), which pulls out the verifier and exchanges it for an access token and API
 * client. The OAuth service, request token and client factory set in authorize() are read by
 * processToken(), so the first step must succeed before the second. setListener() must be called
 * before authorize(), because the handler reports every outcome to mListener.
 */
package com.alsadex.library.linkedin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class LinkedInApp {
private static final String TAG = "LinkedInApp";

private String mConsumerKey;
private String mConsumerSecreft;
private LinkedInOAuthService mOAuthService;
private LinkedInRequestToken mLiToken;
private LinkedInApiClient mClient;
private LinkedInAccessToken mAccessToken;
private LinkedInApiClientFactory mFactory;

private InDialogListener mListener;
private ProgressDialog mProgressDlg;

private Context context;

public static final String CALLBACK_URL = "callback://x-oauthflow-linkedin";

/**
 * Built with the no-argument constructor, so it is bound to the Looper of the thread that creates
 * this object, and the dialogs are touched there. Messages use what 0 for success and 1 for
 * failure, and arg1 1 for the request-token step and 2 for the access-token step. For example, a
 * failed authorize() sends what=1, arg1=1, which shows the request-token error.
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		// Dismissed first so the spinner goes away on every branch below.
		mProgressDlg.dismiss();
		// Echec de l'une des etapes de connexion
		if ( msg.what == 1 ) {
			// Debut du login et de la demande d'acces à l'application
			if ( msg.arg1 == 1 ) {
				// en cas d'erreur, on affiche un message d'erreur
				mListener.onError(GoomeoApp.getContext().getString(R.string.twitter_request_token_error));
			}
			else {
				// Reached for arg1 2, the access-token step posted by processToken().
				mListener.onError(GoomeoApp.getContext().getString(R.string.twitter_access_token_error));
			}
		}
		else {
			// Toutes les actions necessaires à la connexion ont été réalisees
			if ( msg.arg1 == 1 ) {
				// Affichage de la page de login
				showLoginDialog((String)msg.obj);
			}
			else {
				// The value passed here is empty, so the caller reads the result through
				// getClient() or hasAccessToken().
				mListener.onComplete("");
			}
		}
	}
};

public LinkedInApp(Context c, String consumKey, String consumSecret) {
	context = c;
	mConsumerKey = consumKey;
	mConsumerSecreft = consumSecret;
	mProgressDlg = new ProgressDialog(context);
	mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
}

public void setListener(InDialogListener listener) {
	mListener = listener;
}

/**
 * Becomes true only after processToken() succeeds. resetAccessToken() clears the token but leaves
 * mClient as it is.
 */
public boolean hasAccessToken() {
	return ( mAccessToken != null );
}

public void resetAccessToken() {
	if ( mAccessToken != null ) {
		mAccessToken = null;
	}
}

/**
 * Stays null until the access-token step succeeds.
 */
public LinkedInApiClient getClient() {
	return this.mClient;
}

public void authorize() {
	mProgressDlg.setMessage(GoomeoApp.getContext().getString(R.string.twitter_init));
	mProgressDlg.show();
	// Lancement de la requette permettant d'ouvrir la page de login
	new Thread() {
		@Override
		public void run() {
			// Starts as failure, so any exception in the try block is reported as an error. It is
			// set to 0 only after the URL is obtained.
			int what = 1;
			// On failure this stays empty, and the handler's error branch ignores msg.obj.
			String authUrl = "";
			try {
				mOAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(mConsumerKey, mConsumerSecreft);
				mFactory = LinkedInApiClientFactory.newInstance(mConsumerKey, mConsumerSecreft);
				// The provider redirects here after login, and LinkedInDialog watches for this
				// prefix.
				mLiToken = mOAuthService.getOAuthRequestToken(CALLBACK_URL);
				authUrl = mLiToken.getAuthorizationUrl();
				what = 0;
				Log.d(TAG, "Request token url " + authUrl);
			}
			catch ( Exception e ) {
				Log.d(TAG, "Failed to get request token");
				e.printStackTrace();
			}
			// Sent as what, arg1=1 (the request-token step), arg2=0 and obj=the URL, which the
			// handler casts back to String.
			mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, authUrl));
		}
	}.start();
}

public void processToken(String callbackUrl) {
	mProgressDlg.setMessage(GoomeoApp.getContext().getString(R.string.twitter_fin));
	mProgressDlg.show();
	// The verifier is parsed on the calling thread before the worker starts. It is empty when the
	// URL holds no oauth_verifier.
	String verifier = getVerifier(callbackUrl);
	final String verifier_final = verifier;
	// Verification des droits accordes et recuperation du token d'accès
	new Thread() {
		@Override
		public void run() {
			int what = 1;
			try {
				mAccessToken = mOAuthService.getOAuthAccessToken(mLiToken, verifier_final);
				mClient = mFactory.createLinkedInApiClient(mAccessToken);
				what = 0;
			}
			catch ( Exception e ) {
				Log.d(TAG, "Error getting access token");
				e.printStackTrace();
			}
			// arg1=2 marks the access-token step for the handler. No obj is attached.
			mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
		}
	}.start();
}

private String getVerifier(String callbackUrl) {
	String verifier = "";
	try {
		System.out.println(callbackUrl);
		callbackUrl = callbackUrl.replace("callback", "http");
		URL url = new URL(callbackUrl);
		String query = url.getQuery();
		String array[] = query.split("&");
		for (String parameter : array) {
			String v[] = parameter.split("=");
			// Both name and value are decoded with the single-argument URLDecoder.decode, which
			// uses the platform default charset.
			if ( URLDecoder.decode(v[0]).equals("oauth_verifier") ) {
				verifier = URLDecoder.decode(v[1]);
				break;
			}
		}
	}
	catch ( MalformedURLException e ) {
		e.printStackTrace();
	}
	return verifier;
}

/**
 * Wraps mListener. A page error from the dialog is replaced by a fixed error string, dropping the
 * dialog's description. A completed login passes the callback URL into processToken().
 */
private void showLoginDialog(String url) {
	final InDialogListener listener = new InDialogListener() {
		
		@Override
		public void onError(String value) {
			mListener.onError(GoomeoApp.getContext().getString(R.string.twitter_author_page_error));
		}
		
		@Override
		public void onComplete(String value) {
			processToken(value);
		}
	};
	LinkedInDialog dialog = new LinkedInDialog(context, url, listener);
	dialog.show();
}

/**
 * onComplete receives the callback URL from LinkedInDialog, or "" from the handler at the end of
 * the flow.
 */
public interface InDialogListener {
	public void onComplete(String value);
	
	public void onError(String value);
}
}
