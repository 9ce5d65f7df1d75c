/*
 * Plays one audio file, whose path comes in the KEY_VOICE_PATH extra, and shows its progress.
 * initParams reads the path and closes the screen when it is empty. initView prepares the
 * MediaPlayer synchronously, starts it, and begins a 300 ms polling loop. The loop updates the
 * seek bar as a percentage and the time text as mm:ss. When playback completes, or the root layout
 * is tapped, the screen goes back; onStop releases the player and stops the polling.
 */
package com.fenlalix.boluoyouji.ui.shelf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class AcVoicePlay extends AcWithHeader {

    public static final String KEY_VOICE_PATH = "INTENT_NAME_VOICE_PATH";
    private String voicePath = null;
    private MediaPlayer player = null;
    private SeekBar seekBar;
    private TextView tvTime;
    /**
     * Formats millisecond positions as minutes and seconds; for example, 75000 gives "01:15".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before updating, so the loop keeps running even when the
            // update below throws, for example on a zero duration.
            handler.postDelayed(this, 300);
            try {
                // Progress is a percentage of 0 to 100, matching setMax(100). For example,
                // position 15000 of 60000 gives 15000*100/60000 = 25.
                seekBar.setProgress((player.getCurrentPosition() * 100) / (player.getDuration()));
                tvTime.setText(formatter.format(player.getCurrentPosition())
                        + "/" + formatter.format(player.getDuration()));
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void initParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            voicePath = bundle.getString(KEY_VOICE_PATH);
        }

        // A missing bundle, a missing key or an empty path all show the toast and close the
        // screen.
        if (TextUtils.isEmpty(voicePath)) {
            MyToast.showToast("没有收到声音地址", mContext);
            finish();
            return;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initView() {
        setFrameView(R.layout.ac_voice_play,-1,-1,null,null);

        LinearLayout lbtContainer = (LinearLayout) findViewById(R.id.lc_root);
        lbtContainer.setOnClickListener(onClickListener);

        tvTime = (TextView) findViewById(R.id.tv_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setMax(100);

        player = new MediaPlayer();
        try {
            player.setDataSource(voicePath);
            player.setOnCompletionListener(onCompletionListener);
            player.setOnErrorListener(onErrorListener);
            // prepare blocks until the file is ready. If any step throws, the player is never
            // started and the polling loop is never posted.
            player.prepare();
            player.start();
            handler.post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            player.release();
        } catch (Exception e) {
        }
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the polling before leaving, so the loop does not read a finished player.
            handler.removeCallbacks(runnable);
            AcVoicePlay.this.onBackPressed();
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            MyToast.showToast("播放发生错误了", mContext);
            // Returning false makes MediaPlayer also call the completion listener, so an error
            // also stops polling and leaves the screen.
            return false;
        }
    };

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        if (id == R.id.lc_root) {
            this.onBackPressed();
        }
    }


}
