/*
 * Holds the data of the currently loaded event in static fields so every activity can read it
 * without passing it along: design module, event, menu, info, media, maps, scheduler and exhibitor
 * data, and partners. Each value has a plain setter and getter, so a getter returns null until its
 * setter has run or after resetDatasEvent. MenuEvent reads the menu and design and calls
 * resetDatasEvent when the user leaves it. getModSchedul and getModExhib group related fields into
 * maps under fixed keys.
 */
package com.alsadex.modules;

import android.util.SparseArray;

import com.alsadex.models.Event;
import com.alsadex.models.Map;
import com.alsadex.models.Menu;
import com.alsadex.models.exhibitor.CategoryExhibitor;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.info.Info;
import com.alsadex.models.info.Partner;
import com.alsadex.models.media.Media;
import com.alsadex.models.scheduler.CategoryScheduler;
import com.alsadex.models.scheduler.DateItem;
import com.alsadex.models.scheduler.EventScheduler;

import java.util.HashMap;

public class ModuleContainer {

	private static com.alsadex.models.Module mModDesign;

	private static Event mEvt;

	private static Menu mMenu;

	private static Info mInfo;

	private static Media mModMedia;

	/**
	 * Maps and the scheduler and exhibitor collections are keyed by int ids through SparseArray;
	 * scheduler dates use String keys instead.
	 */
	private static SparseArray<Map> mModMaps;

	private static SparseArray<CategoryScheduler> mCateSchedul;
	private static HashMap<String, DateItem> mDatesSchedul;
	private static SparseArray<EventScheduler> mEventsSchedul;

	private static Partner[] mPartners;

	private static SparseArray<CategoryExhibitor> mCateExhib;
	private static SparseArray<Exhibitor> mExhibitors;
	private static String[] mExtraArray;

	/**
	 * Drops every reference at once so the event's data can be collected; any screen that reads a
	 * field afterwards gets null until the data is set again.
	 */
	public static void resetDatasEvent() {
		mModDesign = null;
		mEvt = null;
		mMenu = null;
		mInfo = null;
		mModMedia = null;
		mModMaps = null;
		mCateSchedul = null;
		mDatesSchedul = null;
		mEventsSchedul = null;
		mPartners = null;
		mCateExhib = null;
		mExhibitors = null;
		mExtraArray = null;
		System.gc();
	}

	public static com.alsadex.models.Module getModDesign() {
		return mModDesign;
	}

	public static void setModDesign(com.alsadex.models.Module modDesign) {
		ModuleContainer.mModDesign = modDesign;
	}

	public static Event getEvt() {
		return mEvt;
	}

	public static void setEvt(Event evt) {
		ModuleContainer.mEvt = evt;
	}

	public static Menu getMenu() {
		return mMenu;
	}

	public static void setMenu(Menu menu) {
		ModuleContainer.mMenu = menu;
	}

	public static Info getInfo() {
		return mInfo;
	}

	public static void setInfo(Info info) {
		ModuleContainer.mInfo = info;
	}

	public static Media getModMedia() {
		return mModMedia;
	}

	public static void setModMedia(Media modMedia) {
		ModuleContainer.mModMedia = modMedia;
	}

	public static void setModMaps(SparseArray<Map> maps) {
		ModuleContainer.mModMaps = maps;
	}

	public static SparseArray<Map> getModMaps() {
		return ModuleContainer.mModMaps;
	}

	public static SparseArray<CategoryScheduler> getCateSchedul() {
		return mCateSchedul;
	}

	public static void setCateSchedul(SparseArray<CategoryScheduler> mCateSchedul) {
		ModuleContainer.mCateSchedul = mCateSchedul;
	}

	public static HashMap<String, DateItem> getDatesSchedul() {
		return mDatesSchedul;
	}

	public static void setDatesSchedul(HashMap<String, DateItem> mDatesSchedul) {
		ModuleContainer.mDatesSchedul = mDatesSchedul;
	}

	public static SparseArray<EventScheduler> getEventsSchedul() {
		return mEventsSchedul;
	}

	public static void setEventsSchedul(SparseArray<EventScheduler> mEventsSchedul) {
		ModuleContainer.mEventsSchedul = mEventsSchedul;
	}

	public static void setPartners(Partner[] partners) {
		ModuleContainer.mPartners = partners;
	}

	public static Partner[] getPartners() {
		return mPartners;
	}

	public static SparseArray<CategoryExhibitor> getCateExhib() {
		return mCateExhib;
	}

	public static void setCateExhib(SparseArray<CategoryExhibitor> mCateExhib) {
		ModuleContainer.mCateExhib = mCateExhib;
	}

	public static SparseArray<Exhibitor> getExhibitors() {
		return mExhibitors;
	}

	public static void setExhibitors(SparseArray<Exhibitor> mExhibitors) {
		ModuleContainer.mExhibitors = mExhibitors;
	}

	public static String[] getExtraArray() {
		return mExtraArray;
	}

	public static void setExtraArray(String[] mExtraArray) {
		ModuleContainer.mExtraArray = mExtraArray;
	}

	/**
	 * Returns a new map on each call holding the current scheduler collections under "cates",
	 * "dates" and "events"; an entry's value is null when its field is unset.
	 */
	public static HashMap<String, Object> getModSchedul() {
		HashMap<String, Object> content = new HashMap<String, Object>();

		content.put("cates", mCateSchedul);
		content.put("dates", mDatesSchedul);
		content.put("events", mEventsSchedul);
		return content;
	}

	/**
	 * Same grouping for exhibitor data, under "categories", "exhibitors" and "extras".
	 */
	public static HashMap<String, Object> getModExhib() {
		HashMap<String, Object> content = new HashMap<String, Object>();

		content.put("categories", mCateExhib);
		content.put("exhibitors", mExhibitors);
		content.put("extras", mExtraArray);
		return content;
	}
}
