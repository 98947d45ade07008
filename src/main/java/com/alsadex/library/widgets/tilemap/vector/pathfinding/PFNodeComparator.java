/*
 * Orders PathFindingNode objects by ascending distance, returning -1, 0 or 1 from comparing the
 * two values.
 */
package com.alsadex.library.widgets.tilemap.vector.pathfinding;

import java.util.Comparator;

public class PFNodeComparator implements Comparator<PathFindingNode>
{

	@Override
	public int compare(PathFindingNode o1, PathFindingNode o2)
	{
		double dist1=o1.distance;
		double dist2=o2.distance;
		
		return (dist1<dist2?-1:(dist1==dist2?0:1));
	}

}
