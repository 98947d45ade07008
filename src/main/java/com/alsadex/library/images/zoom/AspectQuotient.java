package com.alsadex.library.images.zoom;

import java.util.Observable;

/**
 * Rapport entre le format de l'image et celui de la vue : (largeur/hauteur de l'image) divisé par
 * (largeur/hauteur de la vue). Les observateurs ne sont prévenus que par notifyObservers.
 */
public class AspectQuotient extends Observable {

    private float mAspectQuotient;

    public float get() {
        return mAspectQuotient;
    }

    public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
        // Example: a 200x100 image in a 100x100 view gives 2 / 1 = 2. A value above 1 means the
        // image is wider than the view.
        final float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);

        if (aspectQuotient != mAspectQuotient) {
            mAspectQuotient = aspectQuotient;
            // This only marks the change. Observers hear of it only when the caller calls
            // notifyObservers.
            setChanged();
        }
    }
}
