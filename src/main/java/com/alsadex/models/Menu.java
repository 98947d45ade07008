/*
 * Holds how a menu screen looks and which module buttons it shows, built either from the setters
 * and constructors or from a JSON descriptor that picks colors, images, title and buttons. Colors
 * are hex strings without the leading '#', and a value such as "FF0000,0000FF" is a two-color
 * gradient that the gradient getters parse with Color.parseColor. The header bar exists only when
 * mHeadBgColor is non-null, and a background image takes priority over any background color or
 * gradient. The module lookups scan the button array, so that array must be set first, either by
 * the JSON constructor, setBoutons or setBoutonsContent.
 */
package com.alsadex.models;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.modules.badge.Badge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

public class Menu implements Serializable,Parcelable {
	
	private static final long serialVersionUID = -5156204479114766020L;
	
	private String mTxtColor = null;
	private String mBackgroundColor = null;
	private Bitmap mBackgroundImage = null;
	private String mTitle = null;
	private int mNbLignes;
	private int mIconPack;
	private String mHeadTxtColor = null;
	private String mHeadBgColor = null;
	private Drawable mTitleImage = null;
	private MenuButton[] mButtons = null;
	private Badge mBadge = null;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: two strings, the title, two
	 * ints, two header strings, then the badge. Changing one side without the other misaligns
	 * every later field. The background bitmap, title drawable and buttons stay null here.
	 */
	public Menu(Parcel in){
		this.mTxtColor = in.readString();
		this.mBackgroundColor = in.readString();
		this.mTitle = in.readString();
		this.mNbLignes = in.readInt();
		this.mIconPack = in.readInt();
		this.mHeadTxtColor = in.readString();
		this.mHeadBgColor = in.readString();
		this.mBadge = (Badge)in.readSerializable();
	}
	
	public Menu(String txtColor, Bitmap backgroundImage,
				int nbLignes, int iconPack, 
				String headBgColor, Drawable titleImage) {
		this.mTxtColor = txtColor;
		this.mBackgroundImage = backgroundImage;
		this.mNbLignes = nbLignes;
		this.mIconPack = iconPack;
		this.mHeadBgColor = headBgColor;
		this.mTitleImage = titleImage;
	}
	
	public Menu(String txtColor, String backgroundColor,
				int nbLignes, int iconPack, 
				String headBgColor, Drawable titleImage) {
		this.mTxtColor = txtColor;
		this.mBackgroundColor = backgroundColor;
		this.mNbLignes = nbLignes;
		this.mIconPack = iconPack;
		this.mHeadBgColor = headBgColor;
		this.mTitleImage = titleImage;
	}	

	public Menu(String title, String txtColor, 
				Bitmap bckImage, int nbLignes, 
				int pack) {
		this.mTxtColor = txtColor;
		this.mBackgroundImage = bckImage;
		this.mNbLignes = nbLignes;
		this.mIconPack = pack;
		this.mTitle = title;
	}

	public Menu(String title, String txtColor, 
				Bitmap bckImage, int nbLignes, 
				int pack, String headTxtColor, 
				String headBgColor) {
		this.mTxtColor = txtColor;
		this.mBackgroundImage = bckImage;
		this.mNbLignes = nbLignes;
		this.mIconPack = pack;
		this.mHeadTxtColor = headTxtColor;
		this.mHeadBgColor = headBgColor;
		this.mTitle = title;
	}
	
	public Menu(String title, String txtColor, 
			String backGroundColor, 
			int nbLignes, int pack) {
		this.mTxtColor = txtColor;
		this.mBackgroundColor = backGroundColor;
		this.mNbLignes = nbLignes;
		this.mIconPack = pack;
		this.mTitle = title;
	}
	
	public Menu(String title, String txtColor, 
			String backGroundColor, 
			int nbLignes, int pack, String headTxtColor, 
			String headBgColor) {
			this.mTxtColor = txtColor;
			this.mBackgroundColor = backGroundColor;
			this.mNbLignes = nbLignes;
			this.mIconPack = pack;
			this.mHeadTxtColor = headTxtColor;
			this.mHeadBgColor = headBgColor;
			this.mTitle = title;
	}
	
	/**
	 * Reads "d.h" (header bar text color, background color and title image name), "d.c" (content
	 * text color, background color and background image name) and "dt" (title, line count, icon
	 * pack, buttons, optional badge). Missing required nodes or non-numeric counts throw. Images
	 * are fetched through ImageCache from the current host under /data/<eventId>/design/.
	 */
	public Menu(JsonNode root) {
		
		String evt_id = String.valueOf(GoomeoApp.getEventId());
		
		//Init couleurs des textes/appuis/fond
		String txtBarColor = null;
		String bgBarColor = null;
		String imgHeadTitle = null;
		boolean hasBarMenu = false;
		// The header bar is optional, and hasBarMenu decides whether any header fields are
		// assigned below.
		if(root.get("d").has("h")){
			txtBarColor = root.get("d").get("h").get("h1").getTextValue();
			bgBarColor = root.get("d").get("h").get("h2").getTextValue();
			imgHeadTitle = root.get("d").get("h").get("h3").getTextValue();
			hasBarMenu = true;
		}
		
		String txtContentColor = root.get("d").get("c").get("c1").getTextValue();
		String bgContentColor = root.get("d").get("c").get("c2").getTextValue();
		String bgContentImgName = root.get("d").get("c").get("c3").getTextValue();
		
		String menuTitle = root.get("dt").get("dt1").getTextValue();
		// Both counts are trimmed before parsing, so " 3" parses as 3.
		int menuNbLignes = Integer.parseInt(root.get("dt").get("dt2").getTextValue().trim());
		int menuPackIcon = Integer.parseInt(root.get("dt").get("dt3").getTextValue().trim());
		Iterator<JsonNode> buttons = root.get("dt").get("dt4").getElements();
		
		// Patch nb lignes
		int density = GoomeoApp.getScreenDensity();
		String screen = GoomeoApp.getScreenSize();
		// On a 120 dpi screen of 240x320 one line is dropped, for example 3 becomes 2. The clamp
		// just after turns a result of 0, including a configured 0, into 1.
		switch (density) {
		case 120: // LDPI
			if (screen.equals("240x320"))
				menuNbLignes--;
			break;
		}
		if (menuNbLignes == 0) menuNbLignes = 1;
		
		ImageCache imgCache = new ImageCache(evt_id);
		
		//Bitmap pour fond
		Bitmap imgBackMenuB = null;
		try {
			// A null image name makes length() throw, and like a null inside the fetch this falls
			// back to a white background color.
			if(bgContentImgName.length()>0){
				String path = "/data/"+evt_id+"/design/"+bgContentImgName;
				String url = GoomeoApp.getCurrentHost()+path;
				GoomeoApp.logInformation("Récupération de l'image (URL : "+url+")");
				imgBackMenuB = imgCache.getImage(url);
				System.gc();
			}
		} catch (java.lang.NullPointerException e){
			bgContentColor = "FFFFFF";
		}
		
		Drawable imgTitleMenu = null;
		if(hasBarMenu){
			//Drawable pour titre
			if (imgHeadTitle.length() > 0) {
				try {
					// Creation de l'image
					String path = "/data/"+evt_id+"/design/"+imgHeadTitle;
					String url = GoomeoApp.getCurrentHost()+path;
					GoomeoApp.logInformation("Récupération de l'image (URL : "+url+")");
					Bitmap img = imgCache.getImage(url);
					if (img == null) {
						throw new NullPointerException("image");
					}
					imgTitleMenu = new BitmapDrawable(img);
					System.gc();
				} catch (java.lang.NullPointerException e){
					txtBarColor = "FFFFFF";
				}
			}
			// Four cases: with a title image, only the image is stored and mTitle and
			// mHeadTxtColor stay null; without one, the text title and its header color are
			// stored. A background image, when present, replaces the background color, so
			// hasGradient is then false.
			if(imgBackMenuB!=null){
				if (imgTitleMenu!=null) {
					this.mTxtColor = txtContentColor;
					this.mBackgroundImage = imgBackMenuB;
					this.mNbLignes = menuNbLignes;
					this.mIconPack = menuPackIcon;
					this.mHeadBgColor = bgBarColor;
					this.mTitleImage = imgTitleMenu;
				} else {
					this.mTxtColor = txtContentColor;
					this.mBackgroundImage = imgBackMenuB;
					this.mNbLignes = menuNbLignes;
					this.mIconPack = menuPackIcon;
					this.mHeadTxtColor = txtBarColor;
					this.mHeadBgColor = bgBarColor;
					this.mTitle = menuTitle;
				}
			} else {
				if(imgTitleMenu!=null){
					this.mTxtColor = txtContentColor;
					this.mBackgroundColor = bgContentColor;
					this.mNbLignes = menuNbLignes;
					this.mIconPack = menuPackIcon;
					this.mHeadBgColor = bgBarColor;
					this.mTitleImage = imgTitleMenu;
				} else {
					this.mTxtColor = txtContentColor;
					this.mBackgroundColor = bgContentColor;
					this.mNbLignes = menuNbLignes;
					this.mIconPack = menuPackIcon;
					this.mHeadTxtColor = txtBarColor;
					this.mHeadBgColor = bgBarColor;
					this.mTitle = menuTitle;
				}
			}
		} else {
			// Without a header bar mHeadBgColor stays null, so hasMenuBar reports false.
			if (imgBackMenuB!=null) {
				this.mTxtColor = txtContentColor;
				this.mBackgroundImage = imgBackMenuB;
				this.mNbLignes = menuNbLignes;
				this.mIconPack = menuPackIcon;
				this.mTitle = menuTitle;
			} else {
				this.mTxtColor = txtContentColor;
				this.mBackgroundColor = bgContentColor;
				this.mNbLignes = menuNbLignes;
				this.mIconPack = menuPackIcon;
				this.mTitle = menuTitle;
			}
		}
		
		ArrayList<MenuButton> boutonsList = new ArrayList<MenuButton>();
		while (buttons.hasNext()) {
			JsonNode elem = buttons.next();
			int nbMod = Tools.getModuleId(elem.get("dt43").getTextValue());
			if (nbMod>0) {
				MenuButton bouton = new MenuButton(nbMod,this.getIconPack(),elem.get("dt41").getTextValue());
				String dt42 = elem.get("dt42").getTextValue();
				if(dt42.length()>2 && dt42.startsWith("http://")){
					bouton.setUrlIcon(dt42);
				}
				boutonsList.add(bouton); 
			}
		}
		setBoutonsContent(boutonsList.toArray(new MenuButton[boutonsList.size()]));
		
		//Initialisation de badge
		if (root.get("dt").has("badge")) {
			this.mBadge = new Badge(root.get("dt").get("badge"));
		}
	}
	
	public String getTxtColor() {
		return mTxtColor;
	}
	
	public String getBackgroundColor() {
		return mBackgroundColor;
	}
	
	public Bitmap getBackgroundImage() {
		return mBackgroundImage;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public int getNbLignes() {
		return mNbLignes;
	}
	
	public int getIconPack() {
		return mIconPack;
	}

	public void setTxtColor(String txtColor) {
		this.mTxtColor = txtColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}

	public void setBackgroundImage(Bitmap backgroundImage) {
		this.mBackgroundImage = backgroundImage;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setNbLignes(int nbLignes) {
		this.mNbLignes = nbLignes;
	}

	public void setIconPack(int iconPack) {
		this.mIconPack = iconPack;
	}

	public String getHeadTxtColor() {
		return mHeadTxtColor;
	}

	public String getHeadBgColor() {
		return mHeadBgColor;
	}

	public void setHeadTxtColor(String headTxtColor) {
		this.mHeadTxtColor = headTxtColor;
	}

	public void setHeadBgColor(String headBgColor) {
		this.mHeadBgColor = headBgColor;
	}
	
	public void setTitleImage(Drawable titleImage){
		this.mTitleImage = titleImage;
	}

	public Drawable getTitleImage() {
		return mTitleImage;
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the text fields, the two ints and the badge are written; the constructor taking a
	 * Parcel must read them in this same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mTxtColor);
		dest.writeString(this.mBackgroundColor);
		dest.writeString(this.mTitle);
		dest.writeInt(this.mNbLignes);
		dest.writeInt(this.mIconPack);
		dest.writeString(this.mHeadTxtColor);
		dest.writeString(this.mHeadBgColor);
		dest.writeSerializable(mBadge);
	}
	
	public static final Parcelable.Creator<Menu> CREATOR
		    = new Parcelable.Creator<Menu>() {
		public Menu createFromParcel(Parcel in) {
		    return new Menu(in);
		}
		
		public Menu[] newArray(int size) {
		    return new Menu[size];
		}
	};
	
	/**
	 * A non-null header background color, plain or gradient, is what marks the header bar as
	 * present.
	 */
	public boolean hasMenuBar(){
		return this.mHeadBgColor!= null;
	}
	
	public boolean hasbackImage() {
		return this.mBackgroundImage!=null;
	}
	
	/**
	 * True only with no background image and a comma-separated color, for example "FF0000,0000FF"
	 * gives two parts.
	 */
	public boolean hasGradient() {
		return !hasbackImage() && this.mBackgroundColor != null && this.mBackgroundColor.split(",").length > 1;
	}
	
	/**
	 * Returns null when there is no gradient; otherwise only the first two colors are used, each
	 * prefixed with '#', so "FF0000,0000FF" gives red then blue.
	 */
	public int[] getGradient() {
		int[] colors = null;
		if (hasGradient()) {
			String[] gradString = this.mBackgroundColor.split(",");
			colors = new int[]{
					Color.parseColor("#"+gradString[0]),
					Color.parseColor("#"+gradString[1])};
		}
		return colors;
	}
	
	public boolean hasHeadGradient() {
		return hasMenuBar() && this.mHeadBgColor.split(",").length > 1;
	}
	
	/**
	 * Same parsing as getGradient, applied to the header color, with null when the header has no
	 * gradient.
	 */
	public int[] getHeadGradient() {
		int[] colors = null;
		if (!hasHeadGradient() ) {
			colors = null;
		} else {
			String[] gradString = this.mHeadBgColor.split(",");
			colors = new int[]{
					Color.parseColor("#"+gradString[0]),
					Color.parseColor("#"+gradString[1])};
		}
		return colors;
	}
	
	public boolean hasTitleImage() {
		return this.mTitleImage!=null;
	}
	
	/**
	 * Requires setBoutons to have sized the array first and position to be within it.
	 */
	public void addBouton(MenuButton bouton, int position){
		this.mButtons[position]=bouton;
	}
	
	public void setBoutons(int lenght){
		this.mButtons = new MenuButton[lenght];
	}
	
	public MenuButton[] getBoutons(){
		return this.mButtons;
	}
	
	public void setBoutonsContent(MenuButton[] _boutons){
		this.mButtons = _boutons;
	}
	
	/**
	 * Returns the title of the first button with this module id, or an empty string when none
	 * matches.
	 */
	public String getTitleModule(int id){
		String response = "";
		for(int i = 0; i<this.mButtons.length;i++){
			MenuButton bouton = this.mButtons[i];
			if(id==bouton.getIdModule()){
				response = bouton.getTitle();
				break;
			}
		}
		return response;
	}
	
	/**
	 * Returns the first button with this module id, or null when none matches.
	 */
	public MenuButton getBoutonModule(int id){
		MenuButton bouton = null;
		for(int i = 0; i<this.mButtons.length;i++){
			MenuButton b = this.mButtons[i];
			if(id==b.getIdModule()){
				bouton = b;
				break;
			}
		}
		return bouton;
	}
	
	public boolean hasModule(int id){
		boolean response = false;
		for(int i = 0; i<this.mButtons.length;i++){
			MenuButton bouton = this.mButtons[i];
			if(id==bouton.getIdModule()){
				response = true;
				break;
			}
		}
		return response;
	}
	
	/**
	 * Same as getHeadGradient with the two colors swapped, so "FF0000,0000FF" gives blue then red.
	 */
	public int[] getInvertHeadGradient() {
		int[] colors = null;
		if (!hasHeadGradient() ) {
			colors = null;
		} else {
			String[] gradString = this.mHeadBgColor.split(",");
			colors = new int[]{
					Color.parseColor("#"+gradString[1]),
					Color.parseColor("#"+gradString[0])};
		}
		return colors;
	}
	
	public int getPressedHeadUniColor(){
		int current = 0;
		// This returns 0 whenever the header has no background color or its color is a gradient.
		if (hasMenuBar() && !hasHeadGradient()) {
			int head = Color.parseColor("#"+this.mHeadBgColor);
			// The sum of the three channels ranges from 0 to 765, and 384 splits it near the
			// middle: white (765) becomes 235,235,235 and black (0) becomes 20,20,20.
			int moyHead = Color.red(head) + Color.green(head) + Color.blue(head);
			// Darken light colors, lighten dark ones
			if(moyHead>384){
				int r = Color.red(head) - 20;
				int g = Color.green(head) - 20;
				int b = Color.blue(head) - 20;
				current = Color.rgb(r, g, b);
			} else {
				int r = Color.red(head) + 20;
				int g = Color.green(head) + 20;
				int b = Color.blue(head) + 20;
				current = Color.rgb(r, g, b);
			}
		}
		return current;
	}
	
	public boolean hasBadge(){
		return this.mBadge!=null;
	}
	
	public Badge getBadge(){
		return this.mBadge;
	}
}
