/*
 * A custom title bar view that inflates its own layout and fills it with a title, an optional home
 * button or logo, and a row of image buttons built from Action objects. Each button stores its
 * Action as its tag and sends clicks through onClick, which calls that Action's performAction.
 * Designed actions also carry a Module or Menu whose header colours or gradients style the button
 * and the action strip, and they may load their icon from a URL on a background task.
 * setActionBarLayout replaces every cached view reference, so the other setters should be called
 * after it.
 */
package com.alsadex.library.goomeo.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.Menu;
import com.alsadex.models.Module;
import com.alsadex.orthotec.R;

import java.util.LinkedList;

/**
 * A librairie of action bar components
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Add lister to extend the action available in this library
     */
    public static interface Action {
        /**
         * Resource id of the icon shown on the button; inflateAction(DesignedAction) treats 0 or
         * less as no resource.
         */
        public int getDrawable();
        /**
         * Called from onClick with the clicked button when that button's tag is this action.
         */
        public void performAction(View view);

    }

    /**
     * Action whose button is styled from a design object and may fetch its icon from a URL;
     * addAction(DesignedAction) records the button's index through setPosition.
     */
    public static interface DesignedAction extends Action {
        /**
         * Only a Module or Menu result changes the button's background; any other object leaves it
         * unstyled.
         */
        public Object getDesign();
        /**
         * A non-null URL starts a LoadIcon task that replaces the resource icon once the bitmap
         * arrives.
         */
        public String getDrawableUrl();
        public void setPosition(int position);
    }

    /**
     * A list that addActions walks in order; every element is added as a plain Action, so designed
     * actions added this way get no styling, icon URL or position.
     */
    public static class ActionList extends LinkedList<Action> {
        private static final long serialVersionUID = -7016489440080271087L;
    }

    /**
     * Keeps a fixed icon id and leaves performAction to subclasses.
     */
    public static abstract class AbstractAction implements Action {
        private final int mDrawable;

        public AbstractAction(int drawable) {
            mDrawable = drawable;
        }

        public int getDrawable() {
            return mDrawable;
        }
    }

    /**
     * Starts a stored Intent when its button is tapped.
     */
    public static class IntentAction extends AbstractAction {

        private Context mContext;
        private Intent mIntent;

        public IntentAction(Context context, Intent intent, int drawable) {
            super(drawable);
            mContext = context;
            mIntent = intent;
        }

        public void performAction(View view) {
            // If no activity can handle the intent, a short toast with the
            // actionbar_activity_not_found text is shown instead of letting the exception escape.
            try {
                mContext.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, mContext.getText(R.string.actionbar_activity_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Designed action styled by a Module; its icon id can be changed later, and refreshAction can
     * rebuild its button to show the change.
     */
    public static abstract class StyledAction implements DesignedAction {
        private final Module mDesign;
        private int mDrawable;
        private int mPosition; 

        public StyledAction(int drawable, Module design) {
            mDesign = design;
            mDrawable = drawable;
        }

        public void setDrawable(int dwb) {
            mDrawable = dwb;
        }
        
        public int getDrawable() {
            return mDrawable;
        }

        public Module getDesign() {
            return mDesign;
        }

        /**
         * Clicks do nothing unless a subclass overrides this.
         */
        public void performAction(View view) {}

		public int getPosition() {
			return mPosition;
		}

		public void setPosition(int pos) {
			mPosition = pos;
		}

		/**
		 * Always null here, so no remote icon is loaded unless a subclass overrides it.
		 */
		public String getDrawableUrl() {
			return null;
		}
    }

    /**
     * Same as StyledAction but styled by a Menu; refreshAction accepts only StyledAction, so
     * buttons of this type can't be rebuilt through it.
     */
    public static abstract class MenuStyledAction implements DesignedAction {
        private final Menu mDesign;
        private int mDrawable;
        private int mPosition; 

        public MenuStyledAction(int drawable, Menu design) {
            mDesign = design;
            mDrawable = drawable;
        }

        public void setDrawable(int dwb) {
            mDrawable = dwb;
        }
        
        public int getDrawable() {
            return mDrawable;
        }

        public Menu getDesign() {
            return mDesign;
        }

        public void performAction(View view) {}

		public int getPosition() {
			return mPosition;
		}

		public void setPosition(int pos) {
			mPosition = pos;
		}

		public String getDrawableUrl() {
			return null;
		}
    }
    
    private RelativeLayout mBarView;
    private TextView mTitleView;
    private ImageView mLogoView;
    private LinearLayout mActionsView;
    private RelativeLayout mHomeLayout;
    private ImageButton mHomeBtn;
    private RelativeLayout mButtonBack;
    private LayoutInflater mInflater;

    /**
     * Inflates the bar layout into this view, caches its child views by id and applies the first
     * styled attribute as the title when it is set.
     */
    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout_ attributes are ignored and addView gives
        // it default params.
        mBarView = (RelativeLayout) mInflater.inflate(R.layout.actionbar, null);
        addView(mBarView);

        final ImageView logo = (ImageView) mBarView.findViewById(R.id.actionbar_home_logo);
        mLogoView = logo;
        final RelativeLayout homeLayout = (RelativeLayout) mBarView.findViewById(R.id.actionbar_home_bg);
        mHomeLayout = homeLayout;
        final ImageButton homeBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_home_btn);
        mHomeBtn = homeBtn;
        final TextView title = (TextView) mBarView.findViewById(R.id.actionbar_title);
        mTitleView = title;
        final LinearLayout actions = (LinearLayout)
                mBarView.findViewById(R.id.actionbar_actions);
        mActionsView = actions;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);

        // title attribute
        CharSequence t = a.getString(0);
        if (t != null) {
            setTitle(t);
        }

        // Must follow every read from the TypedArray, since a recycled array can't be read again.
        a.recycle();
    }

    /**
     * Shows the home button and makes onClick run this action on tap; setHomeLogo hides the same
     * area again, so the later of the two calls wins.
     */
    public void setHomeAction(Action action) {
        mHomeBtn.setOnClickListener(this);
        mHomeBtn.setTag(action);
        mHomeBtn.setImageResource(action.getDrawable());
        mHomeLayout.setVisibility(View.VISIBLE);
    }

    public ImageButton getHomeButton() {
        return mHomeBtn;
    }
    
    public void setHomeSeparator(Drawable color) {
        mHomeLayout.setBackgroundDrawable(color);
    }
 
    
    /**
     * Shows the logo and hides the home button area, the opposite of setHomeAction.
     */
    public void setHomeLogo(int resId) {
        mLogoView.setImageResource(resId);
        mLogoView.setVisibility(View.VISIBLE);
        mHomeLayout.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resid) {
        mTitleView.setText(resid);
    }

    public TextView getTitleView() {
    	return mTitleView;
    }

    public void setTextColor(int color){
    	mTitleView.setTextColor(color);
    }
    
    public void setAlignTextView(int gravity){
    	mTitleView.setGravity(gravity);
    }
    
    public RelativeLayout getButtonBack(){
    	return mButtonBack;
    }
    
    public void setBackgroundTitleImage(Drawable img,int width, int height){
    	this.mTitleView.setBackgroundDrawable(img);
    }
    
    public void setOnTitleClickListener(OnClickListener listener){
        this.mTitleView.setOnClickListener(listener);
    }

    /**
     * Shared click handler for the home button and every action button; views whose tag isn't an
     * Action are ignored.
     */
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Action) {
            Action action = (Action) tag;
            action.performAction(view);
        }
    }

    /**
     * Each element is added as a plain Action by its static type, so DesignedAction styling, icon
     * URLs and setPosition are skipped.
     */
    public void addActions(ActionList actionList) {
        final int count = actionList.size();
        for (int i = 0; i < count; i++) {
            addAction(actionList.get(i));
        }
    }

    /**
     * Appends at the end: the current child count is the next free index.
     */
    public void addAction(Action action) {
        final int index = mActionsView.getChildCount();
        addAction(action, index);
    }
    
    /**
     * Returns the index the button was placed at, e.g. 2 when two buttons already exist, and the
     * same value is stored through setPosition.
     */
    public int addAction(DesignedAction action) {
        final int index = mActionsView.getChildCount();
        addAction(action, index);
        return index;
    }
    
    /**
     * Inserting before existing buttons shifts them right, but the positions already stored in
     * their actions are not updated.
     */
    public void addAction(DesignedAction action, int index) {
        action.setPosition(index);
        mActionsView.addView(inflateAction(action), index);
    }
    
    public void addAction(Action action, int index) {
        mActionsView.addView(inflateAction(action), index);
    }
    
    /**
     * Replaces the button at index with one rebuilt from the action, e.g. after setDrawable; the
     * action's stored position is left as it was.
     */
    public void refreshAction(StyledAction action, int index) {
        mActionsView.removeViewAt(index);
    	mActionsView.addView(inflateAction(action), index);
    	mActionsView.invalidate();
    }

    /**
     * Casts the child at index, so the item layout's root must be a RelativeLayout or a
     * ClassCastException follows; an index past the end gives null.
     */
    public RelativeLayout getAction(int index){
    	return (RelativeLayout)mActionsView.getChildAt(index);
    }
    
    /**
     * Swaps in a new bar layout and re-reads every child view by id from it; the title, home
     * action and action buttons set earlier stay on the removed views, so set them again after
     * this call.
     */
    public void setActionBarLayout(int layout) {
    	removeView(mBarView);
    	
    	mBarView = (RelativeLayout) mInflater.inflate(layout, null);
        addView(mBarView);

        mLogoView = (ImageView) mBarView.findViewById(R.id.actionbar_home_logo);
        mHomeLayout = (RelativeLayout) mBarView.findViewById(R.id.actionbar_home_bg);
        mHomeBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_home_btn);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
        mActionsView = (LinearLayout)
                mBarView.findViewById(R.id.actionbar_actions);
    }
    
    private View inflateAction(Action action) {
        // Inflated with mActionsView as parent but not attached, so the item's layout params suit
        // the LinearLayout before addView.
        final View actionView = mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
        final ImageButton labelView = (ImageButton) actionView.findViewById(R.id.actionbar_item);
        labelView.setImageResource(action.getDrawable());
        labelView.setTag(action);
        labelView.setOnClickListener(this);

        return actionView;
    }

    /**
     * Builds the same item as inflateAction(Action) but stretches the image, loads a remote icon
     * when present and styles the background from a Module or Menu design.
     */
    private View inflateAction(DesignedAction action) {
        final View actionView = mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
        final ImageButton labelView = (ImageButton) actionView.findViewById(R.id.actionbar_item);
        labelView.setScaleType(ImageView.ScaleType.FIT_XY);

        // An id of 0 or less means no resource icon, leaving the image empty until any URL load
        // finishes.
        if (action.getDrawable()>0) {
        	labelView.setImageResource(action.getDrawable());
        }
        if (action.getDrawableUrl() != null) {
        	new LoadIcon().execute(labelView, action.getDrawableUrl());
        }

        Object design = action.getDesign();
        if (design instanceof Module) {
            Drawable style1, style2;
            // A gradient runs top to bottom in the given colours for the normal state and in the
            // inverted colours when pressed; without one, flat header colours are used instead.
            if (((Module) design).hasHeadGradient()) {

                style1 = new GradientDrawable(Orientation.TOP_BOTTOM, ((Module) design).getHeadGradient());
                style2 = new GradientDrawable(Orientation.TOP_BOTTOM, ((Module) design).getInvertHeadGradient());
            } else {
                // The code puts '#' before the colour string, so it must be hex digits such as
                // "336699"; Color.parseColor throws IllegalArgumentException otherwise.
                style1 = new ColorDrawable(Color.parseColor("#"+((Module) design).getHeadBgColor()));
                style2 = new ColorDrawable(((Module) design).getPressedHeadUniColor());
            }
        	// States are matched in the order added, so the empty catch-all set must come last or
        	// it would hide the selected and pressed looks.
        	StateListDrawable sld  = new StateListDrawable();
        	sld.addState(new int[] {android.R.attr.state_selected}, style2);
        	sld.addState(new int[] {android.R.attr.state_pressed}, style2);
        	sld.addState(new int[] {}, style1);
        	
        	// The whole action strip takes the normal look, so with several styled buttons the
        	// last one inflated decides it.
        	mActionsView.setBackgroundDrawable(style1);
        	labelView.setBackgroundDrawable(sld);
        }
        
        if (design instanceof Menu) {
        	Drawable style1, style2;
            if (((Menu) design).hasHeadGradient()) {
            	
                style1 = new GradientDrawable(Orientation.TOP_BOTTOM, ((Menu) design).getHeadGradient());
                style2 = new GradientDrawable(Orientation.TOP_BOTTOM, ((Menu) design).getInvertHeadGradient());
            } else {
                style1 = new ColorDrawable(Color.parseColor("#"+((Menu) design).getHeadBgColor()));
                style2 = new ColorDrawable(((Menu) design).getPressedHeadUniColor());
            }
        	StateListDrawable sld  = new StateListDrawable();
        	sld.addState(new int[] {android.R.attr.state_selected}, style2);
        	sld.addState(new int[] {android.R.attr.state_pressed}, style2);
        	sld.addState(new int[] {}, style1);
        	
        	mActionsView.setBackgroundDrawable(style1);
        	labelView.setBackgroundDrawable(sld);
        }
        // The tag lets onClick find this action when the button is tapped.
        labelView.setTag(action);
        labelView.setOnClickListener(this);

        return actionView;
    }
    
    /**
     * Param 0 must be the ImageButton and param 1 the icon URL. Returns null when there is no
     * icon URL. onPostExecute runs on the UI thread.
     */
    private class LoadIcon extends AsyncTask<Object, Object, Bitmap> {
    	/**
    	 * Set in doInBackground and read in onPostExecute, which runs after it.
    	 */
    	private ImageButton imageView;
    	
		@Override
		protected Bitmap doInBackground(Object... params) {
			
			this.imageView = (ImageButton)params[0];
			final String url = (String)params[1];
			if (url != null) {
				// A new cache is built for each task, named by the current event id from
				// GoomeoApp.
				final ImageCache imageCache = new ImageCache(String.valueOf(GoomeoApp.getEventId()));

				return  imageCache.getImage(url);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Whatever bitmap the cache returned replaces the resource icon set earlier.
			this.imageView.setImageBitmap(result);
		}
    }
}
