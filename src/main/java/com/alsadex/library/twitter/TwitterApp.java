/*
 * Runs Twitter's OAuth sign-in and posts statuses through twitter4j. authorize fetches a request
 * token on a worker thread, and the handler then opens a WebView dialog on the authorization page.
 * When that page redirects to the callback address, the dialog closes and processToken trades the
 * verifier for an access token on another thread. It stores the token with the user's name and
 * picture in TwitterSession and reports through the listener. A token saved earlier is loaded by
 * the constructor, so hasAccessToken can be true before any sign-in.
 */
package com.alsadex.library.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Connexion OAuth à Twitter (twitter4j) et publication de statuts ; les identifiants sont gardés
 * par TwitterSession.
 */
public class TwitterApp {

	/** Adresse de retour interceptée dans la page de connexion */
	private static final String CALLBACK_URL = "twitterapp://connect";

	private Context mContext;
	private Twitter mTwitter;
	private TwitterSession mSession;
	/**
	 * Null until sign-in succeeds or a saved token is loaded; hasAccessToken reads only this
	 * field.
	 */
	private AccessToken mAccessToken;
	/**
	 * Set by authorize and consumed by processToken, so both steps must run in that order on the
	 * same instance.
	 */
	private RequestToken mRequestToken;
	private TwDialogListener mListener;
	private ProgressDialog mProgressDlg;

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		mContext = context;
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		mSession = new TwitterSession(context);
		mProgressDlg = new ProgressDialog(context);
		// A saved token is applied to the client at once, so updateStatus works without signing in
		// again.
		mAccessToken = mSession.getAccessToken();
		if (mAccessToken != null) {
			mTwitter.setOAuthAccessToken(mAccessToken);
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return mAccessToken != null;
	}

	public void resetAccessToken() {
		if (mAccessToken != null) {
			mSession.resetAccessToken();
			mAccessToken = null;
		}
	}

	public String getUsername() {
		return mSession.getUsername();
	}

	public String getUserPicture() {
		return mSession.getUserPicture();
	}

	public void updateStatus(String status) throws Exception {
		mTwitter.updateStatus(status);
	}

	/**
	 * Demande un jeton puis ouvre la page de connexion de Twitter
	 */
	public void authorize() {
		mProgressDlg.setMessage(mContext.getString(R.string.twitter_init));
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				String authUrl = null;
				// Stays 1 (error) unless both token calls succeed; authUrl then reaches the
				// handler as msg.obj.
				int what = 1;
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					authUrl = mRequestToken.getAuthorizationURL();
					what = 0;
				} catch (Exception e) {
					GoomeoApp.logException("Erreur lors de la demande du jeton Twitter", e);
				}
				// Network calls run off the main thread and the result comes back through
				// mHandler; arg1 1 marks the request-token step.
				mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, authUrl));
			}
		}.start();
	}

	/**
	 * Échange le code de l'adresse de retour contre le jeton d'accès, puis enregistre l'utilisateur
	 */
	private void processToken(String callbackUrl) {
		mProgressDlg.setMessage(mContext.getString(R.string.twitter_fin));
		mProgressDlg.show();
		// The callback address carries oauth_verifier as a query parameter; it is read here,
		// before the worker thread starts.
		final String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
		new Thread() {
			@Override
			public void run() {
				int what = 1;
				try {
					mAccessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					User user = mTwitter.verifyCredentials();
					mSession.storeAccessToken(mAccessToken, user.getName(), user.getProfileImageURL());
					what = 0;
				} catch (Exception e) {
					GoomeoApp.logException("Erreur lors de la récupération du jeton d'accès Twitter", e);
				}
				// arg1 2 marks the access-token step; on success the handler passes an empty
				// string to onComplete.
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
			}
		}.start();
	}

	/** Page de connexion de Twitter ; l'adresse de retour ferme la fenêtre */
	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(mContext);
		WebView webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the callback address is intercepted; every other page loads in the WebView
				// as usual.
				if (url.startsWith(CALLBACK_URL)) {
					dialog.dismiss();
					processToken(url);
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}

	/** what : 0 succès, 1 erreur ; arg1 : 1 jeton de requête, 2 jeton d'accès */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler created this way runs on the Looper of the thread that built the object,
			// so the dialogs and the listener are used only there. setListener must be called
			// before authorize, since both outcomes call mListener directly.
			mProgressDlg.dismiss();
			if (msg.what == 1) {
				if (msg.arg1 == 1)
					mListener.onError(mContext.getString(R.string.twitter_request_token_error));
				else
					mListener.onError(mContext.getString(R.string.twitter_access_token_error));
			} else {
				if (msg.arg1 == 1)
					showLoginDialog((String) msg.obj);
				else
					mListener.onComplete("");
			}
		}
	};

	/**
	 * Résultat de la connexion
	 */
	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}
}
