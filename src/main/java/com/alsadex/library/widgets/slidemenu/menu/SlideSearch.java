package com.alsadex.library.widgets.slidemenu.menu;

/**
 * Placeholder with no state or behaviour.
 */
public class SlideSearch {

	public SlideSearch() {

	}
}
