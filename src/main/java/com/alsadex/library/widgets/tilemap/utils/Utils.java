package com.alsadex.library.widgets.tilemap.utils;

/**
 * Outils des tuiles : flux (hérités) et noms de fichiers
 */
public class Utils extends com.alsadex.library.goomeo.app.Utils {

	/**
	 * Nom du fichier sans son extension ("plan.png" donne "plan")
	 */
	public static String getFileName(String name) {
		// lastIndexOf keeps inner dots: "plan.v2.png" gives "plan.v2". A name that starts with its
		// only dot gives "", so ".png" gives "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * Extension du fichier avec son point (".png"), vide s'il n'en a pas
	 */
	public static String getFileExt(String name) {
		int dot = name.lastIndexOf('.');
		// ".png" gives ".png" itself.
		return dot < 0 ? "" : name.substring(dot);
	}
}
