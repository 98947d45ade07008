/*
 * Draws the part of a bitmap chosen by a shared ZoomState's pan and zoom values, then overlays
 * located points as blinking dot sprites with inflated info bubbles rendered to bitmaps. The view
 * observes the ZoomState, so each change there triggers a redraw, while setImage, onLayout and
 * asyncAddView recompute the AspectQuotient from view and bitmap sizes and notify its observers.
 * setGeoloc supplies the points and loads the two dot sprites that onDraw alternates between.
 * onDraw keeps posting invalidations while points are visible, until stopRefresh is called.
 */
package com.alsadex.library.images.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.Geoloc;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

    /**
     * Bitmap filtering smooths the image when it is scaled up or down by drawBitmap.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Source and destination rectangles are reused on every frame instead of being allocated in
     * onDraw.
     */
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();

    private final AspectQuotient mAspectQuotient = new AspectQuotient();

    private Bitmap mBitmap;
    private ZoomState mState;

    /**
     * Held by reference from setGeoloc; point coordinates are divided by mScale before zooming.
     */
    private ArrayList<Geoloc> mGeoloc;

    // For animated Android tilemap
    private int mPosAnim = 0;
    /**
     * Time of the last blink step, compared against DELAY in onDraw.
     */
    private long mLastTick = 0;
    /**
     * Milliseconds between switches of the dot sprite.
     */
    private final static int DELAY = 500;
    /**
     * While true, onDraw posts another invalidate whenever it drew a point, which keeps the blink
     * animation running.
     */
    private boolean refresh = true;
    /**
     * Index 0 holds the normal dot and index 1 the highlighted dot.
     */
    private ArrayList<Bitmap> mDots;
    private LayoutInflater mInf;
    private int mScale = 1;

    /**
     * Filled by setMultipleGeolocs, keyed by the keys of its infosBule map.
     */
    private SparseArray<LinearLayout> mViewArray;
    private SparseArray<Bitmap> mViewBitmapArray;

    /**
     * Only released by recycleBulles.
     */
    private Bitmap mViewBitmap;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInf = LayoutInflater.from(getContext());
    }

    /**
     * A null bitmap is stored without recomputing anything; onDraw then returns early.
     */
    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;

        if (mBitmap != null) {
            mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(), mBitmap.getHeight());
            mAspectQuotient.notifyObservers();
            invalidate();
        }
    }

    /**
     * Detaching from the previous state stops it from triggering redraws here; the new state must
     * not be null, since addObserver is called on it.
     */
    public void setZoomState(final ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    public AspectQuotient getAspectQuotient() {
        return mAspectQuotient;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (mBitmap == null || mState == null) {
            return;
        }

        final float aspectQuotient = mAspectQuotient.get();

        final int viewWdth = getWidth();
        final int viewHght = getHeight();
        final int bitmapWdth = mBitmap.getWidth();
        final int bitmapHght = mBitmap.getHeight();

        final float panX = mState.getPanX();
        final float panY = mState.getPanY();
        // Converted to screen pixels per bitmap pixel: a view 1000 wide, a bitmap 2000 wide and a
        // state zoom of 1 give zoomX = 0.5.
        final float zoomX = mState.getZoomX(aspectQuotient) * viewWdth / bitmapWdth;
        final float zoomY = mState.getZoomY(aspectQuotient) * viewHght / bitmapHght;

        // The source rectangle is centred on the pan point. With panX 0.5 and the numbers above,
        // left = 1000 - 1000/1 = 0 and right = 0 + 1000/0.5 = 2000, so the whole bitmap width is
        // shown.
        mRectSrc.left = (int) (panX * bitmapWdth - viewWdth / (zoomX * 2));
        mRectSrc.top = (int) (panY * bitmapHght - viewHght / (zoomY * 2));
        mRectSrc.right = (int) (mRectSrc.left + viewWdth / zoomX);
        mRectSrc.bottom = (int) (mRectSrc.top + viewHght / zoomY);

        mRectDst.left = 0;
        mRectDst.top = 0;
        mRectDst.right = viewWdth;
        mRectDst.bottom = viewHght;

        // Screen offset of the bitmap origin, taken before the clamping below so overlay points
        // stay aligned when the image is panned past an edge.
        int leftPosition = (int) -(mRectSrc.left * zoomX);
        int topPosition = (int) -(mRectSrc.top * zoomX);

        // Where the source runs past the bitmap, it is cut back and the destination shrinks by the
        // same amount in screen pixels, so the image is not stretched. For example, left = -100
        // with zoomX 2 moves the destination left edge to 200.
        if (mRectSrc.left < 0) {
            mRectDst.left += -mRectSrc.left * zoomX;
            mRectSrc.left = 0;
        }
        if (mRectSrc.right > bitmapWdth) {
            mRectDst.right -= (mRectSrc.right - bitmapWdth) * zoomX;
            mRectSrc.right = bitmapWdth;
        }
        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top * zoomY;
            mRectSrc.top = 0;
        }
        if (mRectSrc.bottom > bitmapHght) {
            mRectDst.bottom -= (mRectSrc.bottom - bitmapHght) * zoomY;
            mRectSrc.bottom = bitmapHght;
        }

        // Drawing a recycled bitmap throws, so recycled bitmaps are skipped and any
        // RuntimeException is logged instead of breaking the draw.
        if (!mBitmap.isRecycled()) {
            try {
                canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
            } catch (final RuntimeException e) {
                GoomeoApp.logException("Erreur lors du recyclage de bitmap");
            }
        }

        if ((mGeoloc != null) && (mGeoloc.size() > 0)) {
            int x, y;
            float xr;
            float yr;

            long time = 0L;
            boolean anim = true;
            boolean delay = false;
            boolean isUp = false;

            // Computed once before the loop, so every visible point in one frame takes the same
            // timing branch.
            time = System.currentTimeMillis() - mLastTick;
            int nb = 0;
            Paint p = new Paint();
            p.setDither(true);
            p.setColor(0xFFFF0000); // red

            for (int i = 0; i < mGeoloc.size(); i++) {

                Geoloc geo = mGeoloc.get(i);

                // coordinates are scaled down by mScale
                xr = (int) ((geo.getX() / mScale) * (zoomX));
                yr = (int) ((geo.getY() / mScale) * (zoomY));

                x = (int) (leftPosition + xr);
                y = (int) (topPosition + yr);

                // An even mPosAnim selects the normal sprite and an odd one the highlight, so all
                // dots blink together.
                if (mPosAnim % 2 == 0) nb = 0;
                else nb = 1;

                // Only points whose 10-pixel box overlaps the view are drawn; the sprite's
                // top-left corner sits 5 pixels up and left of the point.
                if (x + 5 > 0 && x - 5 < getWidth() && y + 5 > 0 && y - 5 < getHeight()) {
                    // Once DELAY has elapsed, the tick is reset and delay is set, so the blink
                    // phase advances once after the loop.
                    if (time >= DELAY) {
                        mLastTick = System.currentTimeMillis();
                        canvas.drawBitmap(mDots.get(nb), x - 5, y - 5, p);
                        anim = false;
                        delay = true;
                    } else {
                        canvas.drawBitmap(mDots.get(nb), x - 5, y - 5, p);
                        anim = false;
                    }

                    // Points in the lower half get the bubble drawn above them; points in the
                    // upper half get the mirrored layout drawn below.
                    isUp = y >= (getHeight() / 2) ? true : false;

                    LinearLayout curView = null;

                    if (isUp) {
                        curView = (LinearLayout) mInf.inflate(R.layout.tilemap_poi, null);
                    } else {
                        curView = (LinearLayout) mInf.inflate(R.layout.tilemap_poi_mirror, null);
                    }

                    // Start points get a green bubble, end points a red one, and all others the
                    // plain one.
                    if (isUp) {
                        if (geo.getType() == Geoloc.Type.start) {
                            curView.setBackgroundResource(R.drawable.bulle_small_green);
                        } else if (geo.getType() == Geoloc.Type.end) {
                            curView.setBackgroundResource(R.drawable.bulle_small_red);
                        } else {
                            curView.setBackgroundResource(R.drawable.bulle_small);
                        }
                    } else {
                        if (geo.getType() == Geoloc.Type.start) {
                            curView.setBackgroundResource(R.drawable.bulle_small_green_mirror);

                        } else if (geo.getType() == Geoloc.Type.end) {
                            curView.setBackgroundResource(R.drawable.bulle_small_red_mirror);
                        } else {
                            curView.setBackgroundResource(R.drawable.bulle_small_mirror);
                        }
                    }

                    TextView titre = (TextView) curView.findViewById(R.id.poi_title);
                    TextView description = (TextView) curView.findViewById(R.id.poi_description);

                    titre.setText(geo.getTitle());
                    description.setText(geo.getDescription());

                    // An empty or null description is hidden so the bubble shrinks to the title.
                    if (geo.getDescription() == null || geo.getDescription().length() <= 0) {
                        description.setVisibility(View.GONE);
                    }

                    // The 500 values are passed as MeasureSpecs whose mode bits are zero, which
                    // means UNSPECIFIED, so the layout takes the size it asks for.
                    curView.measure(500, 500); // TODO: A mettre à quelles dimensions ??
                    curView.layout(0, 0, curView.getMeasuredWidth(), curView.getMeasuredHeight());
                    curView.forceLayout();
                    curView.setDrawingCacheEnabled(true);
                    curView.buildDrawingCache(true);
                    curView.requestLayout();

                    try {
                        // A new bubble bitmap is rendered on every frame for every visible point;
                        // on OutOfMemoryError that bubble is skipped and logged.
                        Bitmap viewBitmap = Bitmap.createBitmap(curView.getMeasuredWidth(), curView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        Canvas cView = new Canvas(viewBitmap);
                        curView.draw(cView);

                        // The bubble is centred horizontally on the point and sits either ending
                        // at it or starting at it.
                        if (isUp)
                            canvas.drawBitmap(viewBitmap, x - (viewBitmap.getWidth() / 2), y - viewBitmap.getHeight(), null);
                        else
                            canvas.drawBitmap(viewBitmap, x - (viewBitmap.getWidth() / 2), y, null);
                    } catch (OutOfMemoryError e) {
                        GoomeoApp.logException("OOM image");
                    }
                }

            }

            // The phase advances only once per frame, however many points were drawn.
            if (delay) {
                ++mPosAnim;
            }

            // anim is false as soon as one point is drawn. With no visible point, the loop stops
            // until something else invalidates the view.
            if (!anim && refresh) {
                postInvalidate();
            }

        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The quotient is recomputed with the new size, so the zoom math in onDraw matches the
        // current view dimensions.
        mAspectQuotient.updateAspectQuotient(right - left, bottom - top, mBitmap.getWidth(), mBitmap.getHeight());
        mAspectQuotient.notifyObservers();
    }

    /**
     * Any change in an observed object, such as pan or zoom in the ZoomState, leads to a redraw.
     */
    @Override
    public void update(final Observable observable, final Object data) {


        invalidate();
    }

    /**
     * Recomputes the aspect quotient for the current size and bitmap, then redraws, as setImage
     * does without replacing the bitmap.
     */
    public void asyncAddView() {


        mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(), mBitmap.getHeight());
        mAspectQuotient.notifyObservers();
        invalidate();


    }

    /**
     * mScale is the divisor applied to every point coordinate; refresh is turned back on so the
     * blink loop restarts.
     */
    public void setGeoloc(final ArrayList<Geoloc> coords, int scale) {

        mScale = scale;
        refresh = true;
        mDots = new ArrayList<Bitmap>();

        // Loaded from the application context's resources; both drawables must be BitmapDrawables
        // for the casts to succeed.
        BitmapDrawable d1 = (BitmapDrawable) GoomeoApp.getContext().getResources().getDrawable(R.drawable.ic_sprite_dot_location_normal);
        BitmapDrawable d2 = (BitmapDrawable) GoomeoApp.getContext().getResources().getDrawable(R.drawable.ic_sprite_dot_location_highlight);

        mDots.add(d1.getBitmap());
        mDots.add(d2.getBitmap());

        mGeoloc = coords;

        invalidate();
    }

    /**
     * For each infosBule entry, a bubble layout is inflated with that text, measured and laid out,
     * then stored with a blank bitmap of its measured size under the same key. Nothing is
     * invalidated here.
     */
    public void setMultipleGeolocs(final SparseArray<ArrayList<Geoloc>> coords, final HashMap<Integer, String> infosBule, int scale) {

        mScale = scale;
        refresh = true;
        mViewBitmapArray = new SparseArray<Bitmap>();

        mViewArray = new SparseArray<LinearLayout>();

        Iterator itr = infosBule.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<Integer, String> ligne = (Map.Entry<Integer, String>) itr.next();
            LinearLayout mView = (LinearLayout) mInf.inflate(R.layout.module_map_buble, null);
            TextView texteInfo = (TextView) mView.findViewById(R.id.infosBuble);
            texteInfo.setText(ligne.getValue());
            mView.measure(500, 500); // TODO: A mettre à quelles dimensions ??
            mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
            mView.forceLayout();
            mView.setDrawingCacheEnabled(true);
            mView.buildDrawingCache(true);
            mView.requestLayout();
            mViewArray.put(ligne.getKey(), mView);

            // Created blank; the view is not drawn into it in this method.
            Bitmap bp = Bitmap.createBitmap(mView.getMeasuredWidth(), mView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            mViewBitmapArray.put(ligne.getKey(), bp);
        }

        mDots = new ArrayList<Bitmap>();

        BitmapDrawable d1 = (BitmapDrawable) GoomeoApp.getContext().getResources().getDrawable(R.drawable.ic_sprite_dot_location_normal);
        BitmapDrawable d2 = (BitmapDrawable) GoomeoApp.getContext().getResources().getDrawable(R.drawable.ic_sprite_dot_location_highlight);

        mDots.add(d1.getBitmap());
        mDots.add(d2.getBitmap());

        refresh = true;

    }

    /**
     * The next onDraw no longer posts an invalidate; setGeoloc and setMultipleGeolocs turn
     * refreshing back on.
     */
    public void stopRefresh() {
        refresh = false;
    }


    /**
     * Leaves the dot sprites alone: they are shared resource bitmaps that onDraw may still draw
     * while geolocs are set.
     */
    public void recycleBulles() {
        // Recycling frees the bitmap's pixel memory; the bitmap must not be drawn after this.
        if (mViewBitmap != null)
            mViewBitmap.recycle();

        if (mViewBitmapArray != null) {
            for (int i = 0; i < mViewBitmapArray.size(); i++) {
                mViewBitmapArray.valueAt(i).recycle();
            }

            // Clearing and nulling the array means a later call skips the loop and never touches
            // an already recycled bitmap.
            mViewBitmapArray.clear();
            mViewBitmapArray = null;
        }

        // Both calls are only requests to the VM to collect and finalize, so released bitmap
        // memory may be reclaimed sooner.
        System.gc();
        System.runFinalization();
    }
}
