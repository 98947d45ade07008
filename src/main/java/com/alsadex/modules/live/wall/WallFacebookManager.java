/*
 * Handles Facebook sign-in and sign-out for the wall screen. connect toggles between the two: with
 * a valid session it asks for confirmation and then logs out asynchronously, and otherwise it
 * starts authorization requesting publish_stream. A successful login triggers a request for the
 * 'me' profile, whose name and id are stored through SessionStore and announced in a toast.
 * SessionEvents hears about the start and end of logout and every login outcome. Results reach the
 * UI thread through mHandler or runOnUiThread.
 */
package com.alsadex.modules.live.wall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alsadex.library.facebook.AsyncFacebookRunner;
import com.alsadex.library.facebook.BaseRequestListener;
import com.alsadex.library.facebook.DialogError;
import com.alsadex.library.facebook.Facebook;
import com.alsadex.library.facebook.FacebookError;
import com.alsadex.library.facebook.SessionEvents;
import com.alsadex.library.facebook.SessionStore;
import com.alsadex.library.facebook.Util;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WallFacebookManager{
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the manager.
	 * The logout callback relies on this to show its toast.
	 */
	public Handler mHandler;
	protected Facebook mFb;
	protected String[] mPermissions;
	protected Activity mActivity;
	private AsyncFacebookRunner mAsyncRunner;

	public WallFacebookManager(Activity pContext, Facebook pFb, AsyncFacebookRunner pAsyncRunner){
		mActivity = pContext;
		mFb = pFb;
		// The only permission asked for on each authorization.
		mPermissions = new String[]{ "publish_stream" };
		mHandler = new Handler(); 
		mAsyncRunner = pAsyncRunner;
	}
	
	/**
	 * afficher/supprimer le connect de facebook
	 */
	public void connect() {
	    if (mFb.isSessionValid()) {
	    	AlertDialog.Builder builderT = new AlertDialog.Builder(mActivity);
	    	builderT.setMessage(mActivity.getString(R.string.facebook_delete_connection))
	    	       .setCancelable(false)
	    	       .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   // Logout runs on a fresh AsyncFacebookRunner built on mFb, not on
	    	        	   // mAsyncRunner, and is given the application context.
	    	        	   SessionEvents.onLogoutBegin();
	    	        	   AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
	    	        	   asyncRunner.logout(GoomeoApp.getContext(), new LogoutRequestListener());
	    	           }
	    	       })
	    	       .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	AlertDialog alert = builderT.create();
	    	alert.show();
	    } else {
	        // connexion à facebook
	    	mFb.authorize(mActivity, mPermissions, -1, new WallDialogListener());
	    }
	}
	
	private class LogoutRequestListener extends BaseRequestListener {
		/**
		 * Runs when the logout request completes and defers both the finish event and the toast to
		 * mHandler.
		 */
		public void onComplete(String response, final Object state) {
			// callback.
			// Must do this in the parent thread so UI elements can be updated
			mHandler.post(new Runnable() {
				public void run() {
				    SessionEvents.onLogoutFinish();
				    Toast.makeText(mActivity, mActivity.getString(R.string.facebook_logout), Toast.LENGTH_LONG).show();
				}
			});
		}
	}


	/**
	 * Request user name, and show message on complete.
	 */
	public class SampleRequestListener extends BaseRequestListener {
	    /**
	     * Parses the 'me' response, where both name and id must be present or getString throws
	     * JSONException. That exception, like a FacebookError, is only logged, so nothing is saved
	     * and no toast appears.
	     */
	    public void onComplete(final String response, final Object state) {
	        JSONObject json;
	        try {
	            Log.d("Facebook-Example", "Response: " + response.toString());
	            json = Util.parseJson(response);
	            final String name = json.getString("name");
	            final String id = json.getString("id");
	            SessionStore.saveUserInfos(mActivity.getApplicationContext(), name, id);
	            mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                    	Toast.makeText(mActivity, String.format(mActivity.getString(R.string.facebook_connect_success), name), Toast.LENGTH_LONG).show();
                    }
                });       
	        } catch (JSONException e) {
	            Log.w("Facebook-Example", "JSON Error in response");
	        } catch (FacebookError e) {
	            Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	        }
	    }
	}
	
	protected final class WallDialogListener implements Facebook.DialogListener {
		/**
		 * Login success is reported before the profile request starts. The profile arrives later
		 * in SampleRequestListener.
		 */
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			mAsyncRunner.request("me", new SampleRequestListener());
		}

		public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
            Toast.makeText(mActivity, mActivity.getString(R.string.facebook_access_token_error), Toast.LENGTH_LONG).show();
		}
		
		public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
            Toast.makeText(mActivity, mActivity.getString(R.string.facebook_auth_error), Toast.LENGTH_LONG).show();
		}

		/**
		 * A cancel is reported to SessionEvents as a login error but shows no toast, unlike the
		 * two failure cases.
		 */
		public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
		}
	}	
}
