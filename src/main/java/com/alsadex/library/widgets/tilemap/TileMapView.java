/*
 * Draws a pannable, zoomable map that stacks a scaled thumbnail, a grid of 256-pixel tiles from a
 * tile pyramid, an optional vector map and blinking location markers with text bubbles. Pan and
 * zoom live in a shared ZoomState that this view observes, so every state change triggers a
 * redraw. onDraw paints the layers in that order. Drawing the tiles may swap the active matrix to
 * the next or previous level and rewrite the state's zoom, and a pending selection is recentred
 * after the markers are drawn. setZoomState must be called before setTileSource, drawing or clear,
 * since they all read mState directly.
 */
package com.alsadex.library.widgets.tilemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.tilemap.listeners.ZoomState;
import com.alsadex.library.widgets.tilemap.vector.PathFindingTask;
import com.alsadex.library.widgets.tilemap.vector.VectorMap;
import com.alsadex.library.widgets.tilemap.vector.adaptor.VectorAction;
import com.alsadex.library.widgets.tilemap.vector.adaptor.VectorClickAdaptor;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Geoloc.Type;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TileMapView extends View implements Observer {

	/**
	 * Margin in pixels for the on-screen test: a marker up to 5 pixels outside an edge still
	 * counts as visible.
	 */
	private static int POI_RADIUS = 5;
	/**
	 * Minimum number of milliseconds between blink frames of the marker dots.
	 */
	private static final int DELAY = 500;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private ZoomState mState;
	private TilePyramide mTilePyramide;
	private TileMatrix mCurentMatrice;
	private VectorMap mVectoMap;

	private Bitmap mThumb;
	private ArrayList<Bitmap> mDots;
	private int mThumbScale;
	/**
	 * Blink counter whose parity picks the dot bitmap: even gives the normal dot (index 0), odd
	 * gives the highlight dot (index 1).
	 */
	private int mPosAnim = 0;
	private long mLastTick = 0;
	private RectF selection;
	/**
	 * While true, drawing any visible marker schedules another frame, which keeps the blink
	 * running.
	 */
	private boolean refresh = true;
	/**
	 * Set after the first centring pass on a tile map so that a later pass can finish the centring
	 * and drop the selection.
	 */
	private boolean testSelection = false;
	/**
	 * When true, onDraw paints nothing at all.
	 */
	private boolean drawPathFinding = false;

	private LayoutInflater mInf = LayoutInflater.from(getContext());

	/**
	 * These two bubble layouts are inflated once and reused for every marker in every frame. The
	 * top one sits above its point and the mirror one sits below it.
	 */
	private LinearLayout bulleTop = (LinearLayout) mInf.inflate(R.layout.tilemap_poi, null);
	private LinearLayout bulleBottom = (LinearLayout) mInf.inflate(R.layout.tilemap_poi_mirror, null);

	private TextView bulleTxtTop = (TextView) bulleTop.findViewById(R.id.poi_title);
	private TextView bulleTxtBottom = (TextView) bulleBottom.findViewById(R.id.poi_title);

	private TextView bulleDescTop = (TextView) bulleTop.findViewById(R.id.poi_description);
	private TextView bulleDescBottom = (TextView) bulleBottom.findViewById(R.id.poi_description);

	private ArrayList<Geoloc> mGeoloc;

	private VectorClickAdaptor mVectorClick;

	public TileMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs mState to be set already. The pyramid's maximum size becomes the pan bounds stored in
	 * the state.
	 */
	public void setTileSource(TilePyramide imp) {
		mTilePyramide = imp;
		mState.setMaxWidth(mTilePyramide.getMaxWidth());
		mState.setMaxHeight(mTilePyramide.getMaxHeight());
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // A NullPointerException from any layer is printed and the rest of the frame is skipped
        // instead of crashing the view.
        try {
            if (!drawPathFinding) {
                float zoom = mState.getZoom();
                if (mThumb != null && mTilePyramide != null) {
                    // A zoom of 0, which clear() leaves behind, is treated as 1 here.
                    if (zoom == 0f)
                        zoom = 1f;

                    // Full-resolution width per thumbnail pixel, for example 4096 / 512 = 8.
                    float ratioThumb = mTilePyramide.getMaxRealWidth() / mThumb.getWidth();
                    float zoomThumb;
                    if (mCurentMatrice == null) {
                        // Before any matrix is chosen, the pyramid's minimum level sets the scale.
                        // The pan is divided by the same scale so the thumbnail moves in step with
                        // the tiles after canvas.scale.
                        zoomThumb = mThumbScale * zoom * (mTilePyramide.getMinZoomLevel() * ratioThumb);
                    } else {
                        zoomThumb = mThumbScale * zoom * (mCurentMatrice.getZoomLevelF() * ratioThumb);
                    }

                    canvas.save();
                    canvas.scale(zoomThumb, zoomThumb);
                    canvas.drawBitmap(mThumb, mState.getPanX() / zoomThumb, mState.getPanY() / zoomThumb, mPaint);
                    canvas.restore();
                }

                if (mTilePyramide != null) {
                    // The returned zoom is relative to the current matrix and clamped to at least
                    // 1, and the vector map and markers below use it.
                    zoom = showTileImage(canvas);
                }

                if (mVectoMap != null) {

                    // In vector-only mode the map's full extent (origin plus width) is fitted to
                    // the view width and stored in thousandths. For example, a 1080-pixel view
                    // with origX 80 and width 920 gives 1.08, stored as 1080. Image and pan bounds
                    // get a 150-unit margin.
                    if (mTilePyramide == null) {
                        if (zoom == 0f) {
                            zoom = 1f;
                        }
                        float zoomLevel = ((float) getWidth() / (float) (mVectoMap.getOrigX() + mVectoMap.getWidth())) * 1000f;
                        mVectoMap.setZoomLevel((int) zoomLevel);
                        mState.setVectoZoomLevel((int) zoomLevel);
                        mState.setmType(ZoomState.TYPE.VECTO);
                        mState.setImgWidth(mVectoMap.getWidth() + mVectoMap.getOrigX() + 150);
                        mState.setImgHeight(mVectoMap.getHeight() + mVectoMap.getOrigY() + 150);
                        mState.setViewWidth(getWidth());
                        mState.setViewHeight(getHeight());
                        mState.setMaxHeight(mVectoMap.getHeight() + mVectoMap.getOrigY() + 150);
                        mState.setMaxWidth(mVectoMap.getWidth() + mVectoMap.getOrigX() + 150);
                    }

                    mVectoMap.draw(mCurentMatrice, canvas, mState, zoom);
                }

                // Markers and centring run after all layers so they use the final zoom of this
                // frame.
                showLocations(canvas, zoom);
                centerPathFinding(zoom);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	/**
	 * Detaching from the previous state stops it from triggering redraws here, and the new state
	 * starts at zoom 1.
	 */
	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		mState.setZoom(1f);
		invalidate();
	}

	/**
	 * Draws the visible tiles of the current matrix and switches pyramid levels when needed. The
	 * first call only picks the starting matrix. Later calls zoom in when the zoom exceeds 2 and
	 * zoom out when the previous level's stored zoom plus (zoom − 1) falls to 2 or below.
	 */
	private float showTileImage(Canvas canvas) {
		float panX = mState.getPanX();
		float panY = mState.getPanY();
		float zoom = mState.getZoom();

		float prevWidth = 256;
		float prevZoom = 256;
		int index = 0;

		if (mCurentMatrice == null) {
			mCurentMatrice = mTilePyramide.getMatrix();
			mState.setImgWidth(mCurentMatrice.getWidth());
			mState.setImgHeight(mCurentMatrice.getHeight());
			mState.setViewWidth(getWidth());
			mState.setViewHeight(getHeight());
		} else {
			prevWidth = mTilePyramide.getPrevWidth();
			index = mTilePyramide.getIndex();

			/***************************************************
			 * ZOOM IN
			 ***************************************************/
			if (mCurentMatrice.getWidth() * 2 < mCurentMatrice.getWidth() * zoom) {
				// Zooming in stores 2 as the left matrix's zoom value, frees its bitmaps and puts
				// it back into the pyramid. Two is subtracted from the zoom, and 1 is added back
				// if the result drops below 1. For example, 2.6 becomes 0.6 and then 1.6.
				TileMatrix nextMatrix = mTilePyramide.getNextMatrix();
				if (nextMatrix != null) {
					mCurentMatrice.setZoomValue(2f);
					mCurentMatrice.clearAll();
					mTilePyramide.replace(index, mCurentMatrice);
					mCurentMatrice = nextMatrix;
					zoom -= 2f;
					if (zoom < 1) {
						zoom += 1;
					}
					mState.setImgWidth(mCurentMatrice.getWidth());
					mState.setImgHeight(mCurentMatrice.getHeight());
					mState.setZoom(zoom);
					prevWidth = mTilePyramide.getPrevWidth();
					index = mTilePyramide.getIndex();
				}
			}

			/***************************************************
			 * ZOOM OUT
			 ***************************************************/
			prevZoom = mTilePyramide.getPrevZoomValue() + zoom - 1;
			// With a positive prevWidth this reduces to prevZoom ≤ 2. For example, a stored value
			// of 2 and a zoom of 0.9 give 1.9, so the view returns to the previous matrix. It then
			// resumes at the zoom value stored on that matrix.
			if (2 * prevWidth >= prevZoom * prevWidth) {
				TileMatrix prevMatrix = mTilePyramide.getPrevMatrix();
				if (prevMatrix != null) {
					mCurentMatrice.setZoomValue(zoom);
					mCurentMatrice.clearAll();
					mTilePyramide.replace(index, mCurentMatrice);
					mCurentMatrice = prevMatrix;
					mState.setImgWidth(mCurentMatrice.getWidth());
					mState.setImgHeight(mCurentMatrice.getHeight());
					zoom = mCurentMatrice.getZoomValue();
					mState.setZoom(zoom);
				}
			}
		}

		// Keeps the click adapter's tile level in step with any level switch made above.
		if (mVectorClick != null) {
			mVectorClick.setTileLevel(mCurentMatrice.getZoomLevel());
		}
		if (zoom < 1) {
			zoom = 1;
		}
		float tileHeight = 256 * zoom;
		float tileWidth = 256 * zoom;
		// Index range of the visible tiles. For example, with panX −600 and a tile width of 512,
		// decalX = floor(600/512) = 1. A 1080-pixel-wide view gives maxDecalX = floor(1680/512) =
		// 3, so columns 1 to 3 are drawn.
		double decalX = Math.floor(-panX / tileWidth);
		double decalY = Math.floor(-panY / tileHeight);
		double maxDecalX = Math.floor((-panX + getWidth()) / tileWidth);
		double maxDecalY = Math.floor((-panY + getHeight()) / tileHeight);
		for (int x = 0; x < mCurentMatrice.getMaxX(); x++) {
			for (int y = 0; y < mCurentMatrice.getMaxY(); y++) {
				// Tiles outside that range are cleared from the matrix so their memory can be
				// dropped.
				if (x >= decalX && x <= maxDecalX && y >= decalY && y <= maxDecalY) {
					Bitmap bmp = mCurentMatrice.getImage(x, y, this);
					if (bmp != null) {
						canvas.save();
						float scaleX = zoom;
						float scaleY = zoom;
						// Scaling about the tile's top-left corner and drawing at that same point
						// makes the 256-pixel bitmap cover tileWidth × tileHeight on screen.
						canvas.scale(scaleX, scaleY, x * tileWidth + panX, y * tileHeight + panY);
						canvas.drawBitmap(bmp, x * tileWidth + panX, y * tileHeight + panY, mPaint);
						canvas.restore();
					}
				} else {
					mCurentMatrice.clear(x, y);
				}
			}
		}
		return zoom;
	}

	/**
	 * Fits the pending selection rectangle into the view with 90 pixels of total margin on each
	 * axis, then pans so the rectangle is centred. On a tile map the pass repeats on later frames
	 * until it has run once before and the zoom lands in [1, 2). On a vector-only map it runs
	 * once.
	 */
	private void centerPathFinding(float zoom) {
		if (selection != null) {
			float width = 0, height = 0;
			if (mCurentMatrice != null) {
				// At the deepest level the zoom is capped at 1.5. Below 1 the zoom is halved,
				// except at the shallowest level, where it is set to 1.
				if (zoom > 2 && mCurentMatrice.getZoomLevel() == mTilePyramide.getMaxZoomLevel()) {
					zoom = 1.5f;
				}
				if (zoom < 1) {
					zoom /= 2;
					if (mCurentMatrice.getZoomLevel() == mTilePyramide.getMinZoomLevel()) {
						zoom = 1;
					}
				}
			}
			if (mCurentMatrice != null) {
				width = selection.width() * (mCurentMatrice.getZoomLevelF() * zoom);
				height = selection.height() * (mCurentMatrice.getZoomLevelF() * zoom);
			} else if (mVectoMap != null) {
				width = selection.width() * (mVectoMap.getZoomLevel() / 1000f * zoom);
				height = selection.height() * (mVectoMap.getZoomLevel() / 1000f * zoom);
			}
			// Fit factor for each axis. For example, a 1080×1920 view and a scaled selection of
			// 495×300 give (990/495 = 2, 1830/300 = 6.1), so the zoom is doubled.
			float scaleX = (getWidth() - 90) / width;
			float scaleY = (getHeight() - 90) / height;
            float xratio = 0, yratio = 0;
			float minScale = Math.min(scaleX, scaleY);
			mState.setZoom(zoom * minScale);
			// The zoom is read back from the state so the same level limits can be applied to the
			// value actually stored.
			zoom = mState.getZoom();
			if (mCurentMatrice != null) {
				if (zoom > 2 && mCurentMatrice.getZoomLevel() == mTilePyramide.getMaxZoomLevel()) {
					zoom = 1.5f;
					mState.setZoom(zoom);
				}
				if (zoom < 1) {
					zoom /= 2;
					if (mCurentMatrice.getZoomLevel() == mTilePyramide.getMinZoomLevel()) {
						zoom = 1;
					}
				}
			}
			if (mCurentMatrice != null) {
				// Scaled left edge plus half the fitted width minus half the view width, which
				// puts the selection's centre at the view's centre.
				xratio = (int) (selection.left * (mCurentMatrice.getZoomLevelF() * zoom)) + (width * minScale / 2 - getWidth() / 2);
				yratio = (int) (selection.top * (mCurentMatrice.getZoomLevelF() * zoom))
						+ (height * minScale / 2 - getHeight() / 2);
			} else if (mVectoMap != null) {
				xratio = (int) (selection.left * (mVectoMap.getZoomLevel() / 1000f * zoom)) + (width * minScale / 2 - getWidth() / 2);
				yratio = (int) (selection.top * (mVectoMap.getZoomLevel() / 1000f * zoom))
						+ (height * minScale / 2 - getHeight() / 2);
			}
			// The pan is an offset added to map coordinates, so it is the negated origin.
			mState.setPanX(-xratio);
			mState.setPanY(-yratio);

			if (mCurentMatrice != null) {
				if (testSelection && zoom < 2 && zoom >= 1) {
					selection = null;
					testSelection = false;
					postInvalidate();
				} else {
					testSelection = true;
					postInvalidate();
				}
			} else {
				selection = null;
				postInvalidate();
			}
		}

	}

	/**
	 * The click adapter only picks up this map when onClickAdaptor rebuilds it.
	 */
	public void setVetoriel(VectorMap vectoMap) {
		mVectoMap = vectoMap;

	}

	private void initClickAdapter() {
		mVectorClick = new VectorClickAdaptor(this);
		if (mVectoMap != null) {
			mVectorClick.setVectorMap(mVectoMap);
			mVectorClick.setVectoOrigins(new PointF(mVectoMap.getOrigX(), mVectoMap.getOrigY()));
		}
	}

	public VectorClickAdaptor getClickAdapter() {
		return mVectorClick;
	}

	/**
	 * Runs a PathFindingTask over the current vector map between the two given points.
	 */
	public void setPathFinding(PointF pos, PointF dest) {
		PathFindingTask task = new PathFindingTask(getContext(), mVectoMap, this);
		task.setParcours(pos, dest);
		task.execute();
	}

	/**
	 * Builds a new adapter on every call, replacing any previous one.
	 */
	public void onClickAdaptor(VectorAction action) {
		initClickAdapter();
		mVectorClick.setAction(action);
	}

	/**
	 * Loads the normal and highlight dot bitmaps at indexes 0 and 1. The list itself is stored, so
	 * removeStartPoint and removeEndPoint change the caller's list.
	 */
	public void setGeoloc(ArrayList<Geoloc> coords) {
		refresh = true;
		mDots = new ArrayList<Bitmap>();
		BitmapDrawable d1 = (BitmapDrawable) GoomeoApp.getContext().getResources().getDrawable(R.drawable.ic_sprite_dot_location_normal);
		BitmapDrawable d2 = (BitmapDrawable) GoomeoApp.getContext().getResources().getDrawable(R.drawable.ic_sprite_dot_location_highlight);
		mDots.add(d1.getBitmap());
		mDots.add(d2.getBitmap());
		mGeoloc = coords;

		invalidate();
	}

	/**
	 * Projects each marker as its map coordinate times (zoom × level factor), truncated, plus the
	 * pan. For example, x = 100 at a factor of 1.5 with panX −20 lands at 130. Only markers within
	 * POI_RADIUS of the view are drawn.
	 */
	private void showLocations(Canvas canvas, float zoom) {

		float absoluteLeft = mState.getPanX();
		float absoluteTop = mState.getPanY();
		float zoomCurent = 0f;
		if (mCurentMatrice != null) {
			zoomCurent = zoom * mCurentMatrice.getZoomLevelF();
		} else if (mVectoMap != null) {
			zoomCurent = zoom * (mVectoMap.getZoomLevel() / 1000f);
		}
		boolean anim = true;
		boolean delay = false;
		if (mGeoloc != null && mGeoloc.size() > 0) {
			long time = System.currentTimeMillis() - mLastTick;
			for (int i = 0; i < mGeoloc.size(); i++) {
				Geoloc geo = mGeoloc.get(i);
                float xratio = (int) (geo.getX() * zoomCurent);
                float yratio = (int) (geo.getY() * zoomCurent);
				int x = (int) (xratio + absoluteLeft);
				int y = (int) (yratio + absoluteTop);
				int nbDot = mPosAnim % 2 == 0 ? 0 : 1;
				if (x + POI_RADIUS > 0 && x - POI_RADIUS < getWidth() && y + POI_RADIUS > 0 && y - POI_RADIUS < getHeight()) {
					// Once DELAY has passed since the last tick, the tick is reset and the counter
					// is advanced after the loop, which switches the dot bitmap.
					if (time >= DELAY) {
						mLastTick = System.currentTimeMillis();
						// The dot is drawn 5 pixels up and left of the projected point.
						canvas.drawBitmap(mDots.get(nbDot), x - 5, y - 5, mPaint);
						anim = false;
						delay = true;
					} else {
						canvas.drawBitmap(mDots.get(nbDot), x - 5, y - 5, mPaint);
						anim = false;
					}
					boolean isUp = false;
					// Markers in the lower half get a bubble above the point, and markers in the
					// upper half get the mirrored bubble below it.
					if (y >= getHeight() / 2) {
						isUp = true;
					}
					if (isUp) {
						if (geo.getType() == Type.start) {
							bulleTop.setBackgroundResource(R.drawable.bulle_small_green);
						} else if (geo.getType() == Type.end) {
							bulleTop.setBackgroundResource(R.drawable.bulle_small_red);
						} else {
							bulleTop.setBackgroundResource(R.drawable.bulle_small);
						}
						bulleTxtTop.setText(geo.getTitle());
						bulleDescTop.setText(geo.getDescription());
						if (geo.getDescription() == null || geo.getDescription().length() <= 0)
							bulleDescTop.setVisibility(View.GONE);
						else
							bulleDescTop.setVisibility(View.VISIBLE);
						// The bubble is laid out off-screen and rendered into its drawing cache.
						// That bitmap is then drawn centred on the marker with its bottom edge at
						// the point.
						bulleTop.measure(getWidth() / 2, getHeight());
						bulleTop.layout(0, 0, bulleTop.getMeasuredWidth(), bulleTop.getMeasuredHeight());
						bulleTop.forceLayout();
						bulleTop.setDrawingCacheEnabled(true);
						bulleTop.buildDrawingCache(true);
						bulleTop.requestLayout();
						bulleTop.layout(0, 0, bulleTop.getMeasuredWidth(), bulleTop.getMeasuredHeight());
						canvas.drawBitmap(bulleTop.getDrawingCache(), x - bulleTop.getMeasuredWidth() / 2, y - bulleTop.getMeasuredHeight(),
								null);
						bulleTop.setDrawingCacheEnabled(false);
					} else {
						if (geo.getType() == Type.start) {
							bulleBottom.setBackgroundResource(R.drawable.bulle_small_green_mirror);
						} else if (geo.getType() == Type.end) {
							bulleBottom.setBackgroundResource(R.drawable.bulle_small_red_mirror);
						} else {
							bulleBottom.setBackgroundResource(R.drawable.bulle_small_mirror);
						}
						bulleTxtBottom.setText(geo.getTitle());
						bulleDescBottom.setText(geo.getDescription());
						if (geo.getDescription() == null || geo.getDescription().length() <= 0)
							bulleDescBottom.setVisibility(View.GONE);
						else
							bulleDescBottom.setVisibility(View.VISIBLE);
						bulleBottom.measure(getWidth() / 2, getHeight());
						bulleBottom.layout(0, 0, bulleBottom.getMeasuredWidth(), bulleBottom.getMeasuredHeight());
						bulleBottom.forceLayout();
						bulleBottom.setDrawingCacheEnabled(true);
						bulleBottom.buildDrawingCache(true);
						bulleBottom.requestLayout();
						bulleBottom.layout(0, 0, bulleBottom.getMeasuredWidth(), bulleBottom.getMeasuredHeight());
						// The mirrored bubble is drawn with its top edge at the point.
						canvas.drawBitmap(bulleBottom.getDrawingCache(), x - bulleBottom.getMeasuredWidth() / 2, y, null);
						bulleBottom.setDrawingCacheEnabled(false);
					}
				}
			}

			// The counter advances at most once per frame, whatever the number of markers.
			if (delay) {
				mPosAnim++;
			}

			// Schedules another frame while any marker is visible and refresh is set.
			if (!anim && refresh) {
				postInvalidate();
			}

		}
	}

	/**
	 * Only stores the rectangle. The next onDraw does the centring through centerPathFinding.
	 */
	public void center(RectF selection) {
		this.selection = selection;
		invalidate();
	}

	/**
	 * The bitmap is not resized here. The scale is multiplied in during onDraw.
	 */
	public void setThumb(Bitmap img, int scale) {
		mThumb = img;
		mThumbScale = scale;
	}

	/**
	 * Releases every layer. The thumbnail is recycled and cannot be drawn again. The zoom is reset
	 * to 0, which onDraw treats as 1.
	 */
	public void clear() {
		if (mTilePyramide != null)
			mTilePyramide.clear();
		if (mCurentMatrice != null) {
			mCurentMatrice.clearAll();
			mCurentMatrice = null;
		}
		if (mThumb != null) {
			mThumb.recycle();
			mThumb = null;
		}
		if (mVectoMap != null) {
			mVectoMap.clearAll();
			mVectoMap = null;
		}
		if (mGeoloc != null) {
			mGeoloc = null;
		}

		mState.setZoom(0f);
		mState.setPanX(0f);
		mState.setPanY(0f);

		System.gc();

	}

	/**
	 * Removes only the first start marker found.
	 */
	public void removeStartPoint() {
		if (mGeoloc != null) {
			for (int i = 0; i < mGeoloc.size(); i++) {
				if (mGeoloc.get(i).getType() == Type.start) {
					mGeoloc.remove(i);
					break;
				}
			}
		}
		invalidate();
	}

	/**
	 * Removes only the first end marker found.
	 */
	public void removeEndPoint() {
		if (mGeoloc != null) {
			for (int i = 0; i < mGeoloc.size(); i++) {
				if (mGeoloc.get(i).getType() == Type.end) {
					mGeoloc.remove(i);
					break;
				}
			}
		}
		invalidate();
	}

	public void toggleDrawPF() {
		drawPathFinding = !drawPathFinding;
	}

	/**
	 * Maps a tap to a marker by rebuilding each visible marker's bubble, measured within 500×500
	 * and placed above or below the point as in drawing. It uses the state's raw zoom rather than
	 * the clamped drawing zoom. The first marker in list order whose bubble contains the tap is
	 * returned, or null if none does.
	 */
	public Geoloc findGeoloc(PointF clic) {
		float absoluteLeft = mState.getPanX();
		float absoluteTop = mState.getPanY();
		float zoom = mState.getZoom();
		float zoomCurent = 0f;
		if (mCurentMatrice != null) {
			zoomCurent = zoom * mCurentMatrice.getZoomLevelF();
		} else if (mVectoMap != null) {
			zoomCurent = zoom * (mVectoMap.getZoomLevel() / 1000f);
		}
		if (mGeoloc != null && mGeoloc.size() > 0) {
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setColor(Color.RED);
			for (int i = 0; i < mGeoloc.size(); i++) {
				Geoloc geo = mGeoloc.get(i);
                float xratio = (int) (geo.getX() * zoomCurent);
                float yratio = (int) (geo.getY() * zoomCurent);

				int x = (int) (xratio + absoluteLeft);
				int y = (int) (yratio + absoluteTop);
				if (x + POI_RADIUS > 0 && x - POI_RADIUS < getWidth() && y + POI_RADIUS > 0 && y - POI_RADIUS < getHeight()) {
					boolean isUp = false;
					if (y >= getHeight() / 2) {
						isUp = true;
					}
					LinearLayout view = null;
					if (isUp) {
						view = (LinearLayout) mInf.inflate(R.layout.tilemap_poi, null);
					} else {
						view = (LinearLayout) mInf.inflate(R.layout.tilemap_poi_mirror, null);
					}

					TextView title = (TextView) view.findViewById(R.id.poi_title);
					TextView description = (TextView) view.findViewById(R.id.poi_description);

					title.setText(geo.getTitle());
					description.setText(geo.getDescription());
					if (geo.getDescription() == null || geo.getDescription().length() <= 0)
						description.setVisibility(View.GONE);
					view.measure(500, 500);
					view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
					view.forceLayout();
					view.setDrawingCacheEnabled(true);
					view.buildDrawingCache(true);
					view.requestLayout();
					RectF bulle = null;
					if (isUp) {
						bulle = new RectF(x - view.getWidth() / 2, y - view.getHeight(), view.getWidth() / 2 + x, y);
					} else {
						bulle = new RectF(x - view.getWidth() / 2, y, view.getWidth() / 2 + x, view.getHeight() + y);
					}
					if (bulle.contains(clic.x, clic.y)) {
						return geo;
					}
				}
			}
		}
		return null;
	}

    public VectorMap getVectorMap() {
        return mVectoMap;
    }

}
