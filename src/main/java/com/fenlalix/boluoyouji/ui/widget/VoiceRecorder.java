/*
 * A record panel that fills its parent, records microphone audio to an MP3 file while its button
 * is held, and reports the outcome to a VoiceProcessListener. showRecordView must run first: it
 * places the panel in a parent container and resolves the output file that startRecord hands to
 * MP3Recorder. Pressing the button starts recording. A Handler loop then runs every 100 ms,
 * updating the microphone icon from the recorder's volume and ending the recording at MaxDuration.
 * Releasing calls stopRecord, which closes the panel and reports success only for a started
 * recording of at least MinDuration. Tapping the panel outside the button closes it and reports a
 * cancel.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MediaFile;
import com.fenlalix.boluoyouji.utils.MyToast;

import java.io.File;
import java.util.Date;
import java.util.TimerTask;

public class VoiceRecorder extends LinearLayout{
    
    /**
     * Delay in milliseconds between volume polls and icon updates while recording.
     */
    private static final long RefreshMicImgInterval = 100;
    /**
     * Upper limit in milliseconds; the polling loop stops the recording once this much time has
     * passed since the press.
     */
    public static final long MaxDuration = 20500;
    /**
     * Recordings shorter than this many milliseconds are deleted and reported as failures.
     */
    public static final long MinDuration = 1500;
    /**
     * Set by startRecord; stopRecord and the ACTION_CANCEL branch set it back to null, and other
     * code reads null as no recording being active.
     */
    private MP3Recorder mRecorder = null;
    private TextView voiceButton;
    private ImageView ivVolume;
    /**
     * Output file resolved in showRecordView and reused for each press until the next call; it is
     * deleted when a recording fails or is cancelled.
     */
    private File voiceFile;
    /**
     * Six microphone icons indexed by volume level 0 to 5, loaded in init.
     */
    private Drawable[] micVolumes;
    private Context mContext;
    /**
     * Lower bounds of the six volume bands used by showVolume; a volume falls in the highest band
     * whose bound it reaches.
     */
    private int volumeLevel1 = 0;
    private int volumeLevel2 = 500;
    private int volumeLevel3 = 1000;
    private int volumeLevel4 = 1500;
    private int volumeLevel5 = 2000;
    private int volumeLevel6 = 2500;
    /**
     * Both are created in init; the runnable reposts itself through this handler to keep polling
     * the recorder.
     */
    private Handler voiceVolumeHandler;
    private Runnable voiceVolumeRunnable;
    /**
     * Container the panel is shown in, set by showRecordView and cleared of all children when
     * recording stops or the panel is tapped.
     */
    private ViewGroup parentView = null;
    /**
     * Wall-clock time in milliseconds of the latest startRecord, used for both the max-duration
     * check and the final duration.
     */
    private long startTime = 0;
    private String fileName;
    private TimerTask timerTask;
    /**
     * Set when MP3Recorder.start throws, which sends stopRecord down the failure path.
     */
    private boolean recordFailed = false;

    public VoiceRecorder(Context context) {
        super(context);
        init();
    }
    
    public VoiceRecorder(Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }
    
    public VoiceRecorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    @SuppressLint("NewApi")
    public VoiceRecorder(Context context, AttributeSet attrs, int defStyle,
        int defStyleRes) {
       super(context, attrs, defStyle, defStyleRes);
       init();
    }
    
    /**
     * Shared by every constructor: it runs the microphone check, loads the icons, inflates the
     * layout into this view and wires the touch, click and polling logic.
     */
    private void init() {
       this.mContext = this.getContext();
       // The returned value is not used here.
       isVoicePermission();
       micVolumes = new Drawable[]{
        ContextCompat.getDrawable(mContext, R.mipmap.mic_0),
        ContextCompat.getDrawable(mContext, R.mipmap.mic_1),
        ContextCompat.getDrawable(mContext, R.mipmap.mic_2),
        ContextCompat.getDrawable(mContext, R.mipmap.mic_3),
        ContextCompat.getDrawable(mContext, R.mipmap.mic_4),
        ContextCompat.getDrawable(mContext, R.mipmap.mic_5)};
       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       this.setLayoutParams(lp);
       this.setOrientation(LinearLayout.VERTICAL);
       this.setGravity(Gravity.CENTER);
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // can be found with findViewById below.
        LayoutInflater.from(mContext).inflate(R.layout.item_record_voice, VoiceRecorder.this, true);
       ivVolume = (ImageView)this.findViewById(R.id.iv_volume);
       ivVolume.setVisibility(View.VISIBLE);
       voiceButton=(TextView) this.findViewById(R.id.voice_button);
       // Taps on the panel itself, not on the button, close it and report a cancel; this needs
       // showRecordView and setVoiceProcessListener to have been called first.
       this.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           VoiceRecorder.this.parentView.removeAllViews();
           VoiceRecorder.this.voiceProcessListener.onVoiceSaved(false, -1, "", "");
        }
       });
       voiceButton.setOnTouchListener(new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
           switch (event.getAction()) {
            // ACTION_CANCEL during a recording stops it and discards the file without reporting it.
            case MotionEvent.ACTION_DOWN:
                startRecord();
               ivVolume.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                stopRecord();
               break;
            case MotionEvent.ACTION_CANCEL:
                // Also sent when stopRecord closes this view; mRecorder is null by then, so a
                // finished recording is kept.
                if (mRecorder != null) {
                    voiceVolumeHandler.removeCallbacks(voiceVolumeRunnable);
                    mRecorder.stop();
                    mRecorder = null;
                    voiceFile.delete();
                    ivVolume.setImageDrawable(micVolumes[0]);
                }
                break;
            default:
                break;
            }
            // Returning true claims the whole gesture, so the UP or CANCEL that ends the recording
            // is delivered to this listener.
            return true;
        }
       });
       // new Handler() binds to the Looper of the thread that constructs the view, so the polling
       // runnable runs on that thread.
       voiceVolumeHandler = new Handler();
       voiceVolumeRunnable = new Runnable() {
        
        @Override
        public void run() {
           if (ivVolume != null) {
            // mRecorder is null before the first recording and after one stops or is cancelled.
            if (mRecorder != null) {
                //计算时长
                long duration = System.currentTimeMillis() - startTime;
                //如果超过，保存
                if (duration >= MaxDuration) {
                    // Example: a press held 20500 ms or longer lands here on the next 100 ms poll,
                    // and stopRecord then closes the panel and reports as it would for a release.
                    MyToast.showToast("录音已到达最大时长20秒", mContext);
                    stopRecord();
                } else {
                    // A failed volume read skips only this icon update; the loop still reposts
                    // itself below.
                    try {
                        int volume = mRecorder.getVolume();
                        showVolume(volume);
                    } catch (Exception e) {
                    }
                    // Reposting keeps the loop alive; the max-duration branch does not repost, so
                    // polling ends there.
                    voiceVolumeHandler.postDelayed(this, RefreshMicImgInterval);
                }
            } 
           }

        }
       };
    }
    
    /**
     * 尝试开始录音，处于录制状态时返回 true，否则返回 false
     */
    public boolean isVoicePermission() {
        // Stays false when creating or starting the AudioRecord throws.
        boolean isDisabled = false;
        try {
             int frequency = 22050;
             int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
             int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
             AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                channelConfig, audioEncoding, AudioRecord.getMinBufferSize(frequency,
                channelConfig, audioEncoding));
             //开始录音
             audioRecord.startRecording();
             // A recorder still in the STOPPED state after startRecording counts as not recording,
             // so the result stays false.
             if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                  isDisabled = false;
              } else {
                  // When recording did start, this check recorder is released at once and true is
                  // returned.
                  audioRecord.release();
                  isDisabled = true;
              }
        } catch (Exception e) {
    
        }
        return isDisabled;
    }
    
    public interface VoiceProcessListener {
        void onVoiceSaved(boolean success, long duration, String fileName, String filePath);
    }
    
    private VoiceProcessListener voiceProcessListener;
    
    public void setVoiceProcessListener(VoiceProcessListener voiceProcessListener) {
        this.voiceProcessListener = voiceProcessListener;
    }
    
    /**
     * 显示录音弹窗
     * @param parent
     * @param fileName
     */
    public void showRecordView(ViewGroup parent, String fileName) {
        // Kept so stopRecord can hand it back to the listener on success.
        this.fileName = fileName;

        this.parentView = parent;
        // Earlier children of the parent are removed so the panel is its only content.
        this.parentView.removeAllViews();
        this.parentView.addView(this);
        // Must happen before startRecord, which records into this file.
        voiceFile=MediaFile.getOutputMediaFile(fileName, MediaFile.FileType_Sound);
    }
    
    public void reStartRecord() {
        // Needs a recorder to have been started, since mRecorder is used here without a null
        // check.
        mRecorder.stop();
        try{
        voiceFile.delete();
        }catch(Exception e) {
            
        }      
    }
    
    //开始录制
    public void startRecord() {
        LogUtil.e("录音开始");
        // A new MP3Recorder is made for each press, writing to the file resolved by
        // showRecordView.
        mRecorder = new MP3Recorder(voiceFile);
        recordFailed = false;
        try {
            // The clock starts before start is attempted, so a failed start still leaves a time
            // for stopRecord to measure from.
            startTime = System.currentTimeMillis();
            mRecorder.start();
        } catch (Exception e) {
            recordFailed = true;
        }
        // Polling starts even when start failed; stopRecord later sees recordFailed and reports a
        // failure.
        voiceVolumeHandler.postDelayed(voiceVolumeRunnable, RefreshMicImgInterval);
    }
    
    //停止录制
    public void stopRecord() {
        // Pending polls are removed first, so the icon loop ends together with the recording.
        voiceVolumeHandler.removeCallbacks(voiceVolumeRunnable);
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
            LogUtil.e("录音停止");
        }
        // The panel closes before the result is reported, on both the success and the failure
        // path.
        if (parentView != null) {
            parentView.removeAllViews();
        }
        // Measured at release, from the press; a failed start is reported as a failure whatever
        // the duration.
        long duration = System.currentTimeMillis() - startTime;
        Date date1=new Date(System.currentTimeMillis());
        Date date2=new Date(startTime);
        LogUtil.e("录音开始时间"+date2.toString());
        LogUtil.e("录音结束时间"+date1.toString());
        // Example: releasing 3000 ms after a press whose start succeeded gives onVoiceSaved(true,
        // 3000, fileName, path); releasing after 1200 ms is below MinDuration and goes to the else
        // branch.
        if (!recordFailed && duration >= MinDuration) {
            if (voiceProcessListener != null) {
                LogUtil.e("录音成功了"+duration+"秒");
                voiceProcessListener.onVoiceSaved(true, duration, fileName, voiceFile.getAbsolutePath());
            }
        } else {
            // A failed start shows the same message as a press that was too short.
            MyToast.showToast("录音时间太短，请重试", mContext);
            // A null file or listener throws inside this try and is swallowed, and then the
            // failure callback is not made.
            try {
                LogUtil.e("录音失败了"+duration+"秒");
                voiceFile.delete();
                voiceProcessListener.onVoiceSaved(false, -1, "", "");
            } catch (Exception e) {

            }
        }
        // The icon goes back to the quietest level, so the next recording starts from it.
        ivVolume.setImageDrawable(micVolumes[0]);
    }
    
    /**
     * 显示录音音量大小
     * @param volume
     */
    private void showVolume(int volume) {
        // Worked example: a volume of 1200 is below 1500 and at least 1000, so micVolumes[2] is
        // shown; 2500 or more gives index 5, and anything under 500 gives index 0.
        if (ivVolume != null) {
            // The icon is not updated while it is hidden.
            if (ivVolume.getVisibility() != View.VISIBLE) {
                return;
            }
            if (volume >= volumeLevel6) {
                ivVolume.setImageDrawable(micVolumes[5]);
            } else if (volume < volumeLevel6 && volume >= volumeLevel5) {
                ivVolume.setImageDrawable(micVolumes[4]);
            } else if (volume < volumeLevel5 && volume >= volumeLevel4) {
                ivVolume.setImageDrawable(micVolumes[3]);
            } else if (volume < volumeLevel4 && volume >= volumeLevel3) {
                ivVolume.setImageDrawable(micVolumes[2]);
            } else if (volume < volumeLevel3 && volume >= volumeLevel2) {
                ivVolume.setImageDrawable(micVolumes[1]);
            } else if (volume < volumeLevel2) {
                ivVolume.setImageDrawable(micVolumes[0]);
            }
        }

    }
}
