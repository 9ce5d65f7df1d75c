/*
 * Tests the press-and-hold voice recorder view inside a bare Activity. showRecordView attaches the
 * view to a parent under a clip name, touches go to its voice_button, and the listener reports ok,
 * duration, name and path. A hold longer than 1.5 s saves a clip at MediaFile's sound path and
 * detaches the view; a quick tap shows a toast, reports failure with empty name and path and
 * leaves no file; a cancelled press reports nothing and leaves no file.
 */
package com.fenlalix.boluoyouji.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
        // Storage is marked mounted so MediaFile can build output paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        List<String> saved = new ArrayList<>();
        VoiceRecorder recorder = new VoiceRecorder(activity);
        // Duration is reduced to whether it reached 1500 ms, so the check does not depend on the
        // exact elapsed time; a 1600 ms hold gives true.
        recorder.setVoiceProcessListener((ok, duration, name, path) -> saved.add(ok + "," + (duration >= 1500) + "," + name + "," + path));

        recorder.showRecordView(parent, "clip1");
        // showRecordView adds the recorder itself as the parent's first child.
        assertEquals(recorder, parent.getChildAt(0));
        press(recorder, MotionEvent.ACTION_DOWN);
        TestSupport.idleFor(1600);
        press(recorder, MotionEvent.ACTION_UP);
        File clip = MediaFile.getOutputMediaFile("clip1", MediaFile.FileType_Sound);
        assertEquals("true,true,clip1," + clip.getAbsolutePath(), saved.get(0));
        assertTrue(clip.exists());
        // After saving, the recorder removes itself from the parent.
        assertEquals(0, parent.getChildCount());

        recorder.showRecordView(parent, "clip2");
        press(recorder, MotionEvent.ACTION_DOWN);
        press(recorder, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短，请重试", ShadowToast.getTextOfLatestToast());
        // A tap with no time between down and up reports false, a short duration and empty name
        // and path.
        assertEquals("false,false,,", saved.get(1));
        assertFalse(MediaFile.getOutputMediaFile("clip2", MediaFile.FileType_Sound).exists());
    }

    @Test
    public void aCancelledPressIsThrownAwayAndAPressThroughTheScreenKeepsItsClip() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        // Unlike the first test, the parent is attached to the window so the button gets a real
        // position for the finger-style press below.
        activity.setContentView(parent);
        List<String> saved = new ArrayList<>();
        VoiceRecorder recorder = new VoiceRecorder(activity);
        recorder.setVoiceProcessListener((ok, duration, name, path) -> saved.add(ok + "," + name));

        recorder.showRecordView(parent, "clip3");
        press(recorder, MotionEvent.ACTION_DOWN);
        TestSupport.idleFor(1600);
        // Cancel after a long hold still discards the clip, and no callback arrives even after 200
        // more ms.
        press(recorder, MotionEvent.ACTION_CANCEL);
        TestSupport.idleFor(200);
        assertTrue(saved.isEmpty());
        assertFalse(MediaFile.getOutputMediaFile("clip3", MediaFile.FileType_Sound).exists());

        // as a finger does: the events reach the button through the views around it
        recorder.showRecordView(parent, "clip4");
        // Lets layout run so the button has a size and window position to aim at.
        TestSupport.idleFor(10);
        View button = recorder.findViewById(R.id.voice_button);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Aims at the centre of the button in window coordinates, so the parent's own hit testing
        // has to route the events to it.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        TestSupport.idleFor(1600);
        // The up event keeps the down event's start time, so both belong to one gesture.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("true,clip4", saved.get(0));
        assertTrue(MediaFile.getOutputMediaFile("clip4", MediaFile.FileType_Sound).exists());
    }

    private static void press(VoiceRecorder recorder, int action) {
        long now = SystemClock.uptimeMillis();
        // Sends the event straight to the button at (1, 1), with the event's start time equal to
        // its own time.
        recorder.findViewById(R.id.voice_button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
