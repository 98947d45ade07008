package com.alsadex.models.media;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;

/**
 * Elément d'un album : un nom et un lien. Base des photos et vidéos, et fichier (document) tel quel.
 */
public class File implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String name;
    protected String link;

    /**
     * Leaves name and link null; subclasses fill the protected fields themselves.
     */
    public File() {
    }

    /**
     * Fichier d'un album de fichiers : titre "tt" et adresse "p", comme les vidéos
     */
    public File(JsonNode node) {
        // Both keys are required: a missing "tt" or "p" throws NullPointerException.
        name = node.get("tt").getTextValue();
        link = node.get("p").getTextValue();
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public int describeContents() {
        return 0;
    }
}
