/*
 * Posts a message typed on a live wall screen as an Android background task. onPreExecute shows a
 * blocking progress dialog and opens the app preferences. doInBackground reads the text and two
 * checkboxes from the supplied view and sends the message through LiveRequester. Only if that send
 * succeeds does it copy the message to Twitter and/or Facebook. onPostExecute reports the outcome,
 * and setIdPere and setRefreshList are meant to be called before execute.
 */
package com.alsadex.modules.live.wall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alsadex.library.facebook.AsyncFacebookRunner;
import com.alsadex.library.facebook.BaseRequestListener;
import com.alsadex.library.facebook.Facebook;
import com.alsadex.library.facebook.FacebookError;
import com.alsadex.library.facebook.Util;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.twitter.TwitterApp;
import com.alsadex.models.live.Live;
import com.alsadex.modules.live.LiveRequester;
import com.alsadex.orthotec.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderMessageTask extends AsyncTask<Object, Object, Boolean> {

	private Context mContext;
	private TwitterApp mTwitter;
	private String mUsername;
	private Facebook mFacebook;

	private AsyncFacebookRunner mAsyncRunner;
	private Live mLive;
	/**
	 * Defaults to 0 and is passed unchanged to sendMessageWall unless setIdPere changes it before
	 * execution.
	 */
	private int idPere = 0;
	private View mView;
	private ProgressDialog mDialog;
	private SharedPreferences mPrefs;
	private WallActivity.RequestTask mRefresh;

	public SenderMessageTask(TwitterApp app,Context context,Facebook facebook,String username,Live live,View inflater) {
		mTwitter = app;
		mContext = context;
		mFacebook = facebook;
		mUsername = username;
		mLive = live;
		mView = inflater;
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	}

	public void setIdPere(int id) {
		idPere = id;
	}


	@Override
	protected void onPreExecute() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setIndeterminate(true);
		mDialog.setMessage( mContext.getString(R.string.live_wall_msg_send) );
		mDialog.setCancelable(false);
		mDialog.show();
		// mPrefs is read in doInBackground, so it is loaded here, on the UI thread, before the
		// background step starts.
		mPrefs = mContext.getSharedPreferences( GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		String user_pict = null;
		// The stored live_type picks whose picture goes with the message; any other value, or no
		// value, leaves user_pict null.
		String live_type = mPrefs.getString( "live_type", null);
		if ("TWITTER".equals( live_type )) {
			user_pict = mTwitter.getUserPicture();
		}
		if ("FACEBOOK".equals( live_type )) {
			user_pict = mFacebook.getUserPicture();
		}
		// récuperation des éléments
		String content = ((EditText) mView.findViewById(R.id.msg_wall)).getText().toString();
		boolean sendT = ((CheckBox) mView.findViewById(R.id.send_twitter)).isChecked();
		boolean sendF = ((CheckBox) mView.findViewById(R.id.send_facebook)).isChecked();

		// The social posts are attempted only when this wall send returns true, and their own
		// failures never change the returned result.
		boolean result = LiveRequester.sendMessageWall(mUsername, content, user_pict, idPere);
		if (result) {
			if (sendT) {
				try {
					// The tweet is the content, a space, '#' and the live's tag, so "Hello" with
					// tag "expo" becomes "Hello #expo"; a failure here is logged and ignored.
					mTwitter.updateStatus(content+" #"+mLive.getWallTwitterTag());
				} catch (Exception e) {
					GoomeoApp.logException(GoomeoApp.getApplicationName(), "erreur status Twitter wall", e);
				}
			}
			if (sendF) {
				String usrId = mFacebook.getUserId();
				Bundle param = new Bundle();
				param.putString("message", content);
				// The runner posts asynchronously, so this returns before Facebook answers, and
				// the reply goes to SampleRequestListener.
				mAsyncRunner.request( usrId+"/feed", param, "POST", new SampleRequestListener(), null);
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
		if (result) {
			// selon la modération
			if (mLive.isModeration()) {
				Toast.makeText(mContext, mContext.getString(R.string.live_wall_msg_send_mod_success), Toast.LENGTH_LONG).show();
			} else {
				// on lance un rafraichissement de la liste
				mRefresh.execute(0,999999999,20);
				Toast.makeText(mContext, mContext.getString(R.string.live_wall_msg_send_success), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.live_wall_msg_send_error), Toast.LENGTH_LONG).show();
		}
	}
	
	public void setRefreshList(WallActivity.RequestTask requestTask) {
		mRefresh = requestTask;
	}

	/**
	 * Handles the Facebook feed reply only by logging; nothing from it reaches onPostExecute.
	 */
	private class SampleRequestListener extends BaseRequestListener {

        public void onComplete(final String response, final Object state) {
            JSONObject jsonA = null;
            try {
                // process the response here: (executed in background thread)
                Log.d("Facebook-Example", "Response: " + response.toString());
                // Reading the id checks that the reply describes a created post; a JSON or
                // Facebook error is only logged as a warning.
                jsonA = Util.parseJson(response);
			    @SuppressWarnings("unused")
				String result = jsonA.getString("id");
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
		}
	}

}
