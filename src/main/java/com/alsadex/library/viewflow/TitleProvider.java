/*
 * Maps a position index to the title text shown for it.
 */
package com.alsadex.library.viewflow;

public interface TitleProvider {
	String getTitle (int position);
}
