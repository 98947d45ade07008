package com.alsadex.models.others;

/**
 * Entrée d'un menu de choix : libellé, icône et code de l'action
 */
public class Item {

	public final String text;
	public final int icon;
	public final String code;

	public Item(String text, int icon, String code) {
		this.text = text;
		this.icon = icon;
		this.code = code;
	}

	/**
	 * Lets a list adapter that displays toString show the label directly.
	 */
	@Override
	public String toString() {
		return text;
	}
}
