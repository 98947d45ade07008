package com.alsadex.modules.badge;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;

/**
 * Badge du menu (JSON "dt.badge") : libellé "nm" du bouton de connexion par badge
 */
public class Badge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public Badge(JsonNode node) {
		// A missing "nm" key throws NullPointerException.
		this.name = node.get("nm").getTextValue();
	}

	public String getName() {
		return name;
	}
}
