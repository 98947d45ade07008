/*
 * Base for module loaders. It holds per-call working state that subclasses fill, and init clears
 * it: the parsed tree, mapper, cache reader and writer, database handle, stream and parser, and
 * the updated flag. The default save and get reset that state and report no update, so an override
 * that calls super first starts clean. waitDialog and showDialog are a pair that opens and later
 * closes a waiting dialog on the hosting activity.
 */
package com.alsadex.library.requester.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.cache.JCacheReader;
import com.alsadex.cache.JCacheWriter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;

import java.io.InputStream;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class ModuleAbstract implements ModuleInterface {

	protected Context mContext;
	protected JsonNode rn = null;
	protected ObjectMapper mapper = null;
	protected JCacheWriter cacheW = null;
	protected JCacheReader cacheR = null;
	protected SQLiteDatabase db = null;

	protected InputStream inputStream = null;
	protected JsonFactory jf = null;
	protected JsonParser jp = null;
	/**
	 * True only once a subclass has rewritten its data.
	 */
	protected boolean updated = false;

	public ModuleAbstract(Context context) {
		mContext = context;
	}

	protected void init() {
		rn = null;
		mapper = null;
		cacheW = null;
		db = null;
		inputStream = null;
		jf = null;
		jp = null;
		cacheR = null;
		updated = false;
	}

	protected void initDB() {
		db = DatabaseManager.getDB(GoomeoApp.getContext());
	}

	@Override
	public boolean save(JsonParser jp, String version) {
		init();
		return false;
	}

	@Override
	public boolean get(String version) {
		init();
		return updated;
	}
	
	protected boolean waitDialog(String version, int versionInt) {
		boolean dialog = false;
		// Only an update over a stored positive version shows the dialog; a first load, with a
		// null version or 0, does not.
		if (version != null && versionInt > 0 && mContext != null) {
			dialog = true;
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putBoolean("dialog", true);
			msg.setData(b);
			if (mContext instanceof ModuleActivity)
				((ModuleActivity)mContext).dialogHandler.handleMessage(msg);
			if (mContext instanceof ScrollableTabActivity)
				((ScrollableTabActivity)mContext).dialogHandler.handleMessage(msg);
		}
		return dialog;
	}

	protected void showDialog(boolean dialog) {
		// Closes only what waitDialog reported opening, by sending dialog false to the same
		// handlers.
		if (dialog) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putBoolean("dialog", false);
			msg.setData(b);
			if (mContext instanceof ModuleActivity)
				((ModuleActivity)mContext).dialogHandler.handleMessage(msg);
			if (mContext instanceof ScrollableTabActivity)
				((ScrollableTabActivity)mContext).dialogHandler.handleMessage(msg);
		}
	}
}
