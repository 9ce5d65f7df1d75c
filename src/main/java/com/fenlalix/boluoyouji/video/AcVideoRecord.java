/*
 * Records a video from the camera and microphone into a file named by the caller. One button
 * starts and stops recording, and a non-null mRecorder marks a recording in progress. The result
 * starts as RESULT_CANCELED and becomes RESULT_OK only after a clean stop. Missing permissions are
 * requested and recording starts again from the permission callback, while leaving the page during
 * a recording throws the file away.
 */
package com.fenlalix.boluoyouji.video;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Chronometer;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MediaFile;
import com.fenlalix.boluoyouji.utils.MyToast;

import java.io.File;

/**
 * 录制视频的页面：传入file_name（不带后缀），录到MediaFile.getOutputMediaFile(file_name, MediaFile.FileType_Video)，
 * 录完返回RESULT_OK，取消或失败返回RESULT_CANCELED。
 */
public class AcVideoRecord extends AcWithHeader {

    public static final String KEY_FILE_NAME = "file_name";
    private static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * Both are needed; if either is missing, both are requested again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private SurfaceView svVideo;
    private Button btRecord;
    private Chronometer tvTime;
    private MediaRecorder mRecorder;
    private File videoFile;

    @Override
    protected void initView() {
        setFrameView(R.layout.ac_video_record, -1, -1, "录制视频", null);
        svVideo = (SurfaceView) findViewById(R.id.sv_video);
        btRecord = (Button) findViewById(R.id.bt_record);
        tvTime = (Chronometer) findViewById(R.id.tv_time);
        // Can be null, and startRecord checks this before it creates a recorder.
        videoFile = MediaFile.getOutputMediaFile(getIntent().getStringExtra(KEY_FILE_NAME), MediaFile.FileType_Video);
        // Set first, so the back key, the cancel button and every failure return RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        btRecord.setOnClickListener(onClickListener);
        findViewById(R.id.bt_cancel).setOnClickListener(onClickListener);
    }

    @Override
    protected void clickProcess(int vId) {
        super.clickProcess(vId);
        if (vId == R.id.bt_record) {
            // mRecorder doubles as the recording flag, so the same button toggles between start
            // and stop.
            if (mRecorder == null) {
                startRecord();
            } else {
                stopRecord();
            }
        } else if (vId == R.id.bt_cancel) {
            releaseRecorder();
            finish();
        }
    }

    private void startRecord() {
        for (String permission : PERMISSIONS) {
            // Stops at the first missing permission; onRequestPermissionsResult calls startRecord
            // again once both are granted.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        if (videoFile == null) {
            MyToast.showToast("无法保存视频", mContext);
            return;
        }
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: sources, then output format, then encoders and
            // output file, then prepare and start. Any other order throws IllegalStateException,
            // which the catch below handles.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(videoFile.getAbsolutePath());
            // The preview surface has to be set before prepare, so the camera image shows while
            // recording.
            mRecorder.setPreviewDisplay(svVideo.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
            btRecord.setText("停止");
            tvTime.setBase(SystemClock.elapsedRealtime());
            tvTime.start();
        } catch (Exception e) {
            LogUtil.e("录制视频失败" + e.toString());
            // Releasing clears mRecorder, so the next tap tries a fresh start instead of calling
            // stop.
            releaseRecorder();
            MyToast.showToast("无法录制视频", mContext);
        }
    }

    private void stopRecord() {
        tvTime.stop();
        try {
            // Only a stop that returns normally marks the result OK.
            mRecorder.stop();
            setResult(RESULT_OK);
        } catch (RuntimeException e) {
            // 录制时间过短时stop会抛出异常，文件无效
            LogUtil.e("停止录制失败" + e.toString());
            videoFile.delete();
        }
        // The recorder is released and the page closed whether stop worked or not.
        releaseRecorder();
        finish();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, which comes back when the request is interrupted, passes this
            // loop; startRecord then checks the permissions again.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    MyToast.showToast("没有相机或录音权限", mContext);
                    return;
                }
            }
            startRecord();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开页面时正在录制的视频作废
        if (mRecorder != null) {
            tvTime.stop();
            releaseRecorder();
            videoFile.delete();
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
