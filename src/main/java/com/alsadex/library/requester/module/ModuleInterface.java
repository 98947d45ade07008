/*
 * Module loaders save a streamed payload against a version, or get one.
 */
package com.alsadex.library.requester.module;

import org.codehaus.jackson.JsonParser;

public interface ModuleInterface {
	public boolean save(JsonParser jp, String version);
	public boolean get(String version);
}
