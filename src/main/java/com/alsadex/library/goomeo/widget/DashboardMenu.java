/*
 * A RelativeLayout that adds no behaviour, passing the context and XML attributes straight to its
 * parent.
 */
package com.alsadex.library.goomeo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DashboardMenu extends RelativeLayout {

    public DashboardMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
