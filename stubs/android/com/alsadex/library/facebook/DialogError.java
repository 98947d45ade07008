/*
 * Remplaçant simple de la copie du SDK Facebook Android (v1), un service de connexion : il ne
 * connecte jamais personne et répond comme le SDK quand l'utilisateur annule. Seuls les membres
 * appelés par l'application sont présents.
 */
package com.alsadex.library.facebook;

/**
 * Erreur de la boîte de dialogue de connexion.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
