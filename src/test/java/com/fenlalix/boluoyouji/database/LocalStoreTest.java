/*
 * Makes two checks on the local store. The first writes rows straight into the travel, path, loft
 * and media tables, then reads them back through UpLoadTravelNote.getUploadData as one JSON tree
 * per travel. The second clears the route-book store and uses RouteBookTest's helpers to sign in,
 * create a journey and download it. It then expects tile PNGs named as three numbers joined by
 * underscores in that journey's folder.
 */
package com.fenlalix.boluoyouji.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalix.boluoyouji.net.UpLoadTravelNote;
import com.fenlalix.boluoyouji.utils.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.me.RouteBookTest;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Recorded travels, stored with the recording screens' statements, come back as UpLoadService's upload trees, each with its own rows. */
    @Test
    public void recordedTravelIsReadBackAsTheUploadTree() throws Exception {
        SQLiteDatabase db = new CupboardSQLiteOpenHelper(context).getWritableDatabase();
        String insertTravel = "REPLACE INTO GPTraveJson (app_travelId,journeyId,travelName,beginTime,uploadUser,operateType,userUpdateTime,ID) values (?,?,?,?,?,?,?,?)";
        String insertPath = "insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes, travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) values(?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(insertTravel, new Object[]{"20240501", "20240501", "我的游迹", "2024-05-01", "7", "1", "2024-05-01 08:00:00", ""});
        // The path's highID equals the travel's app_travelId "20240501", which is what nests this
        // path under that travel in the tree.
        db.execSQL(insertPath, new Object[]{"1", "1", "116.1,39.1;116.2,39.2", "1234.5", "60", "2024-05-01", "2024-05-01 08:00:00", "08:00:00;08:01:00", "1", "20240501", ""});
        // highID "1" points at the path's row id. That id is 1 only because this path is the first
        // row in the table. The media rows' highID "1" points at this row the same way.
        db.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, operateType, highID, note, userUpdateTime, scenicType, ID, locationType) values(?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"1", "u42", "116.2,39.2", "故宫", "1", "1", "", "2024-05-01 08:01:00", "0", "", "2"});
        String insertLocDetail = "insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, filePath, fileName, note, isShow, userUpdateTime, shootingTime, operateType, highID, totalTime, uploadType, timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(insertLocDetail, new Object[]{"", "1", "1", "uuid-1", "/sdcard/a.jpg", "", "1", "2024-05-01 08:01:00", "2024-05-01 08:01:00", "1", "1", "", "", "0"});
        // deleted before it was ever uploaded: nothing to send
        db.execSQL(insertLocDetail, new Object[]{"", "2", "1", "uuid-2", "/sdcard/b.jpg", "", "1", "2024-05-01 08:02:00", "2024-05-01 08:02:00", "3", "1", "", "", "0"});

        // a second travel of another day, with a path and no loft yet
        db.execSQL(insertTravel, new Object[]{"20240502", "20240502", "我的游迹", "2024-05-02", "7", "1", "2024-05-02 08:00:00", ""});
        db.execSQL(insertPath, new Object[]{"1", "1", "116.3,39.3", "0", "0", "2024-05-02", "2024-05-02 08:00:00", "08:00:00", "1", "20240502", ""});

        List<JSONObject> trees = UpLoadTravelNote.getUploadData(db, "imei-1");
        db.close();

        // The travels come back in day order. The second travel's path carries an empty
        // travelDetail array rather than no array.
        assertEquals(2, trees.size());
        assertEquals(0, trees.get(1).getJSONArray("travelPath").getJSONObject(0).getJSONArray("travelDetail").length());
        JSONObject travel = trees.get(0);
        assertEquals("20240501", travel.getString("app_travelId"));
        assertEquals("imei-1", travel.getString("mobileCode"));
        assertEquals(1, travel.getJSONArray("travelPath").length());
        JSONObject path = travel.getJSONArray("travelPath").getJSONObject(0);
        assertEquals("116.1,39.1;116.2,39.2", path.getString("travelPath"));
        JSONObject detail = path.getJSONArray("travelDetail").getJSONObject(0);
        assertEquals("", detail.getString("locationId"));
        assertEquals("42", detail.getString("userLocId"));
        assertEquals(1, detail.getJSONArray("travelLocDetail").length());
        assertEquals("uuid-1", detail.getJSONArray("travelLocDetail").getJSONObject(0).getString("filePath"));
    }

    /** A route book downloaded for offline use (AcMyRouteBook) leaves its map as tile pictures in the journey's folder. */
    @Test
    public void aDownloadedRouteBookLeavesItsMapTiles() throws Exception {
        TestSupport.resetRouteBookStore();
        String jid = RouteBookTest.newJourney(RouteBookTest.signInNewUser(), "101");
        RouteBookTest.download(jid);
        // If the folder does not exist, list returns null, and the test then fails with a
        // NullPointerException instead of the assertion.
        String[] tiles = new File(Tools.getAppDir() + "/routebook/" + jid).list((dir, name) -> name.matches("\\d+_\\d+_\\d+\\.png"));
        assertTrue(tiles.length > 0);
    }
}
