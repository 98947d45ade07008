package com.alsadex.comparators;

import com.alsadex.models.product.CategoryProduct;

import java.util.Comparator;

/**
 * Tris du module produit
 */
public class ProductsComparator {

	/**
	 * Catégories par nom, sans tenir compte de la casse
	 */
	public static class CategorieName implements Comparator<CategoryProduct> {
		@Override
		public int compare(CategoryProduct c1, CategoryProduct c2) {
			// Throws NullPointerException if either name is null. Only case is ignored, not
			// accents.
			return c1.getName().compareToIgnoreCase(c2.getName());
		}
	}
}
