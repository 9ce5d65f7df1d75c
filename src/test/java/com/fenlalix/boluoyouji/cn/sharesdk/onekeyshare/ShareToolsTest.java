/*
 * Drives ShareTools.share through its platform dialog. share() builds a bare activity, finds the
 * platform grid in the newest dialog, clicks the item whose Platform name matches, idles, and
 * returns the SDK's last recorded share parameters. The @Before step clears all test accounts, so
 * a platform has an account only when a test sets one. The last test depends on this to reach the
 * cancelled path, where the last share is null.
 */
package com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenlalix.boluoyouji.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class ShareToolsTest {

    @Before
    public void clearAccounts() {
        ShareSDK.clearTestAccounts();
    }

    /** Shares through the platform page, tapping the named platform. */
    private static Platform.ShareParams share(String url, String imageUrl, String title, String platform) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareTools.share(url, imageUrl, title, activity);
        // getLatestDialog returns whatever dialog was shown last, so the platform page must be the
        // newest dialog when share returns.
        Dialog page = ShadowDialog.getLatestDialog();
        GridView grid = find(page.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every item with a matching name is clicked, not only the first. A null view is
            // enough for the grid's item listener here.
            if (((Platform) grid.getAdapter().getItem(i)).getName().equals(platform)) {
                grid.performItemClick(null, i, i);
            }
        }
        TestSupport.idleFor(50);
        return ShareSDK.getLastShare();
    }

    /**
     * Returns the first GridView found depth-first, or null when there is none. A null result
     * would make share() throw at getAdapter.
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

    @Test
    public void handsTitleLinkAndPictureToThePlatform() {
        ShareSDK.setTestAccount(Wechat.NAME, "wx-1", null);
        Platform.ShareParams sp = share("http://host/s/7", "http://host/p/7.jpg", "我的时空阁楼", Wechat.NAME);
        assertEquals("我的时空阁楼", sp.get("title"));
        assertEquals("http://host/s/7", sp.get("url"));
        assertEquals("http://host/s/7", sp.get("titleUrl"));
        assertEquals("http://host/p/7.jpg", sp.get("imageUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTitleAndPictureFallBackToAppNameAndDefaultPicture() {
        ShareSDK.setTestAccount(QQ.NAME, "qq-1", null);
        Platform.ShareParams sp = share("http://host/s/8", "", "", QQ.NAME);
        // With an empty title, the title is expected to equal the "site" value. With an empty
        // image URL, imageUrl stays unset and a local default picture path is sent instead.
        assertEquals(sp.get("site"), sp.get("title"));
        assertNull(sp.get("imageUrl"));
        assertTrue(sp.get("imagePath").endsWith("/default/default_pic.png"));
    }

    @Test
    public void withoutAnAccountTheShareIsCancelled() {
        assertNull(share("http://host/s/9", "", "t", QQ.NAME));
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
    }
}
