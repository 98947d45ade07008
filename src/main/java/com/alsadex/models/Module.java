/*
 * Holds a colour theme as hex strings with no leading '#', plus an optional background drawable.
 * It is built from plain values or from a JSON node whose "h" and "c" objects hold the colours; in
 * the JSON case the image named by "c3" is fetched through ImageCache from the current host. The
 * other methods turn these strings into Android colour ints, reading a comma-separated pair such
 * as "FF0000,0000FF" as a two-stop gradient.
 */
package com.alsadex.models;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;

public class Module implements Serializable {

	
	private static final long serialVersionUID = 3399687219686805661L;
	private String mTxtColor;
	private String mBackgroundColor;
	/**
	 * Non-null only when an image was supplied or downloaded; while it is set, hasGradient is
	 * false whatever mBackgroundColor holds.
	 */
	private Drawable mBackgroundImage;
	private String mHeadTxtColor;
	private String mHeadBgColor;
	private String mListImpair;
	private String mListPair;
	private String mListHighlight;
	private String mListPrivilege;
	
	/**
	 * Image variant: mBackgroundColor stays null. Note that listPar comes before listImp in the
	 * argument order.
	 */
	public Module(String txtColor, Drawable bckImage, String headTxtColor, String headBgColor, String listPar, String listImp, String listHigh, String listPriv) {
		mTxtColor = txtColor;
		mBackgroundImage = bckImage;
		mHeadTxtColor = headTxtColor;
		mHeadBgColor = headBgColor;
		mListImpair = listImp;
		mListPair = listPar;
		mListHighlight = listHigh;
		mListPrivilege = listPriv;
		
	}
	
	/**
	 * Colour variant: mBackgroundImage stays null, so hasbackImage is false and the gradient
	 * methods read backGroundColor.
	 */
	public Module(String txtColor, String backGroundColor, String headTxtColor, String headBgColor, String listPar, String listImp, String listHigh, String listPriv){
		mTxtColor = txtColor;

		mBackgroundColor = backGroundColor;
		mHeadTxtColor= headTxtColor;
		mHeadBgColor= headBgColor;
		mListImpair = listImp;
		mListPair = listPar;
		mListHighlight = listHigh;
		mListPrivilege = listPriv;
	}
	
	/**
	 * Reads header keys h1 (text) and h2 (background) and content keys c1 to c7, where c4 fills
	 * the pair row colour and c5 the impair one. If any of these keys is missing, get returns null
	 * and the call made on it throws before the try block.
	 */
	public Module(JsonNode root) {
		String evt_id = String.valueOf(GoomeoApp.getEventId());
		
		JsonNode header = root.get("h");
		JsonNode content = root.get("c");
		String h_txt_color = header.get("h1").getTextValue();
		String h_bg_color = header.get("h2").getTextValue();
		
		String c_txt_color = content.get("c1").getTextValue();
		String c_bg_color = content.get("c2").getTextValue();
		String c_bg_img = content.get("c3").getTextValue();
		String c_list_pair = content.get("c4").getTextValue();
		String c_list_impair = content.get("c5").getTextValue();
		String c_list_hl = content.get("c6").getTextValue();
		String c_list_priv = content.get("c7").getTextValue();
		
		
		Drawable imgBack = null;
		try {

			// An empty c3 skips the download, so imgBack stays null and c2 remains the background.
			// A null text value for c3 falls into the catch below.
			if (c_bg_img.length() > 0) {
				ImageCache imgCache = new ImageCache(evt_id);
				// Example: event 12 and file bg.png give the current host followed by
				// /data/12/design/bg.png.
				String path = "/data/" + evt_id + "/design/" + c_bg_img;
				
		    	String url = GoomeoApp.getCurrentHost() + path;
		    	GoomeoApp.logInformation("Récupération de l'image (URL : " + url + ")");
		    	Bitmap img = imgCache.getImage(url);
		    	// A cache miss is turned into an exception so that it shares the white-background
		    	// fallback in the catch.
		    	if (img == null) {
		    		throw new NullPointerException("image");
		    	}
		    	
				imgBack = new BitmapDrawable(img);

			}

		}catch (NullPointerException nullE){
			// no usable background image: fall back to a white background
			c_bg_color = "FFFFFF";
		}
		

		// Only one of the two background fields is set, the image if one was obtained and
		// otherwise the colour.
		if (imgBack != null){
			this.mTxtColor = c_txt_color;
			this.mBackgroundImage = imgBack;
			this.mHeadTxtColor = h_txt_color;
			this.mHeadBgColor = h_bg_color;
			this.mListImpair = c_list_impair;
			this.mListPair = c_list_pair;
			this.mListHighlight = c_list_hl;
			this.mListPrivilege = c_list_priv;
		}else {
			this.mTxtColor = c_txt_color;
			this.mBackgroundColor = c_bg_color;
			this.mHeadTxtColor = h_txt_color;
			this.mHeadBgColor = h_bg_color;
			this.mListImpair = c_list_impair;
			this.mListPair = c_list_pair;
			this.mListHighlight = c_list_hl;
			this.mListPrivilege = c_list_priv;
		}
		
		System.gc();
		
	}

	public String getTxtColor() {
		return mTxtColor;
	}

	public String getBackgroundColor() {
		return mBackgroundColor;
	}
	
	public Drawable getBackgroundImage() {
		return mBackgroundImage;
	}

	public String getHeadTxtColor() {
		return mHeadTxtColor;
	}

	public String getHeadBgColor() {
		return mHeadBgColor;
	}

	public void setTxtColor(String txtColor) {
		this.mTxtColor = txtColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}

	public void setBackgroundImage(Drawable backgroundImage) {
		this.mBackgroundImage = backgroundImage;
	}

	public void setHeadTxtColor(String headTxtColor) {
		this.mHeadTxtColor = headTxtColor;
	}

	public void setHeadBgColor(String headBgColor) {
		this.mHeadBgColor = headBgColor;
	}


	public String getListImpair() {
		return mListImpair;
	}

	public String getListPair() {
		return mListPair;
	}

	public String getListHighlight() {
		return mListHighlight;
	}

	public String getListPrivilege() {
		return mListPrivilege;
	}

	public void setListImpair(String listImpair) {
		this.mListImpair = listImpair;
	}

	public void setListPair(String listPair) {
		this.mListPair = listPair;
	}

	public void setListHighlight(String listHighlight) {
		this.mListHighlight = listHighlight;
	}

	public void setListPrivilege(String listPrivilege) {
		this.mListPrivilege = listPrivilege;
	}
	/**
	 * split drops trailing empty strings, so "FFFFFF," still counts as a single colour.
	 */
	public boolean hasHeadGradient(){
		return mHeadBgColor.split(",").length > 1;
	}
	
	/**
	 * Only the first two entries are used. Each is prefixed with '#' for Color.parseColor.
	 */
	public int[] getHeadGradient(){
		if(!hasHeadGradient()){
			return null;
		}else {
			String[] gradString = mHeadBgColor.split(",");
			return new int[] {Color.parseColor("#"+gradString[0]),Color.parseColor("#"+gradString[1])};
		}
	}
	
	public int[] getInvertHeadGradient(){
		if(!hasHeadGradient()){
			return null;
		}else {
			String[] gradString = mHeadBgColor.split(",");
			return new int[] {Color.parseColor("#"+gradString[1]),Color.parseColor("#"+gradString[0])};
		}
	}
	
	public boolean hasbackImage(){
		return mBackgroundImage != null ;
	}
	
	/**
	 * With a background image present this returns false without reading mBackgroundColor.
	 */
	public boolean hasGradient(){
		return !hasbackImage() && mBackgroundColor.split(",").length > 1;
	}
	
	public int[] getGradient(){
		if(hasGradient()){
			String[] gradString = mBackgroundColor.split(",");
			return new int[] {Color.parseColor("#"+gradString[0]),Color.parseColor("#"+gradString[1])};
		}else {
			return null;
		}
	}
	

	/**
	 * Averages the two header stops channel by channel using integer division. Color.rgb returns
	 * an opaque colour, so alpha is dropped: "FF0000,0000FF" gives rgb(127, 0, 127).
	 */
	public int getAVGColor(){
		if(hasHeadGradient()){
			String[] gradString = mHeadBgColor.split(",");
			int c1 = Color.parseColor("#"+gradString[0]);
			int c2 = Color.parseColor("#"+gradString[1]);
			
			int r1 = Color.red(c1);
			int g1 = Color.green(c1);
			int b1 = Color.blue(c1);
			
			int r2 = Color.red(c2);
			int g2 = Color.green(c2);
	    	int b2 = Color.blue(c2);
	    	return Color.rgb((r1+r2)/2,(g1+g2)/2,(b1+b2)/2);
		}else {
			return Color.parseColor("#"+mHeadBgColor);
		}
	}
	
	public int getPressedHeadUniColor(){
		// A two-colour header is averaged before it is adjusted.
		int head = getAVGColor();
		int moyHead = Color.red(head)+Color.green(head)+Color.blue(head);
		// darken light colours, lighten dark ones
	    int moy = 128+128+128;
	    // The channel sum is compared with 384, which is three times 128. Example: rgb(200, 200,
	    // 200) sums to 600 and becomes rgb(180, 180, 180), while rgb(128, 128, 128) sums to
	    // exactly 384 and becomes rgb(148, 148, 148).
	    if(moyHead > moy){
	    	int r = Math.max(0, Color.red(head)-20);
	    	int g = Math.max(0, Color.green(head)-20);
	    	int b = Math.max(0, Color.blue(head)-20);
	    	return Color.rgb(r, g, b);
	    }else {
	    	int r = Math.min(255, Color.red(head)+20);
	    	int g = Math.min(255, Color.green(head)+20);
	    	int b = Math.min(255, Color.blue(head)+20);
	    	return Color.rgb(r, g, b);
	    }
	}

}
