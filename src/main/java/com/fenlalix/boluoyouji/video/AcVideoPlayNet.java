/*
 * Plays a video from the path passed in the intent extras under KEY_VIDEO_PATH, showing a toast
 * and finishing when no path arrives. initView uses the path read by initParams to set up the
 * VideoView, shows a loading indicator until the player is prepared, attaches playback controls
 * and starts playing. The position is saved in onPause and restored in onResume, and tapping the
 * root layout leaves the page.
 */
package com.fenlalix.boluoyouji.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.utils.MyToast;

/**
  * 在线播放视频的页面
 */
public class AcVideoPlayNet extends AcWithHeader {

    public static final String KEY_VIDEO_PATH = "INTENT_NAME_VIDEO_PATH";

    // 即将播放的视频的地址
    private String videoPath = null;

    // 播放视频的控件
    private VideoView mVvPlayback;

    // 暂停时视频的位置
    private int mVideoCurPos;

    @Override
    protected void initParams() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            videoPath = bundle.getString(KEY_VIDEO_PATH);
        }

        if (TextUtils.isEmpty(videoPath)) {
            MyToast.showToast("没有收到视频地址", mContext);
            finish();
        }
    }

    @Override
    protected void initView() {
        setFrameView(R.layout.ac_video_play, -1, -1, null, null);
        mVvPlayback = (VideoView) findViewById(R.id.vv_playback);
        showLoading();
        mVvPlayback.setVideoPath(videoPath);
        // The loading indicator stays visible until the player is prepared, so a stream that never
        // prepares leaves it shown.
        mVvPlayback.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                hideLoading();
            }
        });
        mVvPlayback.getDuration();
        // 设置保持屏幕常亮
        mVvPlayback.setKeepScreenOn(true);
        mVvPlayback.setMediaController(new MediaController(this));
        mVvPlayback.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        mVvPlayback.start();

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.lc_root);
        rootLayout.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the page is destroyed.
        mVvPlayback.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVvPlayback.pause();
        // The position is read after pausing so that onResume can seek back to it; on the first
        // resume it is still 0, so playback starts from the beginning.
        mVideoCurPos = mVvPlayback.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVvPlayback.seekTo(mVideoCurPos);
        mVvPlayback.start();
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        switch (id) {
            // A click anywhere on the root layout goes back, just like the back key.
            case R.id.lc_root:
                onBackPressed();
                break;

            default:
                break;
        }
    }

}
