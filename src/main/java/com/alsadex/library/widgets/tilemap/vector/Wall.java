/*
 * Holds a wall as an ordered list of points, parsed from a text value or built with addPoint and
 * setPoints.
 */
package com.alsadex.library.widgets.tilemap.vector;

import android.graphics.PointF;

import com.alsadex.library.goomeo.app.Tools;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

public class Wall {
	private ArrayList<PointF> points = new ArrayList<PointF>();

	public Wall(){}

	public Wall(JsonNode current,float height) {
		this();
		// The text is '|'-separated "x,y" pairs, so "0,0|10,5" yields two points. Only the first
		// two numbers of each pair are used.
		String[] points = current.getTextValue().split("\\|");
		for (int i = 0;i<points.length;i++){
			Float[] coord = Tools.convertStringArraytoFloatArray(points[i].split(","));
			PointF point = new PointF(coord[0], coord[1]);
			this.points.add(point);
		}
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException.
	 */
	public PointF getPoint(int pos){
		return points.get(pos);
	}
	
	public void addPoint(PointF point) {
		points.add(point);
	}

	public void setPoints(ArrayList<PointF> points) {
		this.points = points;
	}

	public ArrayList<PointF> getPoints() {
		return points;
	}
}
