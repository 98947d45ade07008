package com.alsadex.library.goomeo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.RadioButton;

/**
 * Bouton d'onglet : un RadioButton dont le fond est un RadioStateDrawable allumé quand il est
 * coché.
 */
public class TabBarButton extends RadioButton {

	public TabBarButton(Context context) {
		super(context);
	}

	/**
	 * Fixe le libellé, l'icône et les teintes éteinte / allumée de l'onglet
	 */
	public void setState(String label, int icon, int offShade, int onShade) {
		StateListDrawable states = new StateListDrawable();
		// The checked entry comes first because StateListDrawable uses the first match, so the
		// empty state set must come last.
		states.addState(new int[] { android.R.attr.state_checked }, new RadioStateDrawable(getContext(), icon, label, onShade));
		states.addState(new int[] {}, new RadioStateDrawable(getContext(), icon, label, offShade));
		setBackgroundDrawable(states);
		// An empty drawable hides the radio circle.
		setButtonDrawable(new StateListDrawable());
		// le libellé est dessiné par le fond ; le texte reste pour l'accessibilité
		setText(label);
		setTextColor(Color.TRANSPARENT);
	}
}
