/*
 * Exercises UpLoadService against the local database and the server replacement. setUp registers a
 * new user, signs it in, sets upload_condition to 1, and creates the service without starting it.
 * Each test then starts the service with an Intent and waits on database state through idleUntil.
 * The first test sends cached points through stop_record, start_transform and fgstart_stop_record
 * and checks how they merge into paths. The second checks that a whole note and its three queued
 * video files all get server ids.
 */
package com.fenlalix.boluoyouji.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpLoadServiceTest {

    private Application app;
    private SQLiteDatabase db;
    private ServiceController<UpLoadService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new CupboardSQLiteOpenHelper(app).getWritableDatabase();
        // The phone is "13" followed by nanoTime modulo one billion, zero-padded to nine digits by
        // %09d, so 42 gives 13000000042. This keeps the tests in one JVM from registering the same
        // phone twice.
        String userId = TestSupport.newUser(String.format("13%09d", System.nanoTime() % 1000000000L));
        TestSupport.userPrefs(app).edit().putString("IsLogin", "1").putString("userid", userId).putString("mobileCode", "phone-1").commit();
        app.getSharedPreferences("UploadCondition", 0).edit().putInt("upload_condition", 1).commit();
        service = Robolectric.buildService(UpLoadService.class).create();
    }

    /**
     * keyValues alternate column and value, so an odd count throws ArrayIndexOutOfBoundsException.
     * The result is the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    private long insert(String table, String... keyValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            v.put(keyValues[i], keyValues[i + 1]);
        }
        return db.insert(table, null, v);
    }

    /**
     * Collects the first column of every row as a string.
     */
    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            out.add(cursor.getString(0));
        }
        cursor.close();
        return out;
    }

    /**
     * Sets only time, longitude and latitude. Every other GPPathModel column keeps its default.
     */
    private void point(String lon, String lat, String time) {
        insert("GPPathModel", "currentTime", time, "longitude", lon, "latitude", lat);
    }

    @Test
    public void cachedPointsJoinTheLastPathWithin300mElseStartANewOne() {
        insert("GPTraveJson", "app_travelId", "k1", "journeyId", "k1", "travelName", "我的游迹", "ID", "");
        point("116.4000", "39.9000", "10:00:00");
        point("116.4010", "39.9010", "10:05:00");
        // The first start carries the recording context: journey, travel and day 1. The
        // upload_operate start follows as a separate command with start id 2.
        service.withIntent(new Intent(app, UpLoadService.class).putExtra("isToday", true).putExtra("journeyId", "k1")
                .putExtra("travelId", "k1").putExtra("currentDayTh", "1")).startCommand(0, 1);
        service.withIntent(new Intent(app, UpLoadService.class).putExtra("upload_operate", 1)).startCommand(0, 2);
        app.sendBroadcast(new Intent("stop_record"));
        // The wait ends once the cached points have all been removed from GPPathModel, which is
        // taken as the sign they were written into a path.
        TestSupport.idleUntil(() -> rows("select _id from GPPathModel").isEmpty());
        // The two points are about 140 m apart (0.001° of longitude is about 85 m at this
        // latitude, and 0.001° of latitude is about 111 m). They end up in one path of lon,lat
        // pairs joined by semicolons.
        assertEquals("[116.4000,39.9000;116.4010,39.9010]", rows("select travelPath from GPTravelPathJson").toString());

        // This point is about 100 m from the last one, within 300 m, so it is expected to extend
        // path 1.
        point("116.4020", "39.9015", "10:20:00");
        app.sendBroadcast(new Intent("start_transform"));
        TestSupport.idleUntil(() -> rows("select _id from GPPathModel").isEmpty());
        // This point is about 10 km away, beyond 300 m, so it is expected to start path 2.
        point("116.5000", "39.9500", "11:00:00");
        app.sendBroadcast(new Intent("fgstart_stop_record"));
        TestSupport.idleUntil(() -> rows("select _id from GPPathModel").isEmpty());
        // The expected text shows each path's final point twice, in path 1 and in path 2 alike.
        assertEquals("[1:116.4000,39.9000;116.4010,39.9010;116.4020,39.9015;116.4020,39.9015, 2:116.5000,39.9500;116.5000,39.9500]",
                rows("select orders || ':' || travelPath from GPTravelPathJson where highID='k1' and atDay='1' order by orders").toString());
    }

    @Test
    public void theNoteGoesUpThenEveryQueuedFile() throws Exception {
        // Both journeyId and ID are empty here. The assertion below expects ID to be filled in
        // once the note is uploaded.
        insert("GPTraveJson", "app_travelId", "k2", "journeyId", "", "travelName", "我的游迹", "beginTime", "2020-01-01",
                "uploadUser", "", "operateType", "1", "userUpdateTime", "2020-01-01 10:00:00", "ID", "");
        long path = insert("GPTravelPathJson", "highID", "k2", "atDay", "1", "orders", "1", "travelPath", "116.4,39.9;116.41,39.91",
                "pathLength", "1400", "pathTimes", "600", "travelDate", "2020-01-01", "travelPointTime", "10:00:00;10:10:00",
                "userUpdateTime", "2020-01-01 10:10:00", "operateType", "1", "ID", "");
        // highID is the path's row id returned by insert, and each media row's highID is this
        // row's id. This is how the rows are chained in this test.
        long loft = insert("GPTravelDetailJson", "highID", String.valueOf(path), "orders", "1", "locationId", "99", "coordinates",
                "116.41,39.91", "locName", "时空阁楼", "note", "", "scenicType", "1", "locationType", "666", "userUpdateTime",
                "2020-01-01 10:10:00", "operateType", "1", "ID", "");
        for (int i = 1; i <= 3; i++) {
            File file = new File(app.getCacheDir(), "v" + i + ".mp4");
            FileOutputStream out = new FileOutputStream(file);
            out.write(("clip " + i).getBytes("UTF-8"));
            out.close();
            // filePath holds "uuid-i" and fileName holds the clip's absolute path. The wait below
            // expects filePath to be cleared once each file is sent.
            insert("GPTravelLocDetailJson", "highID", String.valueOf(loft), "orders", String.valueOf(i), "describetype", "2",
                    "filePath", "uuid-" + i, "fileName", file.getAbsolutePath(), "note", "", "isShow", "1", "userUpdateTime",
                    "2020-01-01 10:10:00", "shootingTime", "2020-01-01 10:10:00", "timeLength", "3", "operateType", "1", "ID", "");
        }
        service.withIntent(new Intent(app, UpLoadService.class).putExtra("upload_operate", 1)).startCommand(0, 1);
        TestSupport.idleUntil(() -> rows("select filePath from GPTravelLocDetailJson where filePath != ''").isEmpty());
        assertFalse(rows("select ID from GPTraveJson").get(0).isEmpty());
        // All three media rows are expected to carry a server ID once their files are sent.
        assertEquals(3, rows("select ID from GPTravelLocDetailJson where ID != ''").size());
    }
}
