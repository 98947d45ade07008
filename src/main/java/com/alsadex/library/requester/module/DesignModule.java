/*
 * Reads the design object found under the d field of a module payload and writes it as JSON text
 * to the moduleDesign cache of the current event; save returns true even when reading fails.
 */
package com.alsadex.library.requester.module;

import android.content.Context;

import com.alsadex.cache.JCacheWriter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.requester.utils.JsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class DesignModule extends ModuleAbstract {

	public DesignModule(Context context) {
		super(context);
	}

	@Override
	public boolean save(JsonParser jp, String version) {

		mapper = new ObjectMapper();
		// The parser is shared with the caller, so MapModule.save carries on from wherever this
		// read leaves the stream.
		JsonUtils.goToFirstToken(jp, "d");
		cacheW = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "moduleDesign");
		cacheW.open();
		try {
			rn = mapper.readTree(jp);
			cacheW.write(rn.toString());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		cacheW.close();
		cacheW = null;
		mapper = null;
		System.gc();
		return true;
	}

	@Override
	public boolean get(String version) {
		return super.get(version);
	}

}
