/*
 * Only holds the callback interface through which a recorder reports the result of a saved video.
 */
package com.fenlalix.boluoyouji.ui.widget;

/**
 * 录像结果回调（录像本身由 video.AcVideoRecord 完成），与 VoiceRecorder.VoiceProcessListener 对应
 */
public class VideoRecorder {

    public interface VideoProcessListener {
        /**
         * @param duration 时长，毫秒
         */
        void onVideoSaved(boolean isSucceed, long duration, String fileName, String filePath);
    }
}
