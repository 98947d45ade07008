/*
 * Computes a walking route between two points of a VectorMap on a background thread. The caller
 * creates the task, sets the endpoints with setParcours or setStartEndStands, optionally sets an
 * EndAction, then executes it; doInBackground reads the endpoints, so they must be set first.
 * doInBackground paints every case and wall of the map black on a white bitmap scaled by
 * getScalePF, then runs a best-first search over its pixels in which black pixels block movement.
 * onPostExecute hands the resulting node chain (destination first, start last, or null when there
 * is no route) to the map, flips the view's path-finding drawing flag a second time and runs the
 * end action before closing the dialog opened in onPreExecute.
 */
package com.alsadex.library.widgets.tilemap.vector;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.tilemap.TileMapView;
import com.alsadex.library.widgets.tilemap.vector.pathfinding.Direction;
import com.alsadex.library.widgets.tilemap.vector.pathfinding.PFNodePriorityQueue;
import com.alsadex.library.widgets.tilemap.vector.pathfinding.PathFindingNode;
import com.alsadex.orthotec.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PathFindingTask extends AsyncTask<Object, ArrayList<PathFindingNode>, ArrayList<PathFindingNode>> {

    /**
     * Loop bound used by pathFinding when iterating DIRECTIONS, so it must match that array's
     * length.
     */
    private static final int DIRECTION_COUNT = 8;
    /**
     * Eight neighbour moves: four axis steps costing 1 and four diagonals costing 1.414, roughly
     * the square root of two, so cost tracks the Euclidean length of each step.
     */
    private static final Direction[] DIRECTIONS = new Direction[]{
            new Direction(0, 1, 1.0f),
            new Direction(1, 0, 1.0f),
            new Direction(0, -1, 1.0f),
            new Direction(-1, 0, 1.0f),
            new Direction(1, 1, 1.414f),
            new Direction(1, -1, 1.414f),
            new Direction(-1, -1, 1.414f),
            new Direction(-1, 1, 1.414f)
    };

    /**
     * Endpoints in bitmap pixel space, that is map coordinates minus the map origin, times
     * getScalePF.
     */
    private Point start;
    private Point end;
    private VectorMap vecto;
    private Context mContext;
    private ProgressDialog mDialog;
    private View mView;
    private EndAction action = null;
    /**
     * Cases left unpainted by createBitmap so the search may stand inside them; null unless
     * setStartEndStands was called.
     */
    private VectorCase standStart;
    private VectorCase standEnd;

    public PathFindingTask(Context c, VectorMap map, View v) {
        vecto = map;
        mContext = c;
        mView = v;
    }

    /**
     * Converts map coordinates to bitmap pixels by subtracting the origin and multiplying by the
     * scale, truncating toward zero. With origin (100, 50), scale 0.5 and point (300, 250) the
     * pixel is (100, 100).
     */
    public void setParcours(PointF start, PointF end) {
        float curOrigX = vecto.getOrigX();
        float curOrigY = vecto.getOrigY();
        this.start = new Point((int) ((start.x - curOrigX) * vecto.getScalePF()), (int) ((start.y - curOrigY) * vecto.getScalePF()));
        this.end = new Point((int) ((end.x - curOrigX) * vecto.getScalePF()), (int) ((end.y - curOrigY) * vecto.getScalePF()));
    }

    /**
     * Uses the centre of each case's bounding box as an endpoint. Because createBitmap leaves
     * these two cases unpainted, the centres stay white and pathFinding does not reject them as
     * obstacles.
     */
    public void setStartEndStands(VectorCase start, VectorCase end) {
        standStart = start;
        standEnd = end;
        standStart.getRectF();
        float curOrigX = vecto.getOrigX();
        float curOrigY = vecto.getOrigY();
        this.start = new Point((int) ((standStart.getRectF().centerX() - curOrigX) * vecto.getScalePF()), (int) ((standStart.getRectF().centerY() - curOrigY) * vecto.getScalePF()));
        this.end = new Point((int) ((standEnd.getRectF().centerX() - curOrigX) * vecto.getScalePF()), (int) ((standEnd.getRectF().centerY() - curOrigY) * vecto.getScalePF()));
    }

    @Override
    protected void onPreExecute() {
        // The cast requires mView to be a TileMapView, otherwise a ClassCastException is thrown
        // here and again in onPostExecute.
        mDialog = ProgressDialog.show(mContext, mContext.getString(R.string.please_wait), mContext.getString(R.string.map_pf_calcul), true);
        ((TileMapView) mView).toggleDrawPF();
        mView.invalidate();
    }

    /**
     * The params are ignored. The bitmap size is the map size times the scale, truncated: a 2000
     * by 1000 map at 0.25 gives a 500 by 250 bitmap, that is 125000 searchable pixels. The bitmap
     * is recycled before returning; the path nodes hold only Points, so they stay valid.
     */
    protected ArrayList<PathFindingNode> doInBackground(Object... params) {
        //Variables
        float width = vecto.getWidth() * vecto.getScalePF();
        float height = vecto.getHeight() * vecto.getScalePF();
        float scale = vecto.getScalePF();
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // Bitmap.createBitmap throws if either truncated dimension is zero.
        Bitmap bmp = Bitmap.createBitmap((int) width, (int) height, conf);
        Canvas canvas = new Canvas(bmp);
        createBitmap(canvas, scale);
        ArrayList<PathFindingNode> path = pathFinding(scale, bmp);
        if (GoomeoApp.isDeveloperMode()) {
            saveBitmap(bmp);
        }
        bmp.recycle();
        System.gc();
        return path;
    }

    /**
     * Runs on the UI thread; result may be null, and setPathFinding receives it unchanged.
     */
    @Override
    protected void onPostExecute(ArrayList<PathFindingNode> result) {
        vecto.setPathFinding(result);
        ((TileMapView) mView).toggleDrawPF();
        mView.invalidate();

        if (action != null) {
            action.launchAction();
        }

        mDialog.dismiss();
    }

    /**
     * Paints the whole canvas white, then fills each case polygon black except the start and end
     * stand cases, then fills and strokes each wall. A NullPointerException while drawing stops
     * the remaining shapes from being painted, and the search still runs on the partly drawn
     * bitmap.
     */
    private void createBitmap(Canvas canvas, float zoom) {

        Path dForme = new Path();
        Paint carre = new Paint();

        float curScaleX = zoom;
        float curScaleY = zoom;
        float curOrigX = vecto.getOrigX();
        float curOrigY = vecto.getOrigY();

        carre.setColor(Color.BLACK);

        canvas.drawColor(Color.WHITE);

        try {
            //Implantation des cases dans le bitmap
            for (int j = 0; j < vecto.getCases().size(); j++) {
                //On recupere la case
                VectorCase forme = vecto.getCases().get(j);
                // The same Path object is reused for every shape, so it is reset to drop the
                // previous shape's contour.
                dForme.reset();

                //On dessine la case
                for (int i = 0; i < forme.getPoints().size(); i++) {
                    PointF point;
                    float x, y;
                    point = forme.getPoints().get(i);
                    x = (point.x - curOrigX) * curScaleX;
                    y = (point.y - curOrigY) * curScaleY;
                    // The first vertex opens the contour and each later vertex adds a segment;
                    // close() joins the last vertex back to the first.
                    if (i == 0) {
                        dForme.moveTo(x, y);
                    } else {
                        dForme.lineTo(x, y);
                    }
                }
                // Stands are matched by id, so any case sharing a stand's id is also left
                // walkable.
                dForme.close();
                //Astuce pour ne pas marcher sur la case de départ ni sur la case d'arrivée
                if (!(standStart != null && standStart.getId() == forme.getId()) && !(standEnd != null && standEnd.getId() == forme.getId()))
                    canvas.drawPath(dForme, carre);
            }

            //Implantation des murs dans le bitmap
            Paint wallPaint = new Paint();
            wallPaint.setColor(Color.BLACK);
            wallPaint.setStrokeWidth(1);
            wallPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (int j = 0; j < vecto.getWalls().size(); j++) {
                //On recupere le mur
                Wall wall = vecto.getWalls().get(j);
                dForme.reset();

                //On dessine le mur
                for (int i = 0; i < wall.getPoints().size(); i++) {
                    PointF point;
                    float x, y;
                    point = wall.getPoints().get(i);
                    x = (point.x - curOrigX) * curScaleX;
                    y = (point.y - curOrigY) * curScaleY;
                    if (i == 0) {
                        dForme.moveTo(x, y);
                    } else {
                        dForme.lineTo(x, y);
                    }
                }

                dForme.close();
                // Walls are filled and stroked with wallPaint, so a line of zero area still marks
                // pixels.
                canvas.drawPath(dForme, wallPaint);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG to a file named "test" in a folder named after the package on
     * external storage; failures are only printed. PNG is lossless, so the quality argument has no
     * effect.
     */
    private void saveBitmap(Bitmap b) {
        String filename = Environment.getExternalStorageDirectory() + File.separator + GoomeoApp.getApplicationPackageName() + File.separator + "test";
        try {
            FileOutputStream out = new FileOutputStream(filename);
            b.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manhattan distance, used as the search's estimate of the remaining cost: from (2,3) to (5,7)
     * it gives 3 + 4 = 7.
     */
    private float getDist(Point start, Point end) {
        return (float) Math.abs(end.x - start.x) + Math.abs(end.y - start.y);
    }

    /**
     * Returns null when an endpoint lies outside the bitmap or on a black pixel, or when every
     * reachable pixel has been expanded without reaching the end. Nodes are identified by the key
     * "x y" in both dictionaries.
     */
    private ArrayList<PathFindingNode> pathFinding(float zoom, Bitmap bmp) {

        // Bounds are checked before getPixel, which throws for coordinates outside the bitmap.
        if (start.x < 0 || start.x >= bmp.getWidth() || start.y < 0 || start.y >= bmp.getHeight()) {
            GoomeoApp.logException("Départ hors du plan");
            return null;
        }

        if (end.x < 0 || end.x >= bmp.getWidth() || end.y < 0 || end.y >= bmp.getHeight()) {
            GoomeoApp.logException("Arrivée hors du plan");
            return null;
        }

        //verifie pas dans un obstacle au départ
        if (bmp.getPixel(start.x, start.y) == Color.BLACK) {
            GoomeoApp.logException("Départ dans un obstacle");
            return null;
        }

        //verifie pas dans un obstacle a l'arrivee
        if (bmp.getPixel(end.x, end.y) == Color.BLACK) {
            GoomeoApp.logException("Destination dans un obstacle");
            return null;
        }

        // open orders the frontier by distance; openDictionary finds frontier nodes by key for
        // cost updates; closeDictionary holds expanded nodes, which are never reopened.
        PFNodePriorityQueue open = new PFNodePriorityQueue();
        HashMap<String, PathFindingNode> openDictionary = new HashMap<String, PathFindingNode>();
        HashMap<String, PathFindingNode> closeDictionary = new HashMap<String, PathFindingNode>();

        //new start node
        PathFindingNode startNode = new PathFindingNode();
        startNode.position = start;
        startNode.distFromStart = 0;
        startNode.distToDest = getDist(start, end);
        startNode.distance = startNode.distFromStart + startNode.distToDest;
        startNode.key = start.x + " " + start.y;

        open.add(startNode);

        while (open.size() > 0) {
            //get the node in the open queue with the lowest distance
            PathFindingNode current = open.pop();

            //remove the dic entry
            openDictionary.remove(current.key);

            //we reached destination, let's build a path
            if (current.position.x == end.x && current.position.y == end.y) {
                // Follows previous links back to the start node, whose previous is null, so the
                // list runs from destination to start.
                ArrayList<PathFindingNode> path = new ArrayList<>();
                path.add(current);
                PathFindingNode lastnode = current.previous;
                while (lastnode != null) {
                    path.add(lastnode);
                    lastnode = lastnode.previous;
                }
                if (GoomeoApp.isDeveloperMode()) {
                    System.out.println("===== Résultats =====");
                    System.out.println("Open size   : " + open.size());
                    System.out.println("OpenHT size : " + openDictionary.size());
                    System.out.println("Close size  : " + closeDictionary.size());
                    System.out.println("=====================");
                }
                System.gc();
                return path;
            }

            // The node is marked closed before its neighbours are examined, so no neighbour can
            // step back into it.
            closeDictionary.put(current.key, current);

            //foreach direction
            for (int i = 0; i < DIRECTION_COUNT; i++) {
                Direction dir = DIRECTIONS[i];
                Point npos = new Point(current.position.x + dir.x, current.position.y + dir.y);
                String nposkey = npos.x + " " + npos.y;

                //out of plan, abandon
                if (npos.x < 0 || npos.y < 0 || npos.x >= bmp.getWidth() || npos.y >= bmp.getHeight()) {
                    continue;
                }

                //hey, there's a wall here ! Not interested.
                if (bmp.getPixel(npos.x, npos.y) == Color.BLACK) {
                    continue;
                }

                //Si deja trouve la milleure route pour cette node
                PathFindingNode closeSearch = closeDictionary.get(nposkey);
                if (closeSearch != null) {
                    continue;
                }

                //Base Cost
                float poids = 1.0f;

                // A move that changes direction from the step that reached current costs 1.5 times
                // its base cost. Reached by (1,0), a diagonal (1,1) costs 1.414 × 1.5 ≈ 2.12,
                // while continuing with (1,0) costs 1.0. The start node has no previous node, so
                // the first step is never penalised; this favours straight runs.
                if (current.previous != null && ((current.position.x - current.previous.position.x != dir.x) || (current.position.y - current.previous.position.y != dir.y))) {
                    poids = 1.5f;
                }

                float extraIncrement = dir.poids * poids;

                float distFromStartTmp = current.distFromStart + extraIncrement;

                PathFindingNode openSearch = openDictionary.get(nposkey);
                if (openSearch != null) {
                    //cette node a deja ete ajoutee à la file et la nouvelle est pire, osef
                    if (openSearch.distFromStart <= distFromStartTmp) {
                        continue;
                    }

                    //on supprime la node de la file, on deplace cette node dans la file et on recree une distance
                    open.remove(openSearch);
                    openSearch.previous = current;
                    openSearch.distFromStart = distFromStartTmp;
                    openSearch.distance = openSearch.distFromStart + openSearch.distToDest;
                    open.addElement(openSearch);
                } else {
                    // The remaining-distance estimate for a position is computed once, when its
                    // node is first created.
                    PathFindingNode newNode = new PathFindingNode();
                    newNode.position = npos;
                    newNode.key = nposkey;
                    newNode.previous = current;
                    newNode.distFromStart = distFromStartTmp;
                    newNode.distToDest = getDist(npos, end);
                    newNode.distance = newNode.distFromStart + newNode.distToDest;
                    open.addElement(newNode);
                    openDictionary.put(nposkey, newNode);
                }
            }
        }
        // The frontier emptied without reaching the end, so no route exists among white pixels.
        return null;

    }

    /**
     * Must be set before execute; the action runs on the UI thread after the map has received the
     * result.
     */
    public void setEndAction(EndAction action) {
        this.action = action;
    }

    /**
     * Callback run once the computed path has been stored on the map.
     */
    public static abstract class EndAction {
        public abstract void launchAction();
    }

}
