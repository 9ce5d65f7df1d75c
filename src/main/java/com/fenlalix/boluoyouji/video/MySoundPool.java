/*
 * Builds a SoundPool for short UI sounds, using the Builder with sonification attributes from API
 * 21 (Lollipop) and the old constructor before that.
 */
package com.fenlalix.boluoyouji.video;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

/**
 * 提示音用的SoundPool（5.0起用Builder，之前用旧构造）
 */
public class MySoundPool {

    /**
     * At most five sounds can play at the same time.
     */
    private static final int MAX_STREAMS = 5;

    @SuppressWarnings("deprecation")
    public static SoundPool createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            return new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(attributes).build();
        }
        // Before Lollipop the sounds play on the music stream; 0 is the source quality argument.
        return new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }
}
