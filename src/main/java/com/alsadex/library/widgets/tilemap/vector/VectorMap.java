/*
 * Keeps the polygon shapes (VectorCase) and walls of one map, built from JSON by initBooths and
 * initWals, with colours, origin, size and scale factors set by initPathFinding or the setters.
 * draw projects every shape onto a Canvas with the current pan and zoom, highlights any shape
 * whose id matches one of three selections, labels shapes whose names fit, and then overlays the
 * route from setPathFinding. getBooth hit-tests a map point against the same shapes, and
 * setSizeByBooths derives width and height from them. clearAll sets the lists to null, so
 * initBooths or setCases must run again before draw, getBooth or addCase.
 */
package com.alsadex.library.widgets.tilemap.vector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alsadex.library.widgets.tilemap.TileMatrix;
import com.alsadex.library.widgets.tilemap.listeners.ZoomState;
import com.alsadex.library.widgets.tilemap.vector.pathfinding.PathFindingNode;

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

public class VectorMap{
	private float origX;
	private float origY;
	private float width;
	private float height;
	
	private int borderColor = Color.parseColor("#FF000000");
	private int namesColor = Color.parseColor("#FFFFFFFF");
	private int fillColor = Color.parseColor("#FFFF0000");
	private int selectColor = Color.parseColor("#FF00FF00");
	
	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint txtPaint = new Paint();
	private Path dForme = new Path();
	private PointF dimention = new PointF();
	private Rect bounds = new Rect();
	private Paint selectPaint = new Paint();
	private Paint pathPaint = new Paint();
	private Paint bPathPaint = new Paint();
	private Path pathFinding = new Path();

	private float scale100;
	private float scalePF;
	/**
	 * draw computes its own local scales and does not read these two fields.
	 */
	private float scaleX;
	private float scaleY;
	
	private ArrayList<VectorCase> mCases = new ArrayList<VectorCase>();
	private ArrayList<Wall> mWalls = new ArrayList<Wall>();
	
	/**
	 * Null means no route is drawn.
	 */
	private ArrayList<PathFindingNode> mPath;
	private int zoomLevel;
	/**
	 * The three selections are compared with shapes by getId, not by reference.
	 */
	private VectorCase startSelection;
	private VectorCase endSelection;
	private VectorCase selection;
	private int mapId;
	
	public VectorMap (int mapId){
		this.mapId = mapId;
		
	}

	/**
	 * Replaces any previous walls; a null node leaves an empty list, and each array element
	 * becomes one Wall.
	 */
	public void initWals(JsonNode jn) {
		mWalls = new ArrayList<Wall>();
		if(jn != null){
			Iterator<JsonNode> it = jn.getElements();
			while(it.hasNext()){
				Wall wall = new Wall(it.next(),height);
				mWalls.add(wall);
			}
		}
	}
	
	public ArrayList<Wall> getWalls() {
		return mWalls;
	}
	
	public void addCase(VectorCase booth){
		mCases.add(booth);
	}
	
	public ArrayList<VectorCase> getCases(){
		return mCases;
	}
	
	public void setCases(ArrayList<VectorCase> mCases) {
		this.mCases = mCases;
	}

	public float getOrigX() {
		return origX;
	}

	public void setOrigX(float ogigX) {
		this.origX = ogigX;
	}

	public float getOrigY() {
		return origY;
	}

	public void setOrigY(float origY) {
		this.origY = origY;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getNamesColor() {
		return namesColor;
	}

	public void setNamesColor(int namesColor) {
		this.namesColor = namesColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public void setScale100(float scale100) {
		this.scale100 = scale100;
	}

	public float getScale100() {
		return scale100;
	}

	public void setScalePF(float scalePF) {
		this.scalePF = scalePF;
	}

	public float getScalePF() {
		return scalePF;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setStartSelection(VectorCase startSelection) {
		this.startSelection = startSelection;
	}

	public VectorCase getStartSelection() {
		return startSelection;
	}

	public void setEndSelection(VectorCase endSelection) {
		this.endSelection = endSelection;
	}

	public VectorCase getEndSelection() {
		return endSelection;
	}

	public void setSelection(VectorCase selection) {
		this.selection = selection;
	}

	public VectorCase getSelection() {
		return selection;
	}
	
	/**
	 * "origin" and "size" are "x,y" strings. The scale may use a decimal comma, so "1,5" becomes
	 * 1.5. A malformed number throws NumberFormatException.
	 */
	public void initPathFinding( JsonNode json) {
		String[] oprigin = json.get("origin").getTextValue().split(",");
		String[] size = json.get("size").getTextValue().split(",");
		origX = Float.valueOf(oprigin[0]);
		origY = Float.valueOf(oprigin[1]);
		width = Float.valueOf(size[0]);
		height = Float.valueOf(size[1]);
		scalePF = Float.valueOf(json.get("scale").getTextValue().replace(",", "."));
	}
	
	public void initBooths(JsonNode jn) {
		// Colours come as hex without the leading '#', which is prepended before Color.parseColor.
		borderColor = Color.parseColor("#"+jn.get("border").getTextValue());
		namesColor  = Color.parseColor("#"+jn.get("showname").getTextValue());
		fillColor  = Color.parseColor("#"+jn.get("fill").getTextValue());
		selectColor  = Color.parseColor("#"+jn.get("selection").getTextValue());
		// The shape list is replaced even when "items" is absent, leaving it empty.
		mCases = new ArrayList<VectorCase>();
		if(jn.has("items") ){
			Iterator<JsonNode> it = jn.get("items").getElements();
			while(it.hasNext()){
				JsonNode current =  it.next();
				VectorCase forme = new VectorCase(current);
				// Each shape is stamped with this map's id.
				forme.setMapId(mapId);
				mCases.add(forme);
			}
		}
	}
	
	public void draw(TileMatrix tilesCurrent, Canvas canvas,ZoomState state,float zoom) {
		float panX = state.getPanX() ;
        float panY = state.getPanY() ;
		
        float scaleX;
		float scaleY;
		fillPaint.setColor(fillColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(borderColor);
		strokePaint.setStrokeWidth(1.0f);
		selectPaint.setColor(selectColor);
		
		if(tilesCurrent!= null){
			// The tile matrix's zoom level wins over the stored one. For example, zoom 2 and level
			// 500 give a scale of 2 * 0.5 = 1.0 on both axes.
			scaleX = zoom*((float)tilesCurrent.getZoomLevel()/1000.0f);
			scaleY = zoom*((float)tilesCurrent.getZoomLevel()/1000.0f);
		}else{
			scaleX = zoom*((float)zoomLevel/1000.0f);
			scaleY = zoom*(((float)zoomLevel)/1000.0f);
		}
		txtPaint.setTextSize(11.0f);
		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.CENTER);
				
		for (int j = 0;j<mCases.size();j++){
			float minx,miny,maxx,maxy;
			VectorCase forme = mCases.get(j);
			dForme.reset();
			// The first vertex seeds the extents, so every shape needs at least one point. The
			// extents stay in map units and are only scaled when the label is fitted.
			maxx	=	((PointF) forme.getPoints().get(0)).x;
			maxy	=	((PointF) forme.getPoints().get(0)).y;
			minx	=	((PointF) forme.getPoints().get(0)).x;
			miny	=	((PointF) forme.getPoints().get(0)).y;
			boolean inBounds = false;
			for (int i = 0;i<forme.getPoints().size();i++){
				PointF point = (PointF) forme.getPoints().get(i);
				float x = panX + point.x*scaleX;
				float y = panY + point.y*scaleY;
				
				// A shape is drawn only when at least one vertex lands on the canvas after pan and
				// scale.
				if(x >= 0 && x <= canvas.getWidth() && y >= 0 && y <= canvas.getHeight()){
					inBounds = true;
				}
				
				if (i==0){
					dForme.moveTo(x, y);
				}else{
					dForme.lineTo(x, y);
				}
				maxx = Math.max(point.x, maxx);
				minx = Math.min(point.x, minx);
				maxy = Math.max(point.y, maxy);
				miny = Math.min(point.y, miny);
			}
			dForme.close();
			if(inBounds){
				// Any of the three selections uses the select colour in place of the normal fill.
				// The border is stroked afterwards in both cases, so it sits on top.
				if((startSelection != null && startSelection.getId() == forme.getId()) 
						||(endSelection != null && endSelection.getId() == forme.getId()) 
						|| (selection != null && selection.getId() == forme.getId())){
					canvas.drawPath(dForme, selectPaint);
				}else{
					canvas.drawPath(dForme, fillPaint);
				}
				canvas.drawPath(dForme, strokePaint);
				dimention.set(maxx-minx, maxy-miny);
				String text = forme.getName();
				if (text!=null && text.length()>0 ){
					txtPaint.getTextBounds(text, 0, text.length(), bounds);
				
					int height = bounds.height();
					int width = bounds.width() ;
					// The shape's extent is converted to pixels to compare with the label. For
					// example, 40x20 map units at scale 1.5 give 60x30 px, and a 50x8 px label
					// fits because 55 < 60 and 18 < 30.
					float testWidth = (dimention.x*scaleX);
					float testHeight = (dimention.y*scaleY);
					
					// only draw the name when it fits inside the shape
					if (height+10<testHeight && width+5<testWidth ){
						txtPaint.setColor(namesColor) ;
						// The label is centred on the shape's bounding box, and half the text
						// height is added because drawText places the baseline at ty.
						float tx = panX + (minx+(dimention.x/2))*scaleX;
						float ty = panY + (miny+(dimention.y/2)+(height/2))*scaleY;
						canvas.drawText(text, tx, ty, txtPaint);
					}
				}
			}
		}
		// Route nodes are in a space scaled by scalePF, so dividing by it maps them back before
		// the view scale applies. With scalePF 0 these factors are infinite.
		float pathZoomX = scaleX/scalePF;
		float pathZoomY = scaleY/scalePF;
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setColor(Color.YELLOW);
		pathPaint.setStrokeWidth(3);
		bPathPaint.setStyle(Paint.Style.STROKE);
		bPathPaint.setColor(Color.BLACK);
		bPathPaint.setStrokeWidth(6);
		pathFinding.reset();
		if(mPath != null){
			
			// Worked example: with scalePF 2, origX 10, node x 4, scaleX 1 and panX 0, the point
			// lands at (4 + 20) * 0.5 = 12.
			float pfOrigX = origX *scalePF;
			float pfOrigY = origY *scalePF;
			for(int i = 0; i < mPath.size(); i = i+1) {
				PathFindingNode nodePath = (PathFindingNode)mPath.get(i);
				
				if (i==0){
					pathFinding.moveTo((nodePath.position.x+pfOrigX)*pathZoomX+panX, (nodePath.position.y+pfOrigY)*pathZoomY+panY);
				}
				else{
					pathFinding.lineTo((nodePath.position.x+pfOrigX)*pathZoomX+panX, (nodePath.position.y+pfOrigY)*pathZoomY+panY);
				}
			}
			// The thick black stroke is drawn first and the thin yellow one over it, which gives
			// the route a dark outline.
			canvas.drawPath(pathFinding, bPathPaint); 
			canvas.drawPath(pathFinding, pathPaint); 
		}
		
	}

	/**
	 * Returns the first shape in list order whose contains accepts the point, or null if none
	 * does.
	 */
	public VectorCase getBooth(PointF clickPoint) {
		VectorCase selected = null;
		for (int b = 0; selected == null && b < mCases.size(); b++) {
			if (mCases.get(b).contains(clickPoint)) {
				selected = mCases.get(b);
			}
		}
		return selected;
	}
	
	public void setPathFinding(ArrayList<PathFindingNode> nodes) {
		this.mPath = nodes;
	}
	
	public void clearAll(){
		this.mCases = null;
		this.mWalls = null;
		this.startSelection = null;
		this.endSelection = null;
		this.selection = null;
	}

	public void setSizeByBooths() {
		// The box is anchored at 0,0, so negative coordinates never shrink it, and an empty list
		// gives width and height 0.
		RectF finalBBox = new RectF(0,0,0,0);
		for(int i = 0; i < mCases.size(); i++){
			VectorCase booth = mCases.get(i);
			RectF boundingBox = booth.getRectF();
			// Only the right and bottom edges grow, each to the largest value seen so far.
			if(boundingBox.right > finalBBox.right || boundingBox.bottom > finalBBox.bottom){
				finalBBox.set(0, 0, Math.max(finalBBox.right, boundingBox.right), Math.max(finalBBox.bottom, boundingBox.bottom));
			}
		}

		if(finalBBox != null){
			width = finalBBox.right;
			height = finalBBox.bottom;	
		}
	}
	
}
