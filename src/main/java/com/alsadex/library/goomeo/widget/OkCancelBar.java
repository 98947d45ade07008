/*
 * Horizontal bar that inflates two buttons into itself. When the layout sets okLabel or
 * cancelLabel, it replaces the buttons' text. Getters expose the buttons so that callers can
 * attach listeners.
 */
package com.alsadex.library.goomeo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alsadex.orthotec.R;

/**
 * Barre de deux boutons côte à côte (valider, annuler) dont les libellés viennent des attributs
 * okLabel et cancelLabel du layout.
 */
public class OkCancelBar extends LinearLayout {

	private Button mOk;
	private Button mCancel;

	public OkCancelBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// attachToRoot true adds the inflated children to this bar, which is why findViewById
		// below finds them.
		LayoutInflater.from(context).inflate(R.layout.ok_cancel_bar, this, true);
		mOk = (Button) findViewById(R.id.okcancelbar_ok);
		mCancel = (Button) findViewById(R.id.okcancelbar_cancel);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OkCancelBar);
		String text = array.getString(R.styleable.OkCancelBar_okLabel);
		// A missing attribute yields null, which keeps the text from the inflated layout.
		if (text != null) {
			mOk.setText(text);
		}
		text = array.getString(R.styleable.OkCancelBar_cancelLabel);
		if (text != null) {
			mCancel.setText(text);
		}
		// Recycled after both reads; the TypedArray must not be used after this.
		array.recycle();
	}

	public Button getOkButton() {
		return mOk;
	}

	public Button getCancelButton() {
		return mCancel;
	}
}
