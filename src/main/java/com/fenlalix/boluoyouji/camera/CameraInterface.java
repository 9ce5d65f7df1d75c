package com.fenlalix.boluoyouji.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机操作单例：打开/关闭摄像头、预览、拍照与保存
 */
public class CameraInterface {

    public interface CamOpenOverCallback {
        void cameraHasOpened();
    }

    private static CameraInterface mCameraInterface;

    private Camera mCamera;
    private int mCameraId = -1;
    private boolean isPreviewing = false;
    /** 预览尺寸已设好，但TextureView的SurfaceTexture还没准备好 */
    private boolean isPreviewPending = false;
    private CamOpenOverCallback mCallback;
    /** 最近一次拍照的JPEG数据 */
    private byte[] mPhotoData;

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    public synchronized void doOpenCamera(CamOpenOverCallback callback, int cameraId) {
        mCallback = callback;
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LogUtil.e("打开摄像头失败 " + e);
            mCamera = null;
            return;
        }
        mCameraId = cameraId;
        mPhotoData = null;
        if (callback != null) {
            callback.cameraHasOpened();
        }
    }

    /**
     * 设置参数并开始预览
     *
     * @return 预览的高宽比（竖屏时 长边/短边），失败返回 -1
     */
    public synchronized float doStartPreview(SurfaceTexture surface, Context context) {
        if (mCamera == null) {
            return -1f;
        }
        if (isPreviewing) {
            mCamera.stopPreview();
            isPreviewing = false;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        Camera.Size previewSize = largestSize(params.getSupportedPreviewSizes(), 1920, 0);
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
            Camera.Size pictureSize = largestSize(params.getSupportedPictureSizes(), Integer.MAX_VALUE,
                    (float) previewSize.width / previewSize.height);
            if (pictureSize != null) {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        int orientation = orientation(context);
        params.setRotation(orientation);
        try {
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            LogUtil.e("相机参数设置失败 " + e);
        }
        mCamera.setDisplayOrientation(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - orientation) % 360 : orientation);
        if (surface != null) {
            startPreview(surface);
        } else {
            isPreviewPending = true;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        if (size == null || size.height == 0) {
            return -1f;
        }
        return (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }

    /**
     * CameraTextureView 的 SurfaceTexture 准备好时调用，补上等待中的预览
     */
    synchronized void onSurfaceAvailable(SurfaceTexture surface) {
        if (mCamera != null && isPreviewPending) {
            startPreview(surface);
        }
    }

    private void startPreview(SurfaceTexture surface) {
        try {
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
            isPreviewing = true;
            isPreviewPending = false;
        } catch (IOException e) {
            LogUtil.e("相机预览失败 " + e);
        }
    }

    public synchronized void doStopCamera() {
        if (mCamera != null) {
            if (isPreviewing) {
                mCamera.stopPreview();
            }
            mCamera.release();
            mCamera = null;
        }
        isPreviewing = false;
        isPreviewPending = false;
    }

    /**
     * 拍照，拍好后 CameraActivity 切到预览样片状态
     */
    public synchronized void doTakePicture() {
        if (mCamera == null || !isPreviewing) {
            return;
        }
        isPreviewing = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mPhotoData = data;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (mCallback instanceof CameraActivity) {
                    ((CameraActivity) mCallback).setPhotoPreview(bitmap);
                }
            }
        });
    }

    /**
     * 重拍：丢掉样片，恢复预览
     */
    public synchronized void cameraResume() {
        mPhotoData = null;
        if (mCamera != null && !isPreviewing) {
            mCamera.startPreview();
            isPreviewing = true;
        }
    }

    public int getCameraID() {
        return mCameraId;
    }

    /**
     * 把样片写入媒体目录
     *
     * @return 照片路径，没有样片或写入失败时为 null
     */
    public synchronized String photoSave() {
        if (mPhotoData == null) {
            return null;
        }
        File file = MediaFile.getOutputMediaFile(MediaFile.generateFileName(MediaFile.FileType_Image),
                MediaFile.FileType_Image);
        if (file == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(mPhotoData);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("照片保存失败 " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 宽不超过 maxWidth 的最大尺寸；ratio 大于0时只取同比例的
     */
    private Camera.Size largestSize(List<Camera.Size> sizes, int maxWidth, float ratio) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            if (s.width > maxWidth || (ratio > 0 && Math.abs((float) s.width / s.height - ratio) > 0.05f)) {
                continue;
            }
            if (best == null || s.width * s.height > best.width * best.height) {
                best = s;
            }
        }
        return best;
    }

    /**
     * 按屏幕方向与摄像头安装角度算出画面要转的角度
     */
    private int orientation(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
