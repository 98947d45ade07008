/*
 * Turns clicks on map cases into a start and end pick for path finding: the first click sets the
 * start, the second sets the end and runs a PathFindingTask, and the next click starts over.
 */
package com.alsadex.library.widgets.tilemap.vector.adaptor;

import com.alsadex.library.widgets.tilemap.vector.PathFindingTask;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;

public class TestClickPF extends VectorAction
{
	private VectorCase start,end;
	
	@Override
	public void clickAction(VectorCase stand)
	{
		// A null case changes nothing and skips the redraw.
		if(stand!=null)
		{
			if(start!=null && end!=null)
			{
				end=null;
				start=stand;

				mMap.setStartSelection(start);
				mMap.setEndSelection(end);
			}
			else if(start==null)
			{
				start=stand;
				end=null;
				mMap.setStartSelection(start);
			}
			else if(end==null)
			{
				end=stand;
				mMap.setEndSelection(end);

				PathFindingTask test=new PathFindingTask(mView.getContext(),mMap,mView);
				test.setStartEndStands(start,end);
				test.execute();
			}

			mView.invalidate();
		}
	}
}
