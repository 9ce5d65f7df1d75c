/*
 * Runs a camera screen whose controls switch between a shooting state, where the shutter shows,
 * and a review state, where the reset and use buttons show. A shutter tap disables the shutter,
 * setPhotoPreview switches to review, and the reset button restores the shooting controls. onPause
 * marks the screen as paused by setting recoverCamera, and the next onResume checks that mark to
 * restore the shooting controls and dismiss any loading dialog. The cancel button and a first
 * back-key press both finish the activity, and message 1 on CameraHandler calls ajustCameraView.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.umeng.analytics.MobclickAgent;

/**
 * AcCamera
 */
public class AcCamera extends Activity implements TextureView.SurfaceTextureListener {
	
	/**
	 * Constants telling the rear camera (0) from the front camera (1).
	 */
	public static final int CAMERA_REAR = 0;//后置摄像头标记
    public static final int CAMERA_FRONT = 1;//前置摄像头标记
    
    private ImageView cameraCancel = null;
    private ImageView cameraSwitch = null;
    private ImageView cameraShutter = null;
    private ImageView cameraPerview = null;
    private ImageView cameraSelfPhoto = null;
    private RelativeLayout footer = null;
    private TextView cameraReset = null;
    private TextView cameraUse = null;
    
    private CameraHandler handler;
    private Context context = null;
    
    private Thread openThread;
    
    
    private float previewRate = -1f;//宽高比例
    
    private Bitmap bitmap = null;
    
    /**
     * Stays -1 until the first onPause sets it to 3; onResume compares it with 3, so the resume
     * that follows onCreate does not restore the controls.
     */
    private int recoverCamera = -1;//用于判断camera什么时候调用resume
    
    private boolean isFirst = false;//用于判断是不是第一次加载
    
    /**
     * onResume only dismisses this dialog when it is non-null and showing, so a null value is
     * allowed.
     */
    private Dialog loadingDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout has to be set before initView, because initView looks up its controls by id.
    	setContentView(R.layout.activity_camera);
    	initData();
    	initView();
    	
    	openThread = new Thread(){
    		@Override
    		public void run() {
    		}};
    		
    	openThread.start();
    }
    
    @Override
    protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // A loading dialog still open when the activity was paused is closed on return.
	    if (loadingDialog != null && loadingDialog.isShowing()) {
		    loadingDialog.dismiss();
	    }
	    if (recoverCamera == 3) {
		
		    Thread openThread = new Thread() {
			    @Override
			    public void run() {
			    }
		    };
    		
		    openThread.start();
		
		    // The same steps as the reset button return the controls to the shooting state, so a
		    // screen paused during review comes back ready to shoot.
		    cameraShutter.setVisibility(View.VISIBLE);
		    cameraShutter.setClickable(true);
		    cameraReset.setVisibility(View.INVISIBLE);
		    cameraUse.setVisibility(View.INVISIBLE);
		    cameraUse.setClickable(true);
	    }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	// The paused mark is not cleared in onResume, so every later resume restores the shooting
    	// controls again.
    	recoverCamera = 3;
    }
    
    private void initData() {
    	context = this;
    	// Created on the UI thread in onCreate, so the handler runs its messages on the main
    	// looper.
    	handler = new CameraHandler();
    }
    
    private void initView() {
	    cameraCancel = (ImageView) findViewById(R.id.camera_cancel);
	    cameraSwitch = (ImageView) findViewById(R.id.camera_switch);
	    cameraShutter = (ImageView) findViewById(R.id.camera_shutter);
	    cameraReset = (TextView) findViewById(R.id.camera_reset);
	    cameraUse = (TextView) findViewById(R.id.camera_use);
	    footer = (RelativeLayout) findViewById(R.id.camera_footer);
	    
	    cameraSwitch.setClickable(true);
	    cameraUse.setClickable(true);
	    cameraShutter.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			
			    // The shutter disables itself so that a second tap cannot fire while a capture is
			    // in progress; the reset and resume paths show it and make it clickable again.
			    v.setClickable(false);
		    }
	    });
	    
	    // 取消拍照
    	cameraReset.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Reset hides the review buttons and shows and re-enables the shutter, turning
			    // review back into shooting.
			    cameraShutter.setVisibility(View.VISIBLE);
			    cameraShutter.setClickable(true);
			    cameraReset.setVisibility(View.INVISIBLE);
			    cameraUse.setVisibility(View.INVISIBLE);
			    cameraUse.setClickable(true);
			    cameraSwitch.setClickable(true);
		    }
	    });
	    
	    // 切换摄像头
    	cameraSwitch.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		}
    	});
	    
	    //使用保存
    	cameraUse.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    }
	    });
    	        
    	cameraCancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Cancel closes the screen without returning any result.
			    finish();
		    }
	    });
    }
    
    //预览界面
    public void setPhotoPreview (Bitmap bitmap) {
	    // Switches to the review state: the shutter is hidden and the reset and use buttons are
	    // shown.
	    cameraShutter.setVisibility(View.INVISIBLE);
	    cameraReset.setVisibility(View.VISIBLE);
	    cameraUse.setVisibility(View.VISIBLE);
    }
    
    public void ajustCameraView() {

    }
    
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }
    
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }
    
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
    }
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    
    
    /**
     * The handler is a non-static inner class, so it holds a reference to the activity; the
     * annotation silences the lint warning about this.
     */
    @SuppressLint("HandlerLeak")
    private class CameraHandler extends Handler {
    
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Only message 1 is handled, and it calls ajustCameraView; any other what value is
    		// ignored.
    		switch (msg.what) {
    		    case 1:
    		    	ajustCameraView();
    			    break;
    		}
    	}
    		
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first press of back closes this screen; repeated key events fall through to the
    	// default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		finish();
    		return true;
    	}
    	// All other keys, and repeated back events, get the default Activity handling.
    	return super.onKeyDown(keyCode, event);
    }
    
}
