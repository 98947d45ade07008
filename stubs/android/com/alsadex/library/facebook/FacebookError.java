/*
 * Remplaçant simple de la copie du SDK Facebook Android (v1), un service de connexion : il ne
 * connecte jamais personne et répond comme le SDK quand l'utilisateur annule. Seuls les membres
 * appelés par l'application sont présents.
 */
package com.alsadex.library.facebook;

/**
 * Erreur renvoyée par l'API Graph.
 */
public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
