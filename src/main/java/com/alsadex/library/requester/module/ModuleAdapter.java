/*
 * Maps a module id to its loader and forwards get or save to it. Only id 5 has a loader,
 * MapModule, so other ids make getModule return false and saveModule do nothing.
 */
package com.alsadex.library.requester.module;

import android.content.Context;

import org.codehaus.jackson.JsonParser;

public class ModuleAdapter {

	private Context mContext;
	/**
	 * Shared by all instances; each call clears it so that MapModule saves the design again.
	 */
	private static boolean designed = false;

	public ModuleAdapter(Context context) {
		mContext = context;
	}

	public boolean getModule(int modId, String version) {
		boolean result = false;
		designed = false;
		ModuleAbstract module = getModuleClass(modId);
		if (module != null)
			result = module.get(version);
		return result;
	}

	public void saveModule(int modId, JsonParser jp, String version) {
		designed = false;
		ModuleAbstract module = getModuleClass(modId);
		if (module != null)
			module.save(jp, version);
	}

	private ModuleAbstract getModuleClass(int modId) {
		ModuleAbstract module = null;
		if (modId == 5) // MAP
			module = new MapModule(mContext);
		return module;
	}

	public static void setDesign(boolean design) {
		designed = design;
	}

	public static boolean getDesign() {
		return designed;
	}
}
