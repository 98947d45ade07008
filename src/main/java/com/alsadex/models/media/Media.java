/*
 * Groups albums into three lists, pictures, movies and files, each starting empty, and lets
 * callers add to the right list by a type code and check whether a list has any album.
 */
package com.alsadex.models.media;

import java.util.ArrayList;
import java.util.List;

public class Media {
    public static final int ALBUM_TYPE_PICTURE = 0;
    public static final int ALBUM_TYPE_MOVIE = 1;
    public static final int ALBUM_TYPE_FILE = 2;

    private List<Album> mPictures = new ArrayList<Album>();
    private List<Album> mMovies = new ArrayList<Album>();
    private List<Album> mFiles = new ArrayList<Album>();

    public List<Album> getPictures() {
        return mPictures;
    }

    /**
     * Replaces the list, so later additions go into the given list itself.
     */
    public void setPictures(List<Album> pictures) {
        mPictures = pictures;
    }

    public List<Album> getMovies() {
        return mMovies;
    }

    public void setMovies(List<Album> movies) {
        mMovies = movies;
    }

    public List<Album> getFiles() {
        return mFiles;
    }

    public void setFiles(List<Album> files) {
        mFiles = files;
    }
    
    /**
     * Type codes other than the three constants are ignored and the album is dropped without
     * error; for example type 3 adds nothing.
     */
    public void addAlbum(Album album, int type) {
    	if (ALBUM_TYPE_PICTURE == type) {
    		addAlbumPicture(album);
    	} else if (ALBUM_TYPE_MOVIE == type) {
    		addAlbumMovie(album);
    	} else if (ALBUM_TYPE_FILE == type) {
    		addAlbumFile(album);
    	}
    }

    /**
     * Duplicates are allowed, so the same album can be added twice.
     */
    public void addAlbumPicture(Album pAlbum) {
        mPictures.add(pAlbum);
    }

    public void addAlbumMovie(Album pAlbum) {
        mMovies.add(pAlbum);
    }

    public void addAlbumFile(Album pAlbum) {
        mFiles.add(pAlbum);
    }
    
    public boolean hasPictures() {
    	return (mPictures.size() > 0);
    }
    
    public boolean hasMovies() {
    	return (mMovies.size() > 0);
    }
    
    public boolean hasFiles() {
    	return (mFiles.size() > 0);
    }
}
