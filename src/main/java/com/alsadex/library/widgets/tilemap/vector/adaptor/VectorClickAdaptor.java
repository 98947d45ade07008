/*
 * Turns a touch on the tile map view into a vector map case and passes it to the current
 * VectorAction. The screen point is first checked against geoloc bubbles on the TileMapView. Only
 * when no bubble is hit is the point converted to map coordinates and looked up with getBooth.
 */
package com.alsadex.library.widgets.tilemap.vector.adaptor;

import android.graphics.PointF;
import android.view.View;

import com.alsadex.library.widgets.tilemap.TileMapView;
import com.alsadex.library.widgets.tilemap.listeners.ZoomState;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;
import com.alsadex.library.widgets.tilemap.vector.VectorMap;
import com.alsadex.models.Geoloc;

public class VectorClickAdaptor
{
	private VectorAction mAction;
	private VectorMap mVectorMap;
	private View mView;
	private float mTileLevel;
	private PointF mVectoOrigins;

	public VectorClickAdaptor(View v)
	{
		mView=v;
	}

	/**
	 * The action copies the map reference at this moment, so setVectorMap must come before
	 * setAction for the action to see that map.
	 */
	public void setAction(VectorAction action)
	{
		mAction = action;
		mAction.setView(mView);
		mAction.setMap(mVectorMap);
	}

	public void setVectorMap(VectorMap mVectorMap)
	{
		this.mVectorMap = mVectorMap;
	}

	public VectorMap getVectorMap()
	{
		return this.mVectorMap;
	}

	public void setTileLevel(float mTileLevel)
	{
		this.mTileLevel = mTileLevel;
	}

	public float getTileLevel()
	{
		return this.mTileLevel;
	}

	public void setVectoOrigins(PointF mVectoOrigins)
	{
		this.mVectoOrigins = mVectoOrigins;
	}

	public PointF getVectoOrigins()
	{
		return this.mVectoOrigins;
	}

	/**
	 * Map coordinates are the pan-relative screen offsets times 1000, divided by level times zoom;
	 * e.g. x 300, panX 100, mTileLevel 2, zoom 1 gives 200*1000/2 = 100000. A zero mTileLevel
	 * falls back to the map's own zoom level.
	 */
	private PointF getClickedPoint(float x,float y,ZoomState state)
	{
		float cx,cy;
		// Après clear() le zoom vaut 0, que onDraw traite comme 1
		float zoom = state.getZoom() == 0f ? 1f : state.getZoom();

		if(mTileLevel!=0)
		{
			cx = (float) ((x - state.getPanX()) * 1000 / (mTileLevel * zoom));
			cy = (float) ((y - state.getPanY()) * 1000 / (mTileLevel * zoom));
		}
		else
		{
			cx = (float) ((x - state.getPanX()) * 1000 / (mVectorMap.getZoomLevel() * zoom));
			cy = (float) ((y - state.getPanY()) * 1000 / (mVectorMap.getZoomLevel() * zoom));
		}

		return new PointF(cx,cy);
	}

	public void click(float x,float y,ZoomState mState)
	{
		// Clicks are ignored until a vector map is set.
		if(mVectorMap!=null)
		{
			PointF clickPoint = getClickedPoint(x, y, mState);
			Geoloc bulle = ((TileMapView) mView).findGeoloc(new PointF(x, y));

			if(bulle==null)
			{
				VectorCase selected = mVectorMap.getBooth(clickPoint);

				if(mAction!=null)
				{
					mAction.clickAction(selected);
				}
			}
			else
			{
                System.out.println(bulle.getTitle());
			}
		}
	}
}
