/*
 * Describes one menu entry: the module it opens, the icon pack it draws from, its label, an
 * optional target Activity class and an optional remote icon URL. getIcon builds a drawable
 * resource name from pack and module and looks it up in the app's package. Only module id, pack
 * and title pass through the parcel, in that order; the activity and URL do not.
 */
package com.alsadex.models;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.Serializable;

public class MenuButton implements Serializable, Parcelable {
	private static final long serialVersionUID = -8219754764026640106L;
	
	private int mIdModule;
	private String mTitle;
	private int mIdPack;
	private Class<? extends Activity> mActivity = null;
	private String mUrlIcon;
	
	/**
	 * Reads in the order writeToParcel writes: module id, pack id, then title.
	 */
	public MenuButton(Parcel in){
		this.mIdModule = in.readInt();
		this.mIdPack = in.readInt();
		this.mTitle = in.readString();
	}
	
	public MenuButton(
		int idModule,
		int idPack,
		String title
	) {
		this.mIdModule = idModule;
		this.mTitle = title;
		this.mIdPack = idPack;
	}
	
	public MenuButton(
		int idModule,
		int idPack,
		String title,
		Class<? extends Activity> activity
	) {
		this.mIdModule = idModule;
		this.mIdPack = idPack;
		this.mTitle = title;
		this.mActivity = activity;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public int getIdModule() {
		return mIdModule;
	}
	public Class<? extends Activity> getActivity() {
		return mActivity;
	}
	public void setActivity(Class<? extends Activity> activity) {
		this.mActivity = activity;
	}
	
	public int getIdPack() {
		return mIdPack;
	}
	
	/**
	 * Pack 2 and module 5 give the name "pack_2_icon_5"; Resources.getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	public int getIcon() {
		String nameIcon = "pack_" + String.valueOf(this.mIdPack) + "_icon_" + String.valueOf(this.mIdModule);
		int iIcon = GoomeoApp.getContext().getResources().getIdentifier(nameIcon, "drawable", GoomeoApp.getContext().getPackageName()); 
		return iIcon;
	}

	public static final Parcelable.Creator<?> CREATOR
	    = new Parcelable.Creator() {
		public Object createFromParcel(Parcel in) {
		    return new MenuButton(in);
		}
		
		public Object[] newArray(int size) {
		    return new MenuButton[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mIdModule);
		dest.writeInt(this.mIdPack);
		dest.writeString(this.mTitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setUrlIcon(String urlIcon) {
		mUrlIcon = urlIcon;
	}

	public String getUrlIcon() {
		return mUrlIcon;
	}
	
	public boolean hasUrlIcon(){
		return this.mUrlIcon != null;
	}
}
