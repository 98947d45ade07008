/*
 * Holds one exhibitor category: an id, a name, an element count, a cateMere id, sub-categories
 * kept both as ids and as objects, and the set of exhibitor ids it contains. Constructors take
 * plain values, or a JSON node or object whose "id", "nm" and optional "nb" fields are numeric
 * strings. A non-positive id or an empty name is ignored, leaving the defaults 0 and null. The two
 * sub-category lists are independent, so adding to one leaves the other unchanged.
 */
package com.alsadex.models.exhibitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryExhibitor implements Serializable{



	private static final long serialVersionUID = 1L;
	protected int id = 0;
	protected String name  = null;
	protected int nbElements = 0;
	protected int cateMere = 0;
	protected List<Integer> subCategoriesId = new ArrayList<Integer>();
	protected HashSet<Integer> exhibitors = new HashSet<Integer>();
	private int favorites;
	
	
	private ArrayList<CategoryExhibitor> subCategories = new ArrayList<CategoryExhibitor>();
	
	public CategoryExhibitor(){
		
	}
	
	public CategoryExhibitor(int _id, String _name){
		if(_id > 0){
			this.id = _id;
		}
		// A null _name throws from length(), and an empty one leaves name null.
		if(_name.length() > 0){
			this.name = _name;
		}
	}
	
	public CategoryExhibitor(int _id, String _name, int nb){

		if(_id > 0){
			this.id = _id;
		}
		if(_name.length() > 0){
			this.name = _name;
		}
		// nb is stored as given, unlike the JsonNode constructor, which keeps only positive
		// counts.
		nbElements = nb;
	}
	
	public CategoryExhibitor(String name){
		this.name = name;
	}
	
	public CategoryExhibitor(JsonNode node){
		// A missing id or nm, or an id that is not numeric, throws. "nb" is optional, and only a
		// positive value replaces the default 0.
		if(Integer.parseInt(node.get("id").getTextValue())> 0){
			this.id = Integer.parseInt(node.get("id").getTextValue());
		}
		if(node.get("nm").getTextValue().length() > 0){
			this.name = node.get("nm").getTextValue();
		}
		if(node.has("nb")){
			if(Integer.parseInt(node.get("nb").getTextValue()) > 0){
				nbElements = Integer.parseInt(node.get("nb").getTextValue());
			}
		}
		
	}
	
	/**
	 * Follows the same id and name rules as the JsonNode constructor, but never reads nb, so
	 * nbElements stays 0.
	 */
	public CategoryExhibitor(JSONObject obj) throws JSONException {
		if(Integer.parseInt(obj.getString("id"))> 0){
			this.id = Integer.parseInt(obj.getString("id"));
		}
		if(obj.getString("nm").length() > 0){
			this.name = obj.getString("nm");
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public int getNbElements() {
		return nbElements;
	}

	public void setNbElements(int nbElements) {
		this.nbElements = nbElements;
	}
	
	public int getCateMere() {
		return cateMere;
	}

	public void setCateMere(int cateMere) {
		this.cateMere = cateMere;
	}
	
	public HashSet<Integer> getExhibitors() {
		return exhibitors;
	}

	public void setExhibitors(HashSet<Integer> exhibitors) {
		this.exhibitors = exhibitors;
	}

	public List<Integer> getSubCategoriesId() {
		return subCategoriesId;
	}

	public void setSubCategoriesId(List<Integer> subCategoriesId) {
		this.subCategoriesId = subCategoriesId;
	}

	public void addSubCategory(int subCateId) {
		subCategoriesId.add(subCateId);
	}
	
	public void addExhibitor(int exhib) {
		// The count grows only for an id that is not already in the set, and it adds to any
		// starting count: built with nb 3, adding 5 twice leaves 4.
		if(!exhibitors.contains(exhib)){
			nbElements++;
		}
		exhibitors.add(exhib);
	}
	
	/**
	 * A linear scan that does not stop at a match. Each Integer element is unboxed for the
	 * comparison.
	 */
	public boolean hasInSubCategory(int id){
		boolean test = false;
		for(int i=0;i<subCategoriesId.size();i++){
			if(subCategoriesId.get(i) == id){
				test = true;
			}
			
		}
		return test;
	}

	public void setSubCategories(ArrayList<CategoryExhibitor> subCategories) {
		this.subCategories = subCategories;
	}

	public ArrayList<CategoryExhibitor> getSubCategories() {
		return subCategories;
	}

	/**
	 * Appends to the object list only; subCategoriesId is not updated.
	 */
	public void addSubCategorie(CategoryExhibitor fls) {
		this.subCategories.add(fls);
	}	
	
	//Favorites Only Method
	
	public void setFavorites(int i) { this.favorites = i; }
	public int getFavorites() { return this.favorites; }
}
