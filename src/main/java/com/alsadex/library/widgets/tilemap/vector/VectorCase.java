/*
 * A polygonal zone of the vector map, holding an id, a name, its vertices and a list of integer
 * exhibit ids, plus a printPF string and a map id that are only stored here. It can be built
 * empty, from a vertex list, from a JSON node or from a cursor row; the last two parse vertices
 * from "x,y|x,y" text. contains tests whether a point lies inside the polygon, and getRectF
 * returns the bounding box whose centre PathFindingTask uses as an endpoint.
 */
package com.alsadex.library.widgets.tilemap.vector;

import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alsadex.library.goomeo.app.Tools;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

public class VectorCase {
    private int id;
    private String name;
    private ArrayList<PointF> points;
    private ArrayList<Integer> mExhibs;
    private String printPF;
    private int mapId;

    /**
     * Stores the caller's list object itself; mExhibs stays null with this constructor, unlike the
     * no-argument one.
     */
    public VectorCase(ArrayList<PointF> points) {
        this.points = points;
    }

    public VectorCase() {
        points = new ArrayList<PointF>();
        mExhibs = new ArrayList<Integer>();
    }

    public VectorCase(JsonNode current) {
        this();

        // The id arrives as text; Integer.valueOf throws NumberFormatException if it is not
        // numeric.
        this.id = Integer.valueOf(current.get("id").getTextValue());
        this.name = current.get("name").getTextValue();
        String[] points;
        // The split pattern escapes "|", which is alternation in a regex. "0,0|10,0|10,5" yields
        // three vertices.
        points = current.get("points").getTextValue().split("\\|");
        for (int i = 0; i < points.length; i++) {
            Float[] coords = Tools.convertStringArraytoFloatArray(points[i].split(","));
            // Only the first two coordinates of each pair are used.
            PointF point = new PointF(coords[0], coords[1]);
            this.points.add(point);
        }
        // Without an "exhibs" field the empty list created by this() is kept.
        if (current.has("exhibs")) {
            String exhibsDB = current.get("exhibs").getTextValue();
            String[] exhibs = exhibsDB.split(",");
            int[] idExhibsTab = Tools.convertStringArraytoIntArray(exhibs);
            ArrayList<Integer> exhibList = new ArrayList<Integer>();

            for (int exhib : idExhibsTab) {
                exhibList.add(exhib);
            }
            this.setExhibs(exhibList);
        }
    }

    /**
     * Column 0 is skipped; columns 1 to 4 hold the id, name, points text and exhibs text, parsed
     * in the same formats as the JSON constructor.
     */
    public VectorCase(Cursor c) {
        this();

        this.id = c.getInt(1);
        this.name = c.getString(2);
        String[] points;
        points = c.getString(3).split("\\|");
        for (int i = 0; i < points.length; i++) {
            Float[] coords = Tools.convertStringArraytoFloatArray(points[i].split(","));
            PointF point = new PointF(coords[0], coords[1]);
            this.points.add(point);
        }
        String exhibsDB = c.getString(4);
        // A null or empty exhibs column leaves the empty list from this().
        if (exhibsDB != null && exhibsDB.length() > 0) {
            String[] exhibs = exhibsDB.split(",");
            int[] idExhibsTab = Tools.convertStringArraytoIntArray(exhibs);
            ArrayList<Integer> exhibList = new ArrayList<Integer>();

            for (int exhib : idExhibsTab) {
                exhibList.add(exhib);
            }
            this.setExhibs(exhibList);
        }
    }

    public void addPoint(float x, float y) {
        PointF point = new PointF(x, y);
        this.points.add(point);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<PointF> getPoints() {
        return this.points;
    }

    /**
     * Ray casting: counts the polygon edges crossed by a horizontal ray to the right of the point,
     * and an odd count means inside. j trails i, so the pair (last, first) closes the polygon, and
     * the straddle test keeps the division's denominator nonzero. For the square
     * (0,0),(10,0),(10,10),(0,10) and point (5,5), only edge (10,0)-(10,10) crosses, at x = 10, so
     * the result is inside.
     */
    public boolean contains(PointF point) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            if (((points.get(i).y > point.y) != (points.get(j).y > point.y)) && (point.x < (points.get(j).x - points.get(i).x) * (point.y - points.get(i).y) / (points.get(j).y - points.get(i).y) + points.get(i).x)) {
                if (inside) {
                    inside = false;
                } else {
                    inside = true;
                }
            }
        }
        return inside;
    }

    /**
     * Axis-aligned bounding box of the vertices. With no points, get(0) throws
     * IndexOutOfBoundsException.
     */
    public RectF getRectF(){
        RectF rect = new RectF();
        float maxX = getPoints().get(0).x;
        float minX = getPoints().get(0).x;
        float maxY = getPoints().get(0).y;
        float minY = getPoints().get(0).y;

        for (int i = 0; i < getPoints().size(); i++) {
            PointF point = getPoints().get(i);
            maxX = Math.max(point.x, maxX);
            minX = Math.min(point.x, minX);
            maxY = Math.max(point.y, maxY);
            minY = Math.min(point.y, minY);
        }
        rect = new RectF(minX, minY, maxX, maxY);
        return rect;
    }

    /**
     * Stores the given list object itself, not a copy.
     */
    public void setExhibs(ArrayList<Integer> mExhibs) {
        this.mExhibs = mExhibs;
    }

    public ArrayList<Integer> getExhibs() {
        return mExhibs;
    }

    public void setPrintPF(String printPF) {
        this.printPF = printPF;
    }

    public String getPrintPF() {
        return printPF;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getMapId() {
        return mapId;
    }
}
