/*
 * Only the style enum lives here; ImagePicker defaults to RECTANGLE.
 */
package com.fenlalix.boluoyouji.ui.imagepicker.view;

/** The crop frame's shapes (ImagePicker.setStyle). */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
