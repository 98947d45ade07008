package com.alsadex.modules.visit;

/**
 * Une ligne du menu Ma visite : nom, nombre d'éléments (affiché si hasNb), type et icône (un
 * MenuButton ou un identifiant de ressource Integer).
 */
public class ItemsVisite {

	private String name;
	private int nb;
	private boolean hasNb;
	private String type;
	/**
	 * Null until setDescription is called.
	 */
	private String description;
	private Object icon;

	public ItemsVisite(String name, int nb, String type) {
		// Icon null, and the count is shown.
		this(name, nb, true, type, null);
	}

	public ItemsVisite(String name, int nb, boolean hasNb, String type, int icon) {
		// The cast boxes the id and selects the private constructor; without it this call would
		// name this same constructor, which does not compile.
		this(name, nb, hasNb, type, (Object) icon);
	}

	private ItemsVisite(String name, int nb, boolean hasNb, String type, Object icon) {
		this.name = name;
		this.nb = nb;
		this.hasNb = hasNb;
		this.type = type;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getNb() {
		return nb;
	}

	public boolean isHasNb() {
		return hasNb;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getIcon() {
		return icon;
	}

	public void setIcon(Object icon) {
		this.icon = icon;
	}
}
