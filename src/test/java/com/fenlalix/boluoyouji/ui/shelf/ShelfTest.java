/*
 * Tests AcShelf, the screen that lists one loft's media as tiles read from the local database,
 * with GPTravelLocDetailJson rows linked to a GPTravelDetailJson row through highID. Setup signs a
 * user in, saves a local note with one photo, and adds a voice row and a video row with times
 * around it, so the shelf shows voice, photo, video at positions 0, 1, 2. Each test opens the
 * shelf through an intent carrying a JSON spot and waits for the place name before clicking tiles,
 * entering edit mode, returning picker results, editing the note or sharing. Database rows are
 * checked with StartFixture.rows, which returns each row's columns joined by commas.
 */
package com.fenlalix.boluoyouji.ui.shelf;

import static com.fenlalix.boluoyouji.ui.start.StartFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.imagepicker.bean.ImageItem;
import com.fenlalix.boluoyouji.ui.imagepicker.ui.ImageGridActivity;
import com.fenlalix.boluoyouji.ui.start.AcPicEditCopy;
import com.fenlalix.boluoyouji.ui.start.StartFixture;
import com.fenlalix.boluoyouji.video.AcVideoPlay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    private Application app;
    private String userId;
    /**
     * _id of the single GPTravelDetailJson row created in setUp; used as highID for the extra
     * media rows.
     */
    private String loft;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        userId = StartFixture.login();
        // the loft 777 with a photo (10:05), a voice clip (10:04) and a video (10:06)
        StartFixture.localNote("t1", "t1", "", "1", "2020-05-01", file("p.jpg", null).getAbsolutePath());
        // The local note creates exactly one GPTravelDetailJson row, so the first row is the loft.
        loft = rows("select _id from GPTravelDetailJson").get(0);
        // Type "3" is the voice clip and "2" the video; the photo from the note is type "1", as
        // the describetype queries below rely on.
        media("3", file("v.mp3", null), "10:04:00");
        media("2", file("v.mp4", null), "10:06:00");
    }

    /** A small JPEG file (with an EXIF time "yyyy:MM:dd HH:mm:ss" when given); the players only need a path. */
    private File file(String name, String exifTime) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // ImageIO runs on the host JVM, so this writes a real 40×30 black JPEG that ExifInterface
        // can edit.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // p.jpg gets no EXIF time; only n.jpg in the picker test carries one, which decides its
        // sort position.
        if (exifTime != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
            exif.saveAttributes();
        }
        return file;
    }

    private void media(String type, File file, String time) {
        // orders and describetype both take the type, fileName holds the real path and filePath a
        // placeholder; e.g. media("3", v.mp3, "10:04:00") stores orders 3 and shootingTime
        // "2020-05-01 10:04:00".
        StartFixture.db().execSQL("insert into GPTravelLocDetailJson (highID, orders, describetype, filePath, fileName, isShow, note,"
                        + " shootingTime, timeLength, operateType, ID) values (?,?,?,?,?,'1','',?,'5','1','')",
                new Object[]{loft, type, type, "uuid-" + type, file.getAbsolutePath(), "2020-05-01 " + time});
    }

    private static AcShelf open() {
        // Spot id "777" is the loft setUp filled; the same id comes back as travelDetailID on the
        // photo editor intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcShelf.class)
                .putExtra("acShlfDetaildata", "{\"id\":\"777\",\"gtype\":\"2\",\"x\":\"116.41\",\"y\":\"39.92\"}");
        AcShelf shelf = Robolectric.buildActivity(AcShelf.class, intent).setup().get();
        // The place name is filled in asynchronously, so waiting for "北京" means loading and
        // geocoding have finished before a test acts.
        TestSupport.idleUntil(() -> "北京".equals(text(shelf, R.id.tv_location_sub)));
        return shelf;
    }

    private static String text(AcShelf shelf, int id) {
        return ((TextView) shelf.findViewById(id)).getText().toString();
    }

    /** The n-th tile's view with the given id, after the shelf is laid out and drawn. */
    private static View tile(AcShelf shelf, int n, int id) {
        RecyclerView grid = shelf.findViewById(R.id.rv_shelf);
        // Measuring, laying out and drawing a 1080×1920 frame makes the RecyclerView bind its view
        // holders; without it findViewHolderForAdapterPosition finds none.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return grid.findViewHolderForAdapterPosition(n).itemView.findViewById(id);
    }

    private static int tiles(AcShelf shelf) {
        return ((RecyclerView) shelf.findViewById(R.id.rv_shelf)).getAdapter().getItemCount();
    }

    @Test
    public void aSpotWithoutALoftOpensAnEmptyShelf() {
        // No loft row has id 999, so the adapter stays empty.
        Intent intent = new Intent(app, AcShelf.class)
                .putExtra("acShlfDetaildata", "{\"id\":\"999\",\"gtype\":\"2\",\"x\":\"116.41\",\"y\":\"39.92\"}");
        AcShelf shelf = Robolectric.buildActivity(AcShelf.class, intent).setup().get();
        assertEquals(0, tiles(shelf));
    }

    @Test
    public void tilesOpenThePhotoEditorAndTheVideoAndVoicePlayers() throws Exception {
        AcShelf shelf = open();
        assertEquals(3, tiles(shelf));
        ShadowActivity shadow = shadowOf(shelf);
        // Tiles follow shooting time: the voice clip at 10:04 is tile 0, the photo at 10:05 tile
        // 1, the video at 10:06 tile 2.
        tile(shelf, 0, R.id.container).performClick();
        Intent voice = shadow.getNextStartedActivity();
        assertEquals(AcVoicePlay.class.getName(), voice.getComponent().getClassName());
        tile(shelf, 1, R.id.container).performClick();
        // Only the photo editor is started for a result; voice and video are plain starts.
        ShadowActivity.IntentForResult photo = shadow.getNextStartedActivityForResult();
        assertEquals(AcPicEditCopy.class.getName(), photo.intent.getComponent().getClassName());
        // The path and the detail id are joined with a comma to check both in one assertion.
        assertEquals(new File(app.getCacheDir(), "p.jpg").getAbsolutePath() + ",777", photo.intent.getStringExtra("INTENT_NAME_IMAGE_PATH")
                + "," + photo.intent.getStringExtra("travelDetailID"));
        tile(shelf, 2, R.id.container).performClick();
        Intent video = shadow.getNextStartedActivity();

        // Building the recorded intent shows the player got the video's path and started playback.
        AcVideoPlay player = Robolectric.buildActivity(AcVideoPlay.class, video).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.vv_playback));
        assertEquals(new File(app.getCacheDir(), "v.mp4").getAbsolutePath(), view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }

    @Test
    public void aVoiceClipPlaysWithItsTimeAndClosesAtTheEnd() throws Exception {
        String path = new File(app.getCacheDir(), "v.mp3").getAbsolutePath();
        // Registers a 65000 ms clip so the shadow player can prepare this path; 65000 ms is 65 s,
        // shown as "01:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        AcVoicePlay voice = Robolectric.buildActivity(AcVoicePlay.class,
                new Intent(app, AcVoicePlay.class).putExtra("INTENT_NAME_VOICE_PATH", path)).setup().get();
        // Gives preparation and the first time-label update room to run on the idle looper.
        TestSupport.idleFor(400);
        assertTrue(((TextView) voice.findViewById(R.id.tv_time)).getText().toString().endsWith("/01:05"));
        // The player is a private field, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(voice, "player");
        assertTrue(player.isPlaying());
        // Finishing playback closes the voice activity.
        shadowOf(player).invokeCompletionListener();
        assertTrue(voice.isFinishing());
    }

    @Test
    public void inEditModeATileIsHiddenOrDeletedAndTheUploadStarts() throws Exception {
        AcShelf shelf = open();
        // A long click switches every tile into edit mode, so the delete button on re-laid-out
        // tiles is visible.
        tile(shelf, 1, R.id.container).performLongClick();
        assertEquals(View.VISIBLE, tile(shelf, 1, R.id.ibt_delete).getVisibility());
        tile(shelf, 1, R.id.ibt_visibility).performClick();
        // Hiding the photo stores isShow "0" with operateType "2".
        assertEquals(Arrays.asList("0,2"), rows("select isShow, operateType from GPTravelLocDetailJson where describetype='1'"));
        tile(shelf, 0, R.id.ibt_delete).performClick();
        // Deleting the voice clip marks it "yes" with operateType "3" and empties fileName, shown
        // by the trailing comma, while the row itself stays.
        assertEquals(Arrays.asList("yes,3,"), rows("select isDelete, operateType, fileName from GPTravelLocDetailJson where describetype='3'"));
        assertEquals(2, tiles(shelf));
        // A change in edit mode starts UpLoadService.
        assertEquals(UpLoadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Back in edit mode only leaves edit mode; the activity stays open and the photo, now tile
        // 0, hides its delete button.
        shelf.onBackPressed();
        assertFalse(shelf.isFinishing());
        assertEquals(View.GONE, tile(shelf, 0, R.id.ibt_delete).getVisibility());
    }

    @Test
    public void pickedPhotosJoinInShootingTimeOrderButNotTwice() throws Exception {
        AcShelf shelf = open();
        shelf.findViewById(R.id.ibt_header_right).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        String old = new File(app.getCacheDir(), "p.jpg").getAbsolutePath();
        // Paths already in the loft are handed to the picker as "disShow".
        assertTrue(picker.intent.getCharSequenceArrayListExtra("disShow").contains(old));
        ArrayList<ImageItem> picked = new ArrayList<>();
        // Re-picks p.jpg alongside a new n.jpg whose EXIF time is 10:04:30.
        for (String path : new String[]{old, file("n.jpg", "2020:05:01 10:04:30").getAbsolutePath()}) {
            ImageItem item = new ImageItem();
            item.path = path;
            picked.add(item);
        }
        // 1004 with "extra_result_items" is the result the shelf takes as picked photos.
        shadowOf(shelf).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", picked));
        // The already-present p.jpg is skipped with this toast, and only n.jpg is inserted.
        assertEquals("部分添加照片与阁楼内照片重复", ShadowToast.getTextOfLatestToast());
        // The EXIF time "2020:05:01 10:04:30" is stored as "2020-05-01 10:04:30", and the new row
        // gets orders 4.
        assertEquals(Arrays.asList("2020-05-01 10:04:30,4"), rows("select shootingTime, orders from GPTravelLocDetailJson where fileName like '%n.jpg'"));
        assertEquals(4, tiles(shelf));
        // At 10:04:30, n.jpg sorts between the voice clip (10:04:00) and p.jpg (10:05:00), so it
        // is tile 1.
        tile(shelf, 1, R.id.container).performClick();
        assertTrue(shadowOf(shelf).getNextStartedActivityForResult().intent.getStringExtra("INTENT_NAME_IMAGE_PATH").endsWith("n.jpg"));
    }

    @Test
    public void theNoteAndTheGeocodedPlaceAreSavedAndAnnounced() throws Exception {
        AcShelf shelf = open();
        // Opening the shelf has already saved the geocoded place on the loft row.
        assertEquals(Arrays.asList("北京"), rows("select locName from GPTravelDetailJson"));
        shelf.findViewById(R.id.lbt_edit).performClick();
        EditText note = shelf.findViewById(R.id.et_content);
        assertTrue(note.isEnabled());
        // The surrounding spaces are trimmed on save, and uploadType is left empty.
        note.setText(" 登上了景山 ");
        shelf.findViewById(R.id.ibt_ok).performClick();
        assertFalse(note.isEnabled());
        assertEquals(Arrays.asList("北京,登上了景山,"), rows("select locName, note, uploadType from GPTravelDetailJson"));
        Intent update = null;
        // Keeps the last "update_address" broadcast among all those sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            update = "update_address".equals(i.getAction()) ? i : update;
        }
        assertEquals("北京,777", update.getStringExtra("update_address_data") + "," + update.getStringExtra("id"));
    }

    @Test
    public void sharingWarnsUntilTheLoftIsUploadedThenSharesItWithThePlace() throws Exception {
        // Gives QQ a test account so a platform can be picked in the share dialog.
        ShareSDK.setTestAccount(QQ.NAME, "qq-1", null);
        AcShelf shelf = open();
        // While the loft has no server ID, sharing only shows this "提示" warning, and OK closes it.
        shelf.findViewById(R.id.ibt_header_right1).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) warning.findViewById(R.id.change_upload_title)).getText().toString());
        warning.findViewById(R.id.bt_ok).performClick();
        assertFalse(warning.isShowing());

        // Builds the upload tree with this loft as its only detail, so the server's reply carries
        // the detail's new id.
        JSONObject detail = new JSONObject().put("app_travelDetailId", loft).put("locName", "北京").put("travelLocDetail", new JSONArray());
        JSONObject path = new JSONObject().put("app_travelPathId", "1").put("travelDetail", new JSONArray().put(detail));
        JSONObject tree = new JSONObject().put("app_travelId", "t1").put("travelName", "我的游迹").put("uploadUser", userId)
                .put("operateType", "1").put("mobileCode", "phone-1").put("travelPath", new JSONArray().put(path));
        String id = StartFixture.api("UploadTravel", userId, "travelJson", tree.toString()).getJSONObject("message")
                .getJSONArray("travelPath").getJSONObject(0).getJSONArray("travelDetail").getJSONObject(0).getString("id");
        // Storing the server id in the local row counts as uploaded; the shelf is reopened so it
        // reads the new value.
        StartFixture.db().execSQL("update GPTravelDetailJson set ID=?", new Object[]{id});
        shelf.finish();
        shelf = open();
        shelf.findViewById(R.id.ibt_header_right1).performClick();
        // The platform dialog is told apart from the earlier warning by identity.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != warning);
        // The platform GridView is found by searching the dialog's decor view.
        GridView platforms = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        platforms.performItemClick(null, 0, 0);
        TestSupport.idleFor(50);
        // The share title joins a fixed prefix with the geocoded place.
        assertEquals("时空阁楼:我在北京", ShareSDK.getLastShare().get("title"));
    }

    /**
     * Depth-first search returning the first GridView in child order, or null when the tree has
     * none.
     */
    private static GridView find(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = find(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }
}
