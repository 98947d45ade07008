/*
 * Keeps nodes sorted by ascending distance; pop returns the head, or null if the list is empty.
 */
package com.alsadex.library.widgets.tilemap.vector.pathfinding;

import java.util.ArrayList;

public class PFNodePriorityQueue extends ArrayList<PathFindingNode>
{
	private static final long serialVersionUID = 1L;

	
	public PathFindingNode pop()
	{
		PathFindingNode result=null;
		
		if(this.size()>0)
		{
			result=this.get(0);
			this.remove(0);
		}
		
		return result;
	}
	
	public void addElement(PathFindingNode node)
	{
		int i=0;
		
		// Inserts before the first node whose distance is >= the new one, so the new node goes
		// ahead of equal ones.
		while(i<this.size() && !(this.get(i).distance>=node.distance))
		{
			i++;
		}
		
		this.add(i,node);
	}
}
