/*
 * Action-bar action that, after the base StyledAction handling, opens the stored URL with an
 * ACTION_VIEW intent, letting the system choose the app that handles it.
 */
package com.alsadex.library.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alsadex.library.goomeo.widget.ActionBar;

public class BrowserAction extends ActionBar.StyledAction {

    private String mUrl;
    private Context mContext;

    public BrowserAction(int drawableId, com.alsadex.models.Module design, String url, Context c) {
        super(drawableId, design);
        mUrl = url;
        mContext = c;
    }

    @Override
    public void performAction(View view) {
        super.performAction(view);

        Uri myBlogUri = Uri.parse(mUrl);
        Intent returnIt = new Intent(Intent.ACTION_VIEW, myBlogUri);
        // NEW_TASK lets startActivity run from a Context that is not an Activity.
        returnIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(returnIt);
    }

}
