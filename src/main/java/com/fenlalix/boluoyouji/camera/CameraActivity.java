/*
 * Activity that shows a camera preview on a CameraTextureView, takes a photo, and hands the saved
 * file path to AcTravelNote2 through TravelsApplication's camera flag and file fields. All camera
 * work goes through the CameraInterface singleton. The camera is opened on a background thread,
 * and its open callback, cameraHasOpened, starts the preview and sends message 1 to CameraHandler
 * so that the view is resized on the main thread. onPause stops the camera and sets recoverCamera
 * to 3, which onResume checks before it reopens the rear camera. The buttons switch between a
 * shooting state, where the shutter is visible, and a review state, where the retake and use
 * buttons are visible.
 */
package com.fenlalix.boluoyouji.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.camera.CameraInterface.CamOpenOverCallback;
import com.fenlalix.boluoyouji.ui.start.AcTravelNote2;

public class CameraActivity extends Activity  implements CamOpenOverCallback,TextureView.SurfaceTextureListener {

    private ImageView cameraCancel = null;// 取消照相
    private ImageView cameraSwitch = null;// 切换摄像头
    private ImageView cameraShutter = null;// 拍照按钮
    private ImageView cameraPerview = null;// 样片预览
    private ImageView cameraSelfPhoto = null;// 美颜按钮

    private RelativeLayout footer = null;// 区下的底部

    private CameraTextureView cameraView = null;// 摄影区

    private TextView cameraReset = null;// 重拍
    private TextView cameraUse = null;// 使用

    private Context context = null;

    /**
     * Stays -1 until doStartPreview returns the preview's height-to-width ratio, which
     * ajustCameraView then uses.
     */
    private float previewRate = -1f;

    private Bitmap bitmap = null;
    /**
     * Starts at -1, and onPause sets it to 3 to mark that the camera was stopped and must be
     * reopened.
     */
    private int recoverCamera = -1;
    private boolean isFirst = false;
    private Dialog loadingDialog = null;

    /**
     * Passed to doOpenCamera to choose the rear camera (0) or the front camera (1).
     */
    public static final int CAMERA_REAR = 0;
    public static final int CAMERA_FRONT = 1;

    private Thread openThread;
    private CameraHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        initData();
        initView();

        // Opening off the main thread lets onCreate return at once; cameraHasOpened is the
        // callback that follows.
        openThread = new Thread() {
            public void run() {
                CameraInterface.getInstance().doOpenCamera(CameraActivity.this, CAMERA_REAR);
            }

        };
        openThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 从暂停中恢复时重新打开摄像头
        if (recoverCamera == 3) {

            Thread openThread = new Thread() {
                public void run() {
                    CameraInterface.getInstance().doOpenCamera(CameraActivity.this, CAMERA_REAR);
                }
            };
            openThread.start();

            // The UI is put back in the shooting state to match the freshly opened preview.
            cameraShutter.setVisibility(View.VISIBLE);
            cameraReset.setVisibility(View.INVISIBLE);
            cameraUse.setVisibility(View.INVISIBLE);
            cameraUse.setClickable(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraInterface.getInstance().doStopCamera();
        recoverCamera = 3;
    }

    private void initData() {
        context = this;
        handler = new CameraHandler();
    }

    private void initView() {

        cameraCancel = (ImageView)findViewById(R.id.camera_cancel);
        cameraSwitch = (ImageView)findViewById(R.id.camera_switch);
        cameraShutter = (ImageView)findViewById(R.id.camera_shutter);

        cameraReset = (TextView)findViewById(R.id.camera_reset);
        cameraUse = (TextView)findViewById(R.id.camera_use);

        cameraView = (CameraTextureView)findViewById(R.id.camera_view);

        footer = (RelativeLayout)findViewById(R.id.camera_footer);

        cameraSwitch.setClickable(true);
        cameraUse.setClickable(true);

        cameraShutter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                v.setClickable(false);

                // The shutter blocks clicks while doTakePicture is called and then allows them
                // again.
                CameraInterface.getInstance().doTakePicture();

                int height = cameraView.getLayoutParams().height;
                int width = cameraView.getLayoutParams().width;

                // Switching cameras stays blocked while a shot is under review; the retake button
                // allows it again.
                cameraSwitch.setClickable(false);
                v.setClickable(true);

            }
        });

        cameraReset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraShutter.setVisibility(View.VISIBLE);
                cameraReset.setVisibility(View.INVISIBLE);
                cameraUse.setVisibility(View.INVISIBLE);
                cameraUse.setClickable(true);
                cameraSwitch.setClickable(true);
                // Resumes the preview through CameraInterface after the UI returns to the shooting
                // state.
                CameraInterface.getInstance().cameraResume();

            }
        });

        cameraSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current camera is stopped first, and the camera opposite to getCameraID is
                // then opened, here on the main thread rather than a background thread.
                CameraInterface.getInstance().doStopCamera();
                if (CameraInterface.getInstance().getCameraID() == Camera.CameraInfo.CAMERA_FACING_BACK) {

                    CameraInterface.getInstance().doOpenCamera(CameraActivity.this,
                            CAMERA_FRONT);
                    // The front camera gets a half-transparent white footer (alpha 128), and the
                    // rear camera gets the actionbar_color_2 resource.
                    footer.setBackgroundColor(Color.argb(128, 255, 255, 255));
                    cameraShutter.setVisibility(View.VISIBLE);
                    cameraReset.setVisibility(View.INVISIBLE);
                    cameraUse.setVisibility(View.INVISIBLE);
                    cameraUse.setClickable(true);
                } else {
                    CameraInterface.getInstance().doOpenCamera(CameraActivity.this,
                            CAMERA_REAR);
                    footer.setBackgroundResource(R.color.actionbar_color_2);
                    cameraShutter.setVisibility(View.VISIBLE);
                    cameraReset.setVisibility(View.INVISIBLE);
                    cameraUse.setVisibility(View.INVISIBLE);
                    cameraUse.setClickable(true);
                }

            }
        });

        cameraUse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // photoSave returns the file path. It is stored with cameraFlag=true in
                // TravelsApplication for AcTravelNote2 to read, and finish() takes the camera
                // screen off the back stack.
                String photoFile = CameraInterface.getInstance().photoSave();
                Intent intent = new Intent();

                TravelsApplication.getInstance().setCameraFlag(true);
                TravelsApplication.getInstance().setCameraFile(photoFile);

                intent.setClass(CameraActivity.this, AcTravelNote2.class);
                startActivity(intent);
                finish();

            }
        });

        cameraCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel stops the camera and goes back without setting the camera flag or file.
                CameraInterface.getInstance().doStopCamera();
                Intent intent = new Intent(CameraActivity.this, AcTravelNote2.class);
                startActivity(intent);
                finish();

            }
        });

    }

    public void setPhotoPreview(Bitmap b) {

        // Switches to the review state: the shutter is hidden and the retake and use buttons are
        // shown.
        cameraShutter.setVisibility(View.INVISIBLE);
        cameraReset.setVisibility(View.VISIBLE);
        cameraUse.setVisibility(View.VISIBLE);
    }

    public void ajustCameraView() {

        ViewGroup.LayoutParams params = cameraView.getLayoutParams();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        // The height follows from the display width and the preview ratio. For example, a width of
        // 720 and a previewRate of 1.5 give a height of 1080, with any fraction cut off by the int
        // cast.
        int h = (int) (w * previewRate);
        params.width = w;
        params.height = h;
        cameraView.setLayoutParams(params);

    }

    @Override
    public void cameraHasOpened() {
        SurfaceTexture surface = cameraView._getSurfaceTexture();
        // The returned ratio is stored before the message is sent, so ajustCameraView reads the
        // new value.
        previewRate = CameraInterface.getInstance().doStartPreview(surface, context);
        Message msg = new Message();
        msg.what = 1;
        // The handler was created in onCreate on the main thread, so the layout change runs there
        // whatever thread calls this callback.
        handler.sendMessage(msg);

    }

    private class CameraHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is acted on; any other message is ignored.
            switch (msg.what) {
                case 1:
                    ajustCameraView();
                    break;
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ViewGroup.LayoutParams params = cameraView.getLayoutParams();
        getWindowManager().getDefaultDisplay().getWidth();
        params.width = width;
        int h = (int) (width * previewRate);

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    // 实现KeyDown方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down of Back (repeat count 0) leaves, and it does so the same
                // way as the cancel button; held repeats go to the default handling.
                if (event.getRepeatCount() == 0) {
                    CameraInterface.getInstance().doStopCamera();
                    Intent intent = new Intent(CameraActivity.this, AcTravelNote2.class);
                    startActivity(intent);
                    finish();
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;

    }

    private void lesson_1() {

        cameraCancel.setEnabled(false);
        cameraShutter.setEnabled(false);
    }

}
