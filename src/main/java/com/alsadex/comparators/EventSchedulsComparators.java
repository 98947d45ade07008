package com.alsadex.comparators;

import com.alsadex.models.scheduler.CategoryScheduler;

import java.util.Comparator;

/**
 * Tris du module agenda
 */
public class EventSchedulsComparators {

	/**
	 * Catégories par nom, sans tenir compte de la casse
	 */
	public static class CategoryNameComparator implements Comparator<CategoryScheduler> {
		@Override
		public int compare(CategoryScheduler c1, CategoryScheduler c2) {
			// Throws NullPointerException if either name is null. Only case is ignored, not
			// accents.
			return c1.getName().compareToIgnoreCase(c2.getName());
		}
	}
}
