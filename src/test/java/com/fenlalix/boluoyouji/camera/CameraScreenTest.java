/*
 * Robolectric tests that drive two camera activities, CameraActivity and AcCamera, through their
 * shutter, reset and cancel views and the back key. They check which views are visible, which
 * activity starts next and whether the activity finishes.
 */
package com.fenlalix.boluoyouji.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.start.AcCamera;
import com.fenlalix.boluoyouji.ui.start.AcTravelNote2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    @Test
    public void theCameraScreensShowTheShutterAndCancelGoesBackToTheNote() {
        // setup() runs create, start and resume, so the layout exists before any view lookup. The
        // test then idles for 100 ms before it reads the shutter and use visibility.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_shutter).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.camera_use).getVisibility());
        camera.findViewById(R.id.camera_cancel).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so this is the only
        // check of the intent that cancel starts.
        assertEquals(AcTravelNote2.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());

        // For AcCamera this test only requires that the shutter shows right after setup. The flows
        // are covered in the next test.
        AcCamera copy = Robolectric.buildActivity(AcCamera.class).setup().get();
        assertEquals(View.VISIBLE, copy.findViewById(R.id.camera_shutter).getVisibility());
    }

    @Test
    public void theCopyTakesAnotherPhotoAfterResetAndIsLeftByCancelOrBack() {
        ActivityController<AcCamera> controller = Robolectric.buildActivity(AcCamera.class).setup();
        AcCamera copy = controller.get();
        View shutter = copy.findViewById(R.id.camera_shutter);
        // The first shutter press is followed by a pause/resume cycle, and the shutter must be
        // clickable again after it.
        shutter.performClick();
        controller.pause().resume();
        assertTrue(shutter.isClickable());
        shutter.performClick();
        // The preview is set to null before reset, so reset runs with no preview. The shutter must
        // still be clickable afterwards.
        copy.setPhotoPreview(null);
        copy.findViewById(R.id.camera_reset).performClick();
        assertTrue(shutter.isClickable());
        copy.findViewById(R.id.camera_cancel).performClick();
        assertTrue(copy.isFinishing());

        AcCamera again = Robolectric.buildActivity(AcCamera.class).setup().get();
        // onKeyDown is called directly with a back key-down event, with no key dispatch, and it
        // alone must finish the activity.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
