package com.alsadex.comparators;

import com.alsadex.models.exhibitor.CategoryExhibitor;

import java.util.Comparator;

/**
 * Tris du module exposant
 */
public class ModExhibitorComparator {

	/**
	 * Catégories par nom, sans tenir compte de la casse
	 */
	public static class CategorieName implements Comparator<CategoryExhibitor> {
		@Override
		public int compare(CategoryExhibitor c1, CategoryExhibitor c2) {
			// Throws NullPointerException if either name is null. Only case is ignored, not
			// accents.
			return c1.getName().compareToIgnoreCase(c2.getName());
		}
	}
}
