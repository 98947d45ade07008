/*
 * Holds an image's title, full-size link and thumbnail link, turning file names from JSON or a
 * product image name into full addresses on the current host, and carries all three through an
 * Android Parcel in the order name, link, thumbnail.
 */
package com.alsadex.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.library.goomeo.app.GoomeoApp;

import org.codehaus.jackson.JsonNode;

public class Picture extends File implements Parcelable {
    private String mThumb;

    public Picture(JsonNode pNode) {
        // An empty or null title leaves the inherited name unchanged.
        String name = pNode.get("tt").getTextValue();
        if (name != null && name.length() > 0) {
            this.name = name;
        }
        
        link = GoomeoApp.getCurrentHost() + "/data/" + GoomeoApp.getEventId() + "/medias/images/" + pNode.get("p").getTextValue();
        setThumb(pNode.get("th").getTextValue());
    }

    public Picture(String img) {
        // The full image drops every "_140" from the name while the thumbnail keeps it:
        // "shoe_140.jpg" gives .../product/shoe.jpg and .../product/shoe_140.jpg.
        link = GoomeoApp.getCurrentHost() + "/data/" + GoomeoApp.getEventId() + "/product/" + img.replace("_140", "");
        mThumb = GoomeoApp.getCurrentHost() + "/data/" + GoomeoApp.getEventId() + "/product/" + img;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String pThumb) {
        // An empty or null name keeps the previous thumbnail; otherwise it is placed under
        // /data/<eventId>/medias/images/.
        if (pThumb != null && pThumb.length() > 0) {
            this.mThumb = GoomeoApp.getCurrentHost() + "/data/" + GoomeoApp.getEventId() + "/medias/images/" + pThumb;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(mThumb);
    }

    public Picture(Parcel in) {
        name = in.readString();
        link = in.readString();
        mThumb = in.readString();
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }

        @Override
        public Picture createFromParcel(Parcel source) {
            return new Picture(source);
        }
    };
}
