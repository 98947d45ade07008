/*
 * Holds a named media album and the File items added to it, in insertion order. The JSON
 * constructor reads only the "tt" title and leaves the list empty, so callers fill it with addItem
 * afterwards.
 */
package com.alsadex.models.media;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

/**
 * Album de médias (photos, vidéos ou fichiers) : un titre et ses éléments
 */
public class Album implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private ArrayList<File> items = new ArrayList<File>();

    public Album(JsonNode node) {
        this(node.get("tt").getTextValue());
    }

    public Album(String name) {
        this.name = name;
    }

    public void addItem(File item) {
        items.add(item);
    }

    public String getName() {
        return name;
    }

    public int getNbElements() {
        return items.size();
    }

    public ArrayList<File> getItems() {
        // Returns the live list, so items added through it are counted by getNbElements.
        return items;
    }
}
