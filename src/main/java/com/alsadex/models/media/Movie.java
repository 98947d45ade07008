/*
 * Holds a movie's title and link, built from either JSON library, from two strings or from an
 * Android Parcel, and written back to a Parcel as title then link.
 */
package com.alsadex.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie extends File implements Parcelable {
    /**
     * Unlike Picture, the link from key p is kept as given, with no host prefix.
     */
    public Movie(JsonNode pNode) {
        this(
                pNode.get("tt").getTextValue(),
                pNode.get("p").getTextValue()
                );
    }

    /**
     * getString throws JSONException when tt or p is absent.
     */
    public Movie(JSONObject pNode, String pEventId) throws JSONException {
        name = pNode.getString("tt");
        link = pNode.getString("p");
    }

    public Movie(String pName, String pLink) {
        name = pName;
        link = pLink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
    }

    public Movie(Parcel in) {
        name = in.readString();
        link = in.readString();
    }

    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }

        @Override
        public Movie createFromParcel(Parcel source) {
            return new Movie(source);
        }
    };
}
