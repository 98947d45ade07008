/*
 * Models one slide menu row: either a separator that carries only a label, or a field with a
 * label, an image of one of four kinds and an optional click action. The action is linked back to
 * its element, so its onClick can reach the row it belongs to.
 */
package com.alsadex.library.widgets.slidemenu.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SlideElement {

	public static enum TYPE {
		SEPARATOR, FIELD
	}

	public static enum IMG_TYPE {
		URL, RES, BMP, DWBL
	}

	private String img_url;
	private int img_ressource;

	private Bitmap img_bitmap;
	private Drawable img_drawable;

	private IMG_TYPE imgType;

	private String label;
	private SlideElementAction action;
	private TYPE type;

	public SlideElement(String label) {
		type = TYPE.SEPARATOR;
		this.label = label;
	}

	/**
	 * The runtime class of img decides which single image field is filled. Any other type, or
	 * null, leaves imgType null, so getImage returns null while the row is still marked FIELD.
	 */
	public SlideElement(Object img, String label) {
		this.label = label;

		if (img instanceof String) {
			imgType = IMG_TYPE.URL;
			img_url = (String) img;
		} else if (img instanceof Integer) {
			imgType = IMG_TYPE.RES;
			img_ressource = (Integer) img;
		} else if (img instanceof Bitmap) {
			imgType = IMG_TYPE.BMP;
			img_bitmap = (Bitmap) img;
		} else if (img instanceof Drawable) {
			imgType = IMG_TYPE.DWBL;
			img_drawable = (Drawable) img;
		}
		type = TYPE.FIELD;
	}

	public SlideElement(Object img, String label, SlideElementAction action) {
		this(img, label);
		this.action = action;
		// action must be non-null here, since the element registers itself on it.
		this.action.setSlide(this);
	}

	public String getLabel() {
		return label;
	}

	public SlideElementAction getAction() {
		return action;
	}

	public Object getImage() {
		// An int resource comes back boxed as Integer, so callers can test the result with
		// instanceof Integer.
		return imgType == IMG_TYPE.URL ? img_url : (imgType == IMG_TYPE.RES ? img_ressource : imgType == IMG_TYPE.BMP ? img_bitmap : imgType == IMG_TYPE.DWBL ? img_drawable : null);
	}

	public TYPE getType() {
		return type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public static abstract class SlideElementAction {
		protected SlideElement	slide;

		public void setSlide(SlideElement slide) {
			this.slide = slide;
		}

		public abstract void onClick(View v);
	}

}
