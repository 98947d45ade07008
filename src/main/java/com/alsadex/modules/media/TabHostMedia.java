/*
 * Builds the media module's tab bar from the cached module 6 data, with at most one tab each for
 * pictures, movies and files. For each kind, a single album with at least one element opens its
 * grid activity directly with that album in the extras. Several albums open an album-list activity
 * with the whole list, and anything else adds no tab. If at least one tab was added the tabs are
 * committed, otherwise the activity finishes; an update check for the module then starts unless
 * stopMaj is set. Movies and Pictures later read the static title set here.
 */
package com.alsadex.modules.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;
import com.alsadex.models.media.Album;
import com.alsadex.models.media.Media;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class TabHostMedia extends ScrollableTabActivity {

	private static final int MODULE_ID = 6;

	public static Context context;
	
	public static String title;
    
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        context = this;
        
        setDelegate(new SliderBarActivityDelegateImpl());
        
        setDefaultShade(0, 1);

        try {
            // A null getExtras result throws NullPointerException, which the catch at the end
            // handles by finishing the activity.
            title = (String)getIntent().getExtras().get("title");
            
            Media media = (Media)JCacheEngine.getModule(MODULE_ID, null);
            ArrayList<Album> ap = (ArrayList<Album>) media.getPictures(); 
            ArrayList<Album> am = (ArrayList<Album>) media.getMovies();
            ArrayList<Album> af = (ArrayList<Album>) media.getFiles();
            
			boolean testPict = false, testMov = false, testFic = false;
            // IF THERE IS ONLY ONE ALBUM, HIS ITEMS ARE SHOWN
            if (ap.size() == 1 && ap.get(0).getNbElements() > 0)
            {
            	Intent album = new Intent(this,Pictures.class);
				// Pictures and Movies read the album back from their extras under this same key.
				album.putExtra("com.alsadex.models.media.Album", ap.get(0));
				addTab(getString(R.string.pictures), R.drawable.ic_tabhost_aphoto, album);
			}
            else if (ap.size() > 1)
            {
            	Intent p = new Intent(this,AlbumPictures.class);
            	p.putExtra("album",ap);
        		addTab(getString(R.string.pictures), R.drawable.ic_tabhost_aphoto, p);
            }
            else
            {
            	testPict = true;
            }
            
            if (am.size() == 1 && am.get(0).getNbElements() > 0)
            {
            	Intent album = new Intent(this,Movies.class);
				album.putExtra("com.alsadex.models.media.Album", am.get(0));
				addTab(getString(R.string.movies), R.drawable.ic_tabhost_camera, album);
            }
            else if (am.size() > 1)
            {
            	Intent p = new Intent(this,AlbumMovies.class);
            	p.putExtra("album",am);
        		addTab(getString(R.string.movies), R.drawable.ic_tabhost_camera, p);
    		}
            else
            {
            	testMov = true;
            }
            
            if (af.size() == 1 && af.get(0).getNbElements() > 0)
            {
            	Intent album = new Intent(this,Files.class);
				album.putExtra("com.alsadex.models.media.Album", af.get(0));
				addTab(getString(R.string.files), R.drawable.ic_tabhost_file, album);
            }
            else if (af.size() > 1)
            {
	            Intent p = new Intent(this,AlbumFiles.class);
	            p.putExtra("album",af);
	    		addTab(getString(R.string.files), R.drawable.ic_tabhost_file, p);
            }
            else
            {
            	testFic = true;
            }
            
            // Each test flag is true exactly when its kind added no tab, and an empty list also
            // sets it, so this condition is true only when at least one tab was added. For
            // example, one picture album with 3 elements and no movies or files makes the first
            // term true, and that single tab is committed.
            if (!(ap.size() == 0 || testPict) || !(am.size() == 0 || testMov) || !(af.size() == 0 || testFic))
            {
				System.gc();
				commit();
			}
			else
            {
				// return to module choose
				onDestroy();
				finish();
			}

    		// Runs whether or not the tabs were committed; the task receives the module id and
    		// this activity as its two parameters.
    		if (!stopMaj)
    		{
            	mCheckMaj = new CheckMajModuleTask();
            	Object[] params = new Object[2];
            	params[0] = MODULE_ID;
            	params[1] = context;
            	mCheckMaj.execute(params);
			}
        }
        catch (NullPointerException e)
        {
        	finish();
        }
    }
    
	private class SliderBarActivityDelegateImpl extends ScrollableTabActivity.SliderBarActivityDelegate
	{
		@Override
		protected void onTabChanged(int tabIndex)
		{
			// Only logs the new tab index, under the tag "onTabChanged".
			Log.d("onTabChanged", ""+tabIndex);
		}
	}
}
