package com.fenlalix.boluoyouji.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.utils.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {

    @Test
    public void holdingTheButtonRecordsAClipAndATapTooShortIsThrownAway() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        List<String> saved = new ArrayList<>();
        VoiceRecorder recorder = new VoiceRecorder(activity);
        recorder.setVoiceProcessListener((ok, duration, name, path) -> saved.add(ok + "," + (duration >= 1500) + "," + name + "," + path));

        recorder.showRecordView(parent, "clip1");
        assertEquals(recorder, parent.getChildAt(0));
        press(recorder, MotionEvent.ACTION_DOWN);
        TestSupport.idleFor(1600);
        press(recorder, MotionEvent.ACTION_UP);
        File clip = MediaFile.getOutputMediaFile("clip1", 3);
        assertEquals("true,true,clip1," + clip.getAbsolutePath(), saved.get(0));
        assertTrue(clip.exists());
        assertEquals(0, parent.getChildCount());

        recorder.showRecordView(parent, "clip2");
        press(recorder, MotionEvent.ACTION_DOWN);
        press(recorder, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("false,false,,", saved.get(1));
        assertFalse(MediaFile.getOutputMediaFile("clip2", 3).exists());
    }

    private static void press(VoiceRecorder recorder, int action) {
        long now = SystemClock.uptimeMillis();
        recorder.findViewById(R.id.voice_button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
