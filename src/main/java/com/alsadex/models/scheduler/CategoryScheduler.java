/*
 * Represents a schedule category with an id, a title, a date, an element count, a parent id and
 * nested child categories. The four constructors fill different subsets of these fields. Only the
 * id/name/date/count constructor creates the child list, and only the JSON constructor that takes
 * a parent argument sets the parent id.
 */
package com.alsadex.models.scheduler;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule category object
 *
 */
public class CategoryScheduler {
	private int mId;
	private long mDate;
	private int nbElem;
	private String mName;
	private ArrayList<CategoryScheduler> mSubCategories;
	private int mIdPere;
	
	public CategoryScheduler(int id, String name, long date, int nbElem) {
		this.mId = id;
		this.mDate = date;
		this.mName = name;
		this.nbElem = nbElem;
		mSubCategories = new ArrayList<CategoryScheduler>();
	}
	
	/**
	 * mSubCategories stays null here, so objects built this way need setSubCategories before
	 * addSubCate is called.
	 */
	public CategoryScheduler(JsonNode c){
		mId = Integer.parseInt(c.get("id").getTextValue());
		mName = c.get("tl").getTextValue();
	}

	public CategoryScheduler(JsonNode c, int catePere){
		mId = Integer.parseInt(c.get("id").getTextValue());
		mName = c.get("tl").getTextValue();
		mIdPere = catePere;
	}
	
	public CategoryScheduler(JSONObject obj) throws JSONException{
		// Each field keeps its default when its key is absent, the id is not positive or the title
		// is empty. A non-numeric "id" throws NumberFormatException.
		if(obj.has("id") && Integer.parseInt(obj.getString("id")) > 0){
			mId = Integer.parseInt(obj.getString("id"));
		}
		
		if(obj.has("tl") && obj.getString("tl").length() > 0){
			mName = obj.getString("tl");
		}
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setIdPere(int mIdPere) {
		this.mIdPere = mIdPere;
	}

	public int getIdPere() {
		return mIdPere;
	}

	public void setDate(long date) {
		this.mDate = date;
	}

	public long getDate() {
		return mDate;
	}

	public void setNbElem(int nbElem) {
		this.nbElem = nbElem;
	}

	public int getNbElem() {
		return nbElem;
	}

	public void setSubCategories(ArrayList<CategoryScheduler> mSubCategories) {
		this.mSubCategories = mSubCategories;
	}

	public ArrayList<CategoryScheduler> getSubCategories() {
		return mSubCategories;
	}
	
	/**
	 * Appends to whatever list is currently set; duplicates are not checked.
	 */
	public void addSubCate(CategoryScheduler cate){
		this.mSubCategories.add(cate);
	}
}
