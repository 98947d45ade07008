/*
 * Reacts to the end of Twitter authorization with a toast. On success it shows the stored
 * username; on error it reports the failure and resets the access token.
 */
package com.alsadex.modules.live.wall;

import android.app.Activity;
import android.widget.Toast;

import com.alsadex.library.twitter.TwitterApp;
import com.alsadex.orthotec.R;

public class WallTwDialogListener implements TwitterApp.TwDialogListener{

	private Activity mActivity;
	private TwitterApp mTwitter;
	
    public WallTwDialogListener(Activity pActivity, TwitterApp pTwitter) {
    	mActivity = pActivity;
    	mTwitter = pTwitter;
	}

	@Override
    public void onComplete(String value) {
         String username = mTwitter.getUsername();
         // An empty username is shown as "No Name" so the format string never gets an empty value.
         username = (username.equals("")) ? "No Name" : username;
         Toast.makeText(mActivity, String.format(mActivity.getString(R.string.twitter_connect_success), username), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String value) {
        Toast.makeText(mActivity, mActivity.getString(R.string.twitter_auth_error), Toast.LENGTH_LONG).show();
        mTwitter.resetAccessToken();
    }

}
