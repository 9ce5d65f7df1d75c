/*
 * Tests the 我的 tab inside MainAc and the screens around it, after logging in through AccountTest's
 * helpers so the tab loads a real user. meTab stores userDefaultTab before building MainAc, then
 * finds FgMecopy1 among the attached fragments and returns its view. The MainAc is passed back
 * through a one-element array so tests can read the intents it starts. Profile edits go through a
 * popup opened from the avatar, and each change is checked both on screen and in the user
 * preferences.
 */
package com.fenlalix.boluoyouji.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.ui.customTrip.CustomTripActivity;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.ui.shelf.AcShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "我的" tab (profile, avatar, nickname, menu rows), the studio edit and the first-use guides. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * The application's user preferences, fetched after the server is started for each test.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        TestSupport.server();
        sp = TestSupport.userPrefs(RuntimeEnvironment.getApplication());
    }

    /** MainAc opened on the "我的" tab for a logged-in user; returns the tab's root view. */
    private View meTab(MainAc[] host) {
        AccountTest.loggedInUser("secret1");
        // The tab index is committed before MainAc is built, so the activity already sees it when
        // it chooses its opening tab.
        sp.edit().putInt("userDefaultTab", 2).commit();
        host[0] = Robolectric.buildActivity(MainAc.class).setup().get();
        // Walks the attached fragments. If none is FgMecopy1, the helper fails rather than
        // returning null.
        for (Fragment f : host[0].getSupportFragmentManager().getFragments()) {
            if (f instanceof FgMecopy1) {
                return f.getView();
            }
        }
        throw new AssertionError("no FgMecopy1");
    }

    private View editProfile(View me) {
        // Tapping the avatar shows a popup window. The latest popup the application recorded is
        // taken as the edit popup.
        me.findViewById(R.id.iv_avatar).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void profileFootprintAvatarAndNickname() {
        View me = meTab(new MainAc[1]);
        TextView nick = (TextView) me.findViewById(R.id.tv_nick);
        // A new account's nickname starts with 游友, and the same text is cached under name.
        TestSupport.idleUntil(() -> nick.getText().toString().startsWith("游友"));
        assertEquals(nick.getText().toString(), sp.getString("name", ""));

        // A journey through city 101 gives the footprint map something to place.
        RouteBookTest.newJourney(sp.getString("userid", ""), "101");
        WebView map = (WebView) me.findViewById(R.id.me_web);
        // The page-finished callback for FootPrint.html is fired by hand. The tab then loads a
        // javascript:addMarker( URL, which the test expects to contain 116.397.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/FootPrint.html");
        TestSupport.idleUntil(() -> shadowOf(map).getLastLoadedUrl().startsWith("javascript:addMarker("));
        assertTrue(shadowOf(map).getLastLoadedUrl().contains("116.397"));

        // Choosing iv_3 stores an avatar path ending in /c6.png.
        editProfile(me).findViewById(R.id.iv_3).performClick();
        TestSupport.idleUntil(() -> sp.getString("avatar", "").endsWith("/c6.png"));

        // The popup is opened again for the nickname. Confirming updates both the label and the
        // cached name.
        View popup = editProfile(me);
        ((EditText) popup.findViewById(R.id.et_nick)).setText("波罗");
        popup.findViewById(R.id.confirm_nick_name).performClick();
        TestSupport.idleUntil(() -> nick.getText().toString().equals("波罗"));
        assertEquals("波罗", sp.getString("name", ""));
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        MainAc[] host = new MainAc[1];
        View me = meTab(host);
        // getNextStartedActivity removes each intent it returns, so each assertion reads the
        // launch from the row clicked just before it.
        me.findViewById(R.id.wish_button).performClick();
        Intent lines = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(AcMyLines.class.getName(), lines.getComponent().getClassName());
        assertEquals("地图攻略", lines.getStringExtra("title"));
        me.findViewById(R.id.myline_button).performClick();
        assertEquals("过往游迹", shadowOf(host[0]).getNextStartedActivity().getStringExtra("title"));
        me.findViewById(R.id.set_button).performClick();
        assertEquals(AcSettings.class.getName(), shadowOf(host[0]).getNextStartedActivity().getComponent().getClassName());
        // The flag is cleared first, so the assertion shows that the make-line button sets it.
        TravelsApplication.setNewCustomTrip(false);
        me.findViewById(R.id.ibt_makeline).performClick();
        assertEquals(CustomTripActivity.class.getName(), shadowOf(host[0]).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TravelsApplication.isNewCustomTrip());
    }

    @Test
    public void studioEditSavesThenShows() {
        AccountTest.loggedInUser("secret1");
        AcMyStudioEdit edit = AccountTest.start(AcMyStudioEdit.class, new Intent());
        AccountTest.type(edit, R.id.ibt_edit_tittle, "波罗工作室");
        AccountTest.type(edit, R.id.ibt_edit_introduce, "海岛路线");
        // The price is typed as a bare 8. The studio screen later shows it as 用我的路书需要8元.
        AccountTest.type(edit, R.id.ibt_edit_price, "8");
        edit.findViewById(R.id.ibt_studiosure).performClick();
        TestSupport.idleUntil(edit::isFinishing);
        // Saving finishes the screen without setting a result, so the result code stays
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        // With room set to "1", the reopened edit screen is expected to load the saved title and
        // price.
        sp.edit().putString("room", "1").commit();
        AcMyStudioEdit again = AccountTest.start(AcMyStudioEdit.class, new Intent());
        EditText title = (EditText) again.findViewById(R.id.ibt_edit_tittle);
        TestSupport.idleUntil(() -> title.getText().toString().equals("波罗工作室"));
        assertEquals("8", ((EditText) again.findViewById(R.id.ibt_edit_price)).getText().toString());

        AcMyStudio studio = AccountTest.start(AcMyStudio.class, new Intent());
        TextView studioTitle = (TextView) studio.findViewById(R.id.studio_tittle);
        TestSupport.idleUntil(() -> studioTitle.getText().toString().equals("波罗工作室"));
        assertEquals("用我的路书需要8元", ((TextView) studio.findViewById(R.id.studio_myprice)).getText().toString());
    }

    @Test
    public void aStudioSavedWithATitleOnlyShowsItsTitleWhenEditedAgain() {
        AccountTest.loggedInUser("secret1");
        AcMyStudioEdit edit = AccountTest.start(AcMyStudioEdit.class, new Intent());
        AccountTest.type(edit, R.id.ibt_edit_tittle, "波罗工作室");
        // Only the title was typed. The reopened screen must still show it even though
        // introduction and price stayed empty.
        edit.findViewById(R.id.ibt_studiosure).performClick();
        TestSupport.idleUntil(edit::isFinishing);

        sp.edit().putString("room", "1").commit();
        AcMyStudioEdit again = AccountTest.start(AcMyStudioEdit.class, new Intent());
        EditText title = (EditText) again.findViewById(R.id.ibt_edit_tittle);
        TestSupport.idleUntil(() -> title.getText().toString().equals("波罗工作室"));
    }

    @Test
    public void guidePagesThenOnward() {
        // SHELF mode carries acShlfDetaildata, which must be passed on to AcShelf when the guide
        // ends.
        Intent shelf = new Intent().putExtra("guide_flag", GuideActivity.SHELF).putExtra("acShlfDetaildata", "x");
        GuideActivity guide = AccountTest.start(GuideActivity.class, shelf);
        View dots = guide.findViewById(R.id.ll);
        // After one tap, the first dot is enabled and the second is not. The second tap starts
        // AcShelf, finishes the guide and clears SHELF_FIRST.
        guide.findViewById(R.id.guide_layout).performClick();
        assertTrue(((android.view.ViewGroup) dots).getChildAt(0).isEnabled());
        assertTrue(!((android.view.ViewGroup) dots).getChildAt(1).isEnabled());
        guide.findViewById(R.id.guide_layout).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(AcShelf.class.getName(), next.getComponent().getClassName());
        assertEquals("x", next.getStringExtra("acShlfDetaildata"));
        assertTrue(guide.isFinishing());
        assertTrue(!sp.getBoolean("SHELF_FIRST", true));

        // In ME mode, one tap finishes the guide and clears ME_FIRST. What it starts is not
        // checked.
        GuideActivity me = AccountTest.start(GuideActivity.class, new Intent().putExtra("guide_flag", GuideActivity.ME));
        me.findViewById(R.id.guide_layout).performClick();
        assertTrue(me.isFinishing());
        assertTrue(!sp.getBoolean("ME_FIRST", true));
    }
}
