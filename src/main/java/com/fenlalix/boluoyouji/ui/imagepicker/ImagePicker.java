/*
 * Holds process-wide picker settings in a lazily created singleton, so a caller configures it
 * before starting ImageGridActivity, which reads the select limit and image loader when it builds
 * its grid.
 */
package com.fenlalix.boluoyouji.ui.imagepicker;

import com.fenlalix.boluoyouji.ui.imagepicker.loader.ImageLoader;
import com.fenlalix.boluoyouji.ui.imagepicker.view.CropImageView;

/**
 * The picker's settings, shared by every screen that opens ImageGridActivity. The grid hands back
 * the picked images with RESULT_CODE_ITEMS under EXTRA_RESULT_ITEMS. Cropping only applies to a
 * single pick, so the crop settings are kept but unused while selectLimit is above one.
 */
public class ImagePicker {
    /**
     * Returned as the result code itself instead of RESULT_OK, so the receiving onActivityResult
     * must compare the code against this value.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static ImagePicker mInstance;
    /**
     * When this is null, the grid shows a placeholder instead of thumbnails.
     */
    private ImageLoader imageLoader;
    private boolean showCamera;
    private boolean crop;
    private boolean saveRectangle;
    /**
     * The upper bound on picked images; ImageGridActivity copies it in onCreate, so a change only
     * affects grids opened afterwards.
     */
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;

    /**
     * Synchronized so two threads cannot each create an instance; the settings then live as long
     * as the process.
     */
    public static synchronized ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
