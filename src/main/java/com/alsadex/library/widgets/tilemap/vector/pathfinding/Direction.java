/*
 * Holds an integer step (x, y) and its float weight poids.
 */
package com.alsadex.library.widgets.tilemap.vector.pathfinding;

public class Direction
{
	public int x,y;
	public float poids;
	
	public Direction(int x,int y,float p)
	{
		this.x=x;
		this.y=y;
		poids=p;
	}
}
