/*
 * Starts LocationService in recording mode with fine and coarse location permissions granted. It
 * feeds three GPS locations through the shadow LocationManager and sends stop_record between the
 * second and third. Every location is expected to be broadcast: the accuracy-10 ones on
 * location_service_action and the accuracy-800 one on location_service_action_notaccuracy. Only
 * the first is expected in GPPathModel. The third is broadcast but not stored, which shows that
 * stop_record ends storage but not location updates.
 */
package com.fenlalix.boluoyouji.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * The millisecond time is reused as elapsed realtime. For example, 10000 ms becomes
     * 10,000,000,000 ns, so both clocks put consecutive locations 10 s apart.
     */
    private static Location fix(double lon, double lat, float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(accuracy);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }

    @Test
    public void recordingBroadcastsEveryFixAndStoresAccurateOnesUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // location_operate 1, with isToday and hasRecord set to true, is the recording start. The
        // journey and travel ids are both "j".
        Intent start = new Intent(app, LocationService.class).putExtra("location_operate", 1)
                .putExtra("isToday", true).putExtra("hasRecord", true).putExtra("journeyId", "j").putExtra("travelId", "j")
                .putExtra("currentDayTh", "1");
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

        lm.simulateLocation(fix(116.40, 39.90, 10, 10000));
        lm.simulateLocation(fix(116.41, 39.91, 800, 20000));
        TestSupport.idleFor(50);
        app.sendBroadcast(new Intent("stop_record"));
        TestSupport.idleFor(50);
        lm.simulateLocation(fix(116.42, 39.92, 10, 30000));
        TestSupport.idleFor(50);

        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().startsWith("location_service_action")) {
                // x carries the longitude. It is expected as 116.4 for the input 116.40.
                sent.add(i.getAction() + " " + new JSONObject(i.getStringExtra("location_datas")).getString("x"));
            }
        }
        assertEquals("[location_service_action 116.4, location_service_action_notaccuracy 116.41, location_service_action 116.42]",
                sent.toString());
        // A new helper opens the same database file the service wrote to, so the stored rows are
        // visible here.
        Cursor points = new CupboardSQLiteOpenHelper(app).getWritableDatabase()
                .rawQuery("select longitude, latitude from GPPathModel", null);
        assertEquals(1, points.getCount());
        points.moveToFirst();
        assertEquals("116.4,39.9", points.getString(0) + "," + points.getString(1));
        points.close();
    }
}
