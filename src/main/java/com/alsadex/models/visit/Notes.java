/*
 * Holds a named entry with an integer rating, two text notes noteM and noteA, and an id, all set
 * by the constructor and changed through plain setters.
 */
package com.alsadex.models.visit;

public class Notes {
	private int id;
	private String name;
	private int rating;
	private String noteM;
	private String noteA;
	
	/**
	 * Arguments come as name, rating, noteM, noteA, with the id last.
	 */
	public Notes(String name, int rating, String noteM, String noteA, int id) {
		super();
		this.name = name;
		this.rating = rating;
		this.noteM = noteM;
		this.noteA = noteA;
		this.setId(id);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public String getNoteM() {
		return noteM;
	}
	public void setNoteM(String noteM) {
		this.noteM = noteM;
	}
	public String getNoteA() {
		return noteA;
	}
	public void setNoteA(String noteA) {
		this.noteA = noteA;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	
}
