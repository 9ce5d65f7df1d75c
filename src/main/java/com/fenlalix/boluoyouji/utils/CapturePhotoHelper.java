/*
 * Launches the system camera so that it writes a photo into a file named after the given name plus
 * .jpg, in the app media image folder. The target File is resolved at construction or by
 * setFileName. capture checks that a camera activity exists and that a file was resolved;
 * otherwise it shows a toast. The result arrives in the activity's onActivityResult under
 * CAPTURE_PHOTO_REQUEST_CODE, and the photo is then read through getPhoto or getPicPath.
 */
package com.fenlalix.boluoyouji.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.fenlalix.boluoyouji.R;

import java.io.File;
import java.util.List;

public class CapturePhotoHelper {
    /**
     * Request code passed to startActivityForResult, which onActivityResult must compare against.
     */
    public static final int CAPTURE_PHOTO_REQUEST_CODE = 0x1111;
    private static final String TIMESTAMP_FORMAT = "yyyy_MM_dd_HH_mm_ss";

    private Activity mActivity;
    private File mPhotoFile;

    private String fileName;

    public CapturePhotoHelper(Activity activity, String fileName) {
        mActivity = activity;
        this.fileName = fileName;
        // Null when external storage is not mounted or its folders cannot be created. capture then
        // shows the error toast.
        mPhotoFile = MediaFile.getOutputMediaFile(fileName, MediaFile.FileType_Image);
    }


    public CapturePhotoHelper(String fileName) {
        this.fileName = fileName;
        mPhotoFile = MediaFile.getOutputMediaFile(fileName, MediaFile.FileType_Image);
    }

    public void capture() {
        if (hasCamera()) {
            if (mPhotoFile == null) {
                Toast.makeText(mActivity,R.string.camera_open_error , Toast.LENGTH_SHORT).show();
            }
            else {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set to this file URI, the camera app writes the full-size
                // image to the file instead of returning a thumbnail in the result Intent.
                Uri uri = Uri.fromFile(mPhotoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                mActivity.startActivityForResult(captureIntent, CAPTURE_PHOTO_REQUEST_CODE);
            }
        }
        else {
            Toast.makeText(mActivity, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean hasCamera(){

        PackageManager pm = mActivity.getPackageManager();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Checks that at least one activity can handle the same image-capture intent that capture
        // starts.
        List<ResolveInfo> activities = pm.queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(activities.size()>0){
            return true;
        }else{
            return false;
        }
    }

    public File getPhoto(){
        return mPhotoFile;
    }

    public String getPicName(){
        return fileName;
    }
    public String getPicPath(){
        // Requires a resolved file, because mPhotoFile is null when storage was unavailable.
        return mPhotoFile.getAbsolutePath();
    }
    public void setPhoto(File photo){
        mPhotoFile = photo;
    }

    /**
     * Re-resolves the target file and replaces any file given through setPhoto.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        mPhotoFile = MediaFile.getOutputMediaFile(fileName, MediaFile.FileType_Image);
    }


    /**
     * Callback carrying a picture name and absolute path, matching the values of getPicName and
     * getPicPath.
     */
    public interface PicCaptureListener {
        public void onPicCaptured(String picName,String picPath);
    }
}
