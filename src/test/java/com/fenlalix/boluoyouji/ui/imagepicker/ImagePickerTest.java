/*
 * Runs the image grid against a content provider that always serves the same three image rows. One
 * path is passed in the disShow extra, the select limit is set to one, and the test clicks two
 * grid cells and then the OK button. It then reads the activity result to check that only the
 * first picked image came back. The select limit is stored on the ImagePicker singleton, so the
 * test restores it to nine in a finally block that runs before the result is checked.
 */
package com.fenlalix.boluoyouji.ui.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.ui.imagepicker.bean.ImageItem;
import com.fenlalix.boluoyouji.ui.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** The device's media store: three images. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with the same three rows, whatever the URI, selection or sort order.
         * The test registers it under the "media" authority, so the grid's image queries reach it.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes its columns from the caller's projection, so the rows match
            // whatever columns the grid asks for.
            MatrixCursor c = new MatrixCursor(projection);
            for (String name : new String[]{"a", "b", "c"}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    // Each requested column is filled by name. For name "b", DATA gives
                    // /sdcard/DCIM/b.jpg, DATE_ADDED gives the fixed 1500000000, MIME_TYPE gives
                    // image/jpeg and DISPLAY_NAME gives b.jpg. Any other column gets the integer
                    // 100.
                    row[i] = col.equals(MediaStore.Images.Media.DATA) ? "/sdcard/DCIM/" + name + ".jpg"
                            : col.equals(MediaStore.Images.Media.DATE_ADDED) ? 1500000000L
                            : col.equals(MediaStore.Images.Media.MIME_TYPE) ? "image/jpeg"
                            : col.equals(MediaStore.Images.Media.DISPLAY_NAME) ? name + ".jpg" : 100;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hidesStoredImagesKeepsTheLimitAndReturnsThePicked() {
        // The provider is registered before the activity is built, so the activity's first media
        // query is answered by Media.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Grants storage read permission before setup, so the activity's permission check passes
        // while it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With a limit of one, the second click below must not add a second image.
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)
                .putCharSequenceArrayListExtra("disShow", new ArrayList<CharSequence>(Arrays.asList("/sdcard/DCIM/a.jpg")));
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        try {
            GridView grid = (GridView) activity.findViewById(R.id.gridview);
            Button ok = (Button) activity.findViewById(R.id.btn_ok);
            // Three provider rows minus the one hidden path gives two cells.
            assertEquals(2, grid.getAdapter().getCount());
            // Nothing is picked yet, so OK starts disabled.
            assertFalse(ok.isEnabled());
            // Picks b.jpg at position 0, then tries c.jpg at position 1, which the limit of one
            // has to refuse.
            grid.performItemClick(null, 0, 0);
            grid.performItemClick(null, 1, 1);
            ok.performClick();
        } finally {
            // The limit is shared state on the singleton. Resetting it here keeps later tests on
            // nine even if a click above throws.
            ImagePicker.getInstance().setSelectLimit(9);
        }
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(ImagePicker.RESULT_CODE_ITEMS, shadow.getResultCode());
        // The picked items come back serialized under extra_result_items, and the cast from
        // Serializable is unchecked, which is why the method suppresses that warning.
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) shadow.getResultIntent().getSerializableExtra("extra_result_items");
        assertEquals(1, items.size());
        // Only b.jpg, the first click, is returned. Its addTime carries the provider's DATE_ADDED
        // value unchanged.
        assertEquals("/sdcard/DCIM/b.jpg", items.get(0).path);
        assertEquals(1500000000L, items.get(0).addTime);
    }
}
