/*
 * Search node with a grid position, a back link to the previous node, distances from the start and
 * to the destination, the distance used for ordering, and a key.
 */
package com.alsadex.library.widgets.tilemap.vector.pathfinding;

import android.graphics.Point;

public class PathFindingNode implements Comparable<PathFindingNode>
{
	public  Point position;
	public  PathFindingNode previous;
	public  float distFromStart,distToDest;
	public  float distance;
	public String key;

	@Override
	public int compareTo(PathFindingNode another)
	{
		return (this.distance < another.distance?-1:(this.distance == another.distance?0:1));
	}

	/**
	 * Equality uses the position only.
	 */
	@Override
	public boolean equals(Object node)
	{
		return this.position.x == ((PathFindingNode) node).position.x
				&& this.position.y == ((PathFindingNode) node).position.y;
	}
}
