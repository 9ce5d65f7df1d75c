/*
 * Tests the photo editor screen, AcPicEditCopy, under Robolectric against the app's local tables
 * and the server replacement. setUp logs in a new user before each test. The first test stores a
 * local note whose one loft holds two photos, then captions both pages of the pager and checks the
 * toasts, the result code, the rows written and the last broadcast. The second uploads a note tree
 * and opens the editor by server id. Every step reaches the shown page through page, and draw lays
 * the window out after each click that changes it.
 */
package com.fenlalix.boluoyouji.ui.start;

import static com.fenlalix.boluoyouji.ui.start.StartFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.widget.NoScrollViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicEditTest {

    private Application app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh server user; only the upload tree in the second test uses this
        // id.
        userId = StartFixture.login();
    }

    /**
     * Reads whatever fragment the adapter reports as current, so it must be called after
     * setCurrentItem, and the view it returns belongs to that page only.
     */
    private static View page(AcPicEditCopy editor) {
        NoScrollViewPager pager = editor.findViewById(R.id.edit_viewpager);
        return ((AcPicEditCopy.ViewPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    /** Runs the layout passes that follow, as the screen draws. */
    private static void draw(AcPicEditCopy editor) {
        // Clicks that add or swap views leave them unsized until a pass runs, so the whole decor
        // view is measured and laid out at a fixed 480x800 size.
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void aShelfPhotosCaptionAndPrivacyAreSavedForUploadAndAnnounced() throws Exception {
        String photo = new File(app.getCacheDir(), "p.jpg").getAbsolutePath();
        // A second photo path is made so that the loft carries two pictures and the pager shows
        // two pages.
        String second = new File(app.getCacheDir(), "q.jpg").getAbsolutePath();
        StartFixture.localNote("t1", "t1", "", "1", "2020-05-01", photo);
        // The single path row's _id is passed below as the travelPahrID extra.
        String path = rows("select _id from GPTravelPathJson").get(0);
        // The second photo goes under the only detail row, the loft that localNote created, with
        // isShow 1, so both photos are shown pages.
        StartFixture.db().insert("GPTravelLocDetailJson", null, StartFixture.values("highID", rows("select _id from GPTravelDetailJson").get(0),
                "describetype", "1", "fileName", second, "isShow", "1", "note", "", "shootingTime", "2020-05-01 10:06:00"));
        // travelDetailID 777 is the same locationId that localNote gives the loft, and the image
        // path picks the first photo.
        AcPicEditCopy editor = Robolectric.buildActivity(AcPicEditCopy.class, new Intent(app, AcPicEditCopy.class)
                .putExtra("INTENT_NAME_IMAGE_PATH", photo).putExtra("travelDetailID", "777").putExtra("travelPahrID", path)
                .putExtra("travelID", "t1")).setup().get();
        // This one tap on the opening page comes before any editing, and draw then lays out
        // whatever it changed.
        page(editor).findViewById(R.id.iv_triangle).performClick();
        draw(editor);
        String[] captions = {"看升旗", "午门"};
        // For each page: switch to it, open its editor, type the caption, confirm with the
        // header's right button and redraw. The toast and the page's tv_intro must then both
        // reflect the save.
        for (int i = 0; i < 2; i++) {
            ((NoScrollViewPager) editor.findViewById(R.id.edit_viewpager)).setCurrentItem(i);
            View page = page(editor);
            page.findViewById(R.id.ibt_edit).performClick();
            ((EditText) page.findViewById(R.id.et_intro)).setText(captions[i]);
            editor.findViewById(R.id.bt_header_right).performClick();
            draw(editor);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals(captions[i], ((TextView) page.findViewById(R.id.tv_intro)).getText().toString());
        }
        // After the saves, the editor has set result code 2 for its caller.
        assertEquals(2, shadowOf(editor).getResultCode());
        // The pager is still on page 1, so this toggles the second photo's visibility. The ordered
        // query then expects the first photo at isShow 1 and the second at 0, each with an empty
        // third column.
        page(editor).findViewById(R.id.ibt_visibility).performClick();
        assertEquals(Arrays.asList("看升旗,1,", "午门,0,"), rows("select note, isShow, uploadType from GPTravelLocDetailJson order by _id"));
        // All three tables hold one row, so the cross join yields exactly one line, and every
        // uploadType is expected to be empty.
        assertEquals(Arrays.asList(",,"), rows("select d.uploadType, p.uploadType, t.uploadType from GPTravelDetailJson d, GPTravelPathJson p, GPTraveJson t"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked. It must carry action data, the second photo's path
        // and show flag 0, which matches the visibility toggle just made.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("data," + second + ",0", last.getAction() + "," + last.getStringExtra("update_url") + "," + last.getStringExtra("update_show"));
    }

    @Test
    public void serverPicturesAreShownFromGetPicture() throws Exception {
        JSONObject loc = new JSONObject().put("app_travelLocDetailId", "1").put("describetype", "1").put("note", "午门").put("isShow", "1");
        JSONObject detail = new JSONObject().put("app_travelDetailId", "1").put("travelLocDetail", new JSONArray().put(loc));
        // The tree has one path holding one detail with one picture entry, and the caption sits in
        // that entry's note.
        JSONObject tree = new JSONObject().put("app_travelId", "t2").put("travelName", "我的游迹").put("uploadUser", userId)
                .put("operateType", "1").put("mobileCode", "phone-1")
                .put("travelPath", new JSONArray().put(new JSONObject().put("app_travelPathId", "1").put("travelDetail", new JSONArray().put(detail))));
        // The server's answer echoes the tree with its ids, and the detail's id is what the editor
        // receives.
        String id = StartFixture.api("UploadTravel", userId, "travelJson", tree.toString()).getJSONObject("message")
                .getJSONArray("travelPath").getJSONObject(0).getJSONArray("travelDetail").getJSONObject(0).getString("id");
        // No local path extras are given, so the editor can only get its pictures by the server id
        // and type.
        AcPicEditCopy editor = Robolectric.buildActivity(AcPicEditCopy.class, new Intent(app, AcPicEditCopy.class)
                .putExtra("isMix", true).putExtra("id", id).putExtra("type", "1")).setup().get();
        NoScrollViewPager pager = editor.findViewById(R.id.edit_viewpager);
        // The adapter is set only after the asynchronous answer arrives, so the test idles until
        // it exists.
        TestSupport.idleUntil(() -> pager.getAdapter() != null);
        assertEquals("午门", ((TextView) page(editor).findViewById(R.id.tv_intro)).getText().toString());
        // In this mode the page shows its mix_menu.
        assertEquals(View.VISIBLE, page(editor).findViewById(R.id.mix_menu).getVisibility());
    }
}
