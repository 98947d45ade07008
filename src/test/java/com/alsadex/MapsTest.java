package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.images.ZoomActivity;
import com.alsadex.library.images.zoom.DynamicZoomControl;
import com.alsadex.library.images.zoom.ZoomState;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Map;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.map.MapsActivity;
import com.alsadex.modules.map.ParcoursActivity;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.orthotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.awt.BasicStroke;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plans (module 5) : liste, zoom d'une image, localisation, carte tuilée, itinéraire, parcours.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = MapsTest.RasterCanvas.class)
public class MapsTest extends AppTestCase {

	/**
	 * Le canevas « legacy » ne peint aucun pixel : celui-ci remplit les tracés pleins dans son bitmap
	 * (pixels dont le centre est dans le tracé, ou sous son contour quand il est aussi tracé), comme
	 * le moteur de rendu, pour la grille du calcul d'itinéraire.
	 */
	@Implements(Canvas.class)
	public static class RasterCanvas extends ShadowLegacyCanvas {
		@Implementation
		@Override
		protected void drawPath(Path path, Paint paint) {
			// The super call keeps the path in the history that getDrawnPath and route() read
			// back.
			super.drawPath(path, paint);
			// targetBitmap is private to the shadow, so it is read by reflection. It is null when
			// the canvas has no bitmap.
			Bitmap b = (Bitmap) field(this, ShadowLegacyCanvas.class, "targetBitmap");
			// Stroke-only paths are not filled, so only filled shapes mark the route grid.
			if (b == null || paint.getStyle() == Paint.Style.STROKE) {
				return;
			}
			Path2D.Float p = new Path2D.Float();
			// Every point that is not a MOVE_TO is joined with a straight segment, so curves
			// become their control polygon.
			for (ShadowPath.Point pt : ((ShadowPath) Shadow.extract(path)).getPoints()) {
				if (pt.getType() == ShadowPath.Point.Type.MOVE_TO) {
					p.moveTo(pt.getX(), pt.getY());
				} else {
					p.lineTo(pt.getX(), pt.getY());
				}
			}
			// Path2D.Float uses non-zero winding by default, and Area keeps that rule for inside
			// tests.
			Area zone = new Area(p);
			if (paint.getStyle() == Paint.Style.FILL_AND_STROKE) {
				// BasicStroke centres the stroke on the outline. A width of 4 adds 2 px on each
				// side of the filled shape.
				zone.add(new Area(new BasicStroke(paint.getStrokeWidth()).createStrokedShape(p)));
			}
			for (int y = 0; y < b.getHeight(); y++) {
				for (int x = 0; x < b.getWidth(); x++) {
					// A pixel is painted when its centre is inside. For example, pixel (3, 4) is
					// tested at (3.5, 4.5). The cost is width × height tests per path.
					if (zone.contains(x + .5, y + .5)) {
						b.setPixel(x, y, paint.getColor());
					}
				}
			}
		}
	}

	/**
	 * Reflection failures become AssertionError so the test fails at once.
	 */
	private static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Tableau de bord -> Plans, liste chargée. */
	private MapsActivity openMaps() {
		final MapsActivity maps = openModule("Plans");
		waitFor(() -> ((GridView) maps.findViewById(R.id.gridview)).getAdapter() != null);
		return maps;
	}

	/** Dessine une image de la vue, comme le ferait l'écran, et rend le canevas. */
	private static ShadowLegacyCanvas frame(View v) {
		// The bitmap takes the view's size. createBitmap rejects a width or height of 0, so the
		// view must already be laid out.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		return (ShadowLegacyCanvas) Shadow.extract(c);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A single pointer at (x, y), with down time and event time equal and no meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled after dispatch, once the view is done with it.
		e.recycle();
	}

	/** Laisse passer une image de l'écran (mise en page comprise). */
	private static void idle() {
		// 50 ms covers several 16 ms frames, so layout and queued draws have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Reads the plan of the current event straight from the local database, by its id.
	 */
	private static Map map(int id) {
		return new DBMapsAdapter(DatabaseManager.getDB(GoomeoApp.getContext())).getMap(GoomeoApp.getEventId(), id);
	}

	/** La liste montre les plans de l'événement ; un plan image s'ouvre dans le zoom. */
	@Test
	public void listeDesPlans() {
		MapsActivity maps = openMaps();
		assertEquals("3 plans", ((TextView) maps.findViewById(R.id.nbElems)).getText().toString());
		GridView grid = maps.findViewById(R.id.gridview);
		assertTrue(texts(grid).containsAll(java.util.Arrays.asList("Hall 1", "Hall 2", "Plan interactif")));

		// Position 0 is an image plan, which opens the zoom. Position 2 is the interactive plan,
		// which opens TestActivity.
		grid.performItemClick(null, 0, 0);
		ZoomActivity zoom = follow(maps);
		assertEquals("Hall 1", ((TextView) zoom.findViewById(R.id.titre)).getText().toString());

		grid.performItemClick(null, 2, 2);
		assertEquals(TestActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
	}

	/** Les boutons et le pincement zooment l'image, entre 1 et 16. */
	@Test
	public void zoomImage() {
		MapsActivity maps = openMaps();
		((GridView) maps.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		final ZoomActivity zoom = follow(maps);
		waitFor(() -> zoom.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
		// mZoomControl is private, so it is read by reflection to reach the live ZoomState.
		ZoomState state = ((DynamicZoomControl) field(zoom, ZoomActivity.class, "mZoomControl")).getZoomState();
		ZoomControls zc = zoom.findViewById(R.id.ZoomControls);
		// In ZoomControls, child 0 is zoom out and child 1 is zoom in.
		View plus = zc.getChildAt(1), moins = zc.getChildAt(0);

		// At the lower bound of 1, zooming out leaves the zoom at 1.
		moins.performClick();
		assertEquals(1f, state.getZoom(), 0f);
		plus.performClick();
		// One zoom-in click multiplies by 1.1, so 1 becomes 1.1.
		assertEquals(1.1f, state.getZoom(), 1e-5);

		// Pincement : l'écart des deux doigts double
		View v = zoom.findViewById(R.id.zoomview);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = 100; a.y = 100; b.x = 150; b.y = 100;
		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger goes down. Its pointer index, 1, is shifted into the action bits.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		// The fingers move from 50 px apart to 100 px apart, so the spread doubles: 1.1 × 2 = 2.2.
		b.x = 200;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(2.2f, state.getZoom(), 1e-4);

		// 2.2 × 1.1^40 is about 100, far above the limit, so the zoom must stop at 16.
		for (int i = 0; i < 40; i++) {
			plus.performClick();
		}
		assertEquals(16f, state.getZoom(), 0f);
		// Once clamped, the pan stays within 0..1 on both axes.
		assertTrue(state.getPanX() >= 0f && state.getPanX() <= 1f && state.getPanY() >= 0f && state.getPanY() <= 1f);
	}

	/** Un repère par position donnée sur le plan. */
	@Test
	public void reperesDeLocalisation() {
		startApp();
		ArrayList<Geoloc> geos = new ArrayList<Geoloc>();
		geos.add(new Geoloc(80, 80));
		geos.add(new Geoloc(150, 90));
		Intent i = new Intent(GoomeoApp.getContext(), LocationActivity.class);
		i.putExtra("map", map(1));
		i.putExtra("geolocs", geos);
		final LocationActivity loc = Robolectric.buildActivity(LocationActivity.class, i).setup().get();
		waitFor(() -> loc.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
		// Layout must run before frame(), because the view needs a non-zero size.
		idle();

		assertEquals("Hall 1", ((TextView) loc.findViewById(R.id.titre)).getText().toString());
		String drawn = frame(loc.findViewById(R.id.zoomview)).getDescription();
		// The limit -1 keeps trailing empty pieces, so pieces - 1 is the number of markers drawn.
		// Here that is 2.
		assertEquals(2, drawn.split("ic_sprite_dot_location", -1).length - 1);
	}

	/** Ouvre la carte tuilée depuis la liste des plans. */
	private TileMap openTileMap() {
		MapsActivity maps = openMaps();
		((GridView) maps.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		return tileMap(follow(maps));
	}

	/** Attend le chargement de la carte et en dessine une première image. */
	private TileMap tileMap(final TestActivity a) {
		waitFor(() -> a.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
		TileMap m = new TileMap();
		m.activity = a;
		m.view = a.findViewById(R.id.tileMapView1);
		// A first frame is drawn so the map has rendered before any tap or route frame.
		frame(m.view);
		return m;
	}

	private static class TileMap {
		TestActivity activity;
		View view;
	}

	/** Touche un stand : centre de ses points (x, y) de la carte, au niveau des tuiles grossières (0,5). */
	private static AlertDialog tapBooth(TileMap m, float x, float y) {
		// Plan coordinates are halved at the coarse tile level. The booth at (80, 80) is tapped at
		// view point (40, 40).
		tap(m.view, x / 2, y / 2);
		idle();
		// This is the latest dialog. If the tap opened none, it is an earlier one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Un stand touché liste ses exposants, puis ouvre la fiche de l'exposant. */
	@Test
	public void standVersExposant() {
		TileMap m = openTileMap();
		AlertDialog d = tapBooth(m, 80, 80);
		assertEquals("A12", shadowOf(d).getTitle().toString());
		ListView list = d.findViewById(R.id.listDialogNav);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		FicheExhibitor fiche = follow(m.activity);
		assertTrue(texts(fiche.getWindow().getDecorView()).contains("Aligno"));
	}

	/** Les points de l'itinéraire (tracé jaune) d'une image de la carte, en unités du plan ; vide sans itinéraire. */
	private static ArrayList<PointF> route(TileMap m) {
		ShadowLegacyCanvas c = frame(m.view);
		// Le premier tracé est le stand A12 (40..120 en x et y) : il donne l'échelle de l'image
		RectF a12 = new RectF();
		// A12 spans 40..120, which is 80 plan units. If it measures 40 px, s is 0.5.
		c.getDrawnPath(0).computeBounds(a12, true);
		float s = a12.width() / 80f;
		ArrayList<PointF> out = new ArrayList<PointF>();
		for (int i = 0; i < c.getPathPaintHistoryCount(); i++) {
			// Only yellow paths belong to the route.
			if (c.getDrawnPathPaint(i).getColor() == Color.YELLOW) {
				for (ShadowPath.Point pt : ((ShadowPath) Shadow.extract(c.getDrawnPath(i))).getPoints()) {
					// With s = 0.5 and a12.left = 20, a pixel x of 60 gives (60 - 20) / 0.5 + 40 =
					// 120 in plan units.
					out.add(new PointF((pt.getX() - a12.left) / s + 40, (pt.getY() - a12.top) / s + 40));
				}
			}
		}
		return out;
	}

	/** Départ et arrivée choisis en touchant les stands, puis « Valider ». */
	private ArrayList<PointF> routeBetween(TileMap m, float[] from, float[] to) {
		// The positive button sets the departure and the neutral button sets the arrival.
		tapBooth(m, from[0], from[1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		tapBooth(m, to[0], to[1]).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_validate).performClick();
		// The dialog closing marks the end of the route computation.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return route(m);
	}

	/** Itinéraire de A12 à B04 autour du stand A20 et du mur qui les séparent, effacé depuis le menu ; aucun vers le stand C30 enfermé. */
	@Test
	public void itineraire() {
		TileMap m = openTileMap();
		// From A12 at (80, 80) to B04 at (432, 80).
		ArrayList<PointF> p = routeBetween(m, new float[] { 80, 80 }, new float[] { 432, 80 });
		assertTrue(p.size() > 80);
		for (PointF pt : p) {
			// The A20 interior runs from 137 to 215 on both axes, less a margin. No route point
			// may fall inside it.
			assertFalse("dans A20 : " + pt, pt.x > 137 && pt.x < 215 && pt.y > 41 && pt.y < 119);
			// The wall covers x 251..259 for y below 199, so the route must pass at y of 199 or
			// more.
			assertFalse("à travers le mur : " + pt, pt.x > 251 && pt.x < 259 && pt.y < 199);
		}

		slide(m.activity, m.activity.getString(R.string.map_reset_route));
		assertTrue(route(m).isEmpty());

		// Nouvel écran du même plan (vue non déplacée) : C30 est entouré de murs
		m = tileMap(Robolectric.buildActivity(TestActivity.class, new Intent().putExtra("mapId", 3)).setup().get());
		// C30 at (432, 216) is walled in, so no route is drawn.
		assertTrue(routeBetween(m, new float[] { 432, 80 }, new float[] { 432, 216 }).isEmpty());
	}

	/** ParcoursActivity sur les plans donnés, chacun avec un repère (Aligno). */
	private ParcoursActivity parcours(int... plans) {
		startApp();
		SparseArray<ArrayList<Geoloc>> reperes = new SparseArray<ArrayList<Geoloc>>();
		ArrayList<Geoloc> g = new ArrayList<Geoloc>();
		g.add(new Geoloc(80, 80));
		// Key 301 links the marker to the "Aligno" bubble in infosBulle.
		reperes.put(301, g);
		SparseArray<Object> geoloc = new SparseArray<Object>();
		for (int plan : plans) {
			geoloc.put(plan, reperes);
		}
		HashMap<Integer, String> bulles = new HashMap<Integer, String>();
		bulles.put(301, "Aligno");
		Bundle datas = new Bundle();
		datas.putString("titre", "Mon parcours");
		// A raw cast, because putSparseParcelableArray wants a SparseArray of Parcelable.
		datas.putSparseParcelableArray("geoloc", (SparseArray) geoloc);
		datas.putSerializable("infosBulle", bulles);
		datas.putBoolean("maps", true);
		Intent i = new Intent(GoomeoApp.getContext(), ParcoursActivity.class).putExtra("datas", datas);
		return Robolectric.buildActivity(ParcoursActivity.class, i).setup().get();
	}

	/** Le parcours démarre sur le premier plan et passe au suivant. */
	@Test
	public void parcours() {
		final ParcoursActivity a = parcours(1, 2);
		waitFor(() -> a.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
		TextView titre = a.findViewById(R.id.titre);
		assertEquals("Hall 1", titre.getText().toString());
		View suivant = a.getWindow().getDecorView().findViewWithTag("nextMap");
		View precedent = a.getWindow().getDecorView().findViewWithTag("prevMap");
		// On the first plan, "previous" is hidden. On the last, "next" is hidden.
		assertEquals(View.GONE, precedent.getVisibility());
		suivant.performClick();
		assertEquals("Hall 2", titre.getText().toString());
		assertEquals(View.GONE, suivant.getVisibility());
		assertEquals(View.VISIBLE, precedent.getVisibility());
	}

	/** Un parcours sur un plan absent de l'événement le signale et se ferme. */
	@Test
	public void parcoursPlanAbsent() {
		// Plan 99 does not exist in the event, so the activity shows mv_parcours_error and
		// finishes.
		final ParcoursActivity a = parcours(99);
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.mv_parcours_error), ShadowToast.getTextOfLatestToast());
	}
}
