/*
 * Robolectric tests of AcVideoRecord, opened with file_name clip1 and with external storage
 * mounted. With camera and microphone granted, two clicks on bt_record are expected to do three
 * things: start a MediaRecorder writing to the path MediaFile gives for clip1 as a video, stop it,
 * and finish with RESULT_OK. Without the permissions, the click should request the camera and
 * create no recorder, and bt_cancel should end with RESULT_CANCELED.
 */
package com.fenlalix.boluoyouji.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.utils.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

    private static AcVideoRecord open() {
        // This is set before the activity is built, so storage already reads as mounted from the
        // activity's first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcVideoRecord.class).putExtra("file_name", "clip1");
        return Robolectric.buildActivity(AcVideoRecord.class, intent).setup().get();
    }

    @Test
    public void recordsAClipIntoTheFileTheCallerNamedAndReturnsOk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AcVideoRecord activity = open();
        activity.findViewById(R.id.bt_record).performClick();
        // mRecorder is read by reflection, so renaming that field in AcVideoRecord breaks these
        // tests without any compile error.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaFile.getOutputMediaFile("clip1", MediaFile.FileType_Video).getAbsolutePath(), shadow.getOutputPath());
        activity.findViewById(R.id.bt_record).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCameraPermissionItAsksInsteadOfRecording() {
        AcVideoRecord activity = open();
        activity.findViewById(R.id.bt_record).performClick();
        // Null here means the click created no recorder while the permission was missing.
        assertNull(ReflectionHelpers.getField(activity, "mRecorder"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.findViewById(R.id.bt_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
