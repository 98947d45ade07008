/*
 * Models a product category with an id, a name, a parent id, child categories and a set of
 * exhibitor ids. Children are tracked two ways: as ids in subCategoriesId and as objects in
 * subCategories. Each list is filled by its own add method, and nothing keeps the two in step.
 * nbElements counts the distinct exhibitors added through addProduct.
 */
package com.alsadex.models.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * Category product object
 *
 */
public class CategoryProduct implements Serializable{
	private static final long serialVersionUID = 2226472022820690787L;
	
	protected int id = 0;
	protected String name = null;
	protected int nbElements=  0;
	protected int cateMere= 0;
	
	protected List<Integer> subCategoriesId = new ArrayList<Integer>();
	protected HashSet<Integer> exhibitors = new HashSet<Integer>();
	private ArrayList<CategoryProduct> subCategories = new ArrayList<CategoryProduct>();
	
	public CategoryProduct(){

	}
	
	public CategoryProduct(int id, String name) {
		// Non-positive ids and empty names are ignored, leaving 0 and null. The name must be
		// non-null, since length() is called on it.
		if(id>0)				this.id = id;
		if(name.length()>0)		this.name = name;
	}
	
	public CategoryProduct(String name) {
		this.name = name;
	}
	
	public CategoryProduct(JsonNode c) {
		// Reads "id" and "nm" as text. An id that is not an integer string throws
		// NumberFormatException.
		this(Integer.parseInt(c.get("id").getTextValue()),c.get("nm").getTextValue());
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
	
	public void setNbElements(int nb) {
		this.nbElements = nb;
	}
	
	public int getCateMere() {
		return cateMere;
	}
	
	public void setCateMere(int catemere) {
		this.cateMere = catemere;
	}

	public HashSet<Integer> getExhibitors() {
		return exhibitors;
	}

	/**
	 * Replaces the exhibitor set but leaves nbElements unchanged, so the count still reflects only
	 * earlier addProduct calls.
	 */
	public void setProducts(HashSet<Integer> products) {
		this.exhibitors = products;
	}
	
	public List<Integer> getSubCategoriesId() {
		return subCategoriesId;
	}

	public void setSubCategoriesId(List<Integer> subCategoriesId) {
		this.subCategoriesId = subCategoriesId;
	}

	public void addSubCategory(int subCateId){
		subCategoriesId.add(subCateId);
	}
	
	/**
	 * Counts only ids not already present. Adding 5, 7 and 5 leaves nbElements at 2 and the set
	 * holding {5, 7}.
	 */
	public void addProduct(int exhib){
		if(!exhibitors.contains(exhib)) nbElements++;
		exhibitors.add(exhib);
	}
	
	/**
	 * Scans the whole list, comparing each entry with id after unboxing. Returns true if id
	 * appears anywhere, and false on an empty list.
	 */
	public boolean hasInSubCategory(int id){
		boolean test = false;
		for(int i =0; i < subCategoriesId.size(); i++){
			if(subCategoriesId.get(i) == id){
				test = true;
			}
		}
		return test;
	}
	
	public void setSubCategories(ArrayList<CategoryProduct> subCategories) {
		this.subCategories = subCategories;
	}

	public ArrayList<CategoryProduct> getSubCategories() {
		return subCategories;
	}

	public void addSubCategorie(CategoryProduct subCate) {
		this.subCategories.add(subCate);
	}
}
