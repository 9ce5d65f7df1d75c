/*
 * Holds one static helper that resets a drawable's state set to empty; a null drawable is ignored.
 */
package com.fenlalix.boluoyouji.ui.shelf;

import android.graphics.drawable.Drawable;

/** Drawable helpers for the shelf grid. */
public class DrawableUtils {

    /** Clears the pressed/focused state, so a dragged tile is drawn plain. */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            // An empty state array matches no pressed or focused selector, so a state-list
            // drawable falls back to its default item.
            drawable.setState(new int[0]);
        }
    }
}
