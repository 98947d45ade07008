/*
 * Base for click handlers on map cases; VectorClickAdaptor.setAction gives each action its view
 * and map, which subclasses use as mView and mMap inside clickAction.
 */
package com.alsadex.library.widgets.tilemap.vector.adaptor;

import android.view.View;

import com.alsadex.library.widgets.tilemap.vector.VectorCase;
import com.alsadex.library.widgets.tilemap.vector.VectorMap;

public abstract class VectorAction
{
	protected VectorMap mMap;
	protected View mView;

	public void setView(View v)
	{
		mView=v;
	}
	public void setMap(VectorMap mVectorMap)
	{
		mMap = mVectorMap;
	}
	public abstract void clickAction(VectorCase stand);
}
