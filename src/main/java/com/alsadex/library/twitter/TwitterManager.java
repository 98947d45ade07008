package com.alsadex.library.twitter;

import android.app.Activity;

/**
 * Interface de connexion à twitter. 
 * 
 */
public interface TwitterManager {
	/**
	 * Starts the Twitter connection flow from the given parent activity.
	 */
	public void connect(TwitterApp twitterApp, Activity parent);
}
