// Replacement for the app's backend: builds a route book's offline files (an MBTiles map of plain tiles and a places database) for DownLoadJourney.
package stubserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The files are SQLite databases in the tables the app's OfflineDatabaseHelper maps. They are written with Android's
 * SQLite, so they can be made only where that runs (the app's host, e.g. Robolectric); run alone, the server offers
 * no offline pack (DownLoadJourney answers empty URLs, hasPack "0").
 */
final class Pack {

    private static Boolean available;

    private Pack() {
    }

    static synchronized boolean available() {
        if (available == null) {
            try {
                Class.forName("android.database.sqlite.SQLiteDatabase");
                SQLiteDatabase.create(null).close();
                available = true;
            } catch (Throwable e) {
                available = false;
            }
        }
        return available;
    }

    private interface Fill {
        void fill(SQLiteDatabase db);
    }

    private static byte[] build(Fill fill) throws IOException {
        File f = File.createTempFile("pack", ".db");
        f.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        try {
            fill.fill(db);
        } finally {
            db.close();
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        f.delete();
        new File(f.getPath() + "-journal").delete();
        return bytes;
    }

    private static List<double[]> points(Api api, Journeys.Journey j) {
        List<double[]> out = new ArrayList<>();
        for (Journeys.City c : j.cities) {
            out.add(new double[]{c.x, c.y});
            for (Journeys.Plan p : c.plans) {
                for (Journeys.Spot s : p.spots) {
                    out.add(new double[]{s.x, s.y});
                }
            }
        }
        return out;
    }

    /** The map: the tiles (zoom 3 up, at most about 400) over the route book's places, each a plain tile. */
    static byte[] map(Api api, Journeys.Journey j) throws IOException {
        List<double[]> pts = points(api, j);
        return build(db -> {
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
            ContentValues meta = new ContentValues();
            meta.put("name", "name");
            meta.put("value", j.name);
            db.insert("metadata", null, meta);
            byte[] tile = Media.png(256, 0xE8F0E0);
            int count = 0;
            for (int z = 3; z <= 12 && count < 400 && !pts.isEmpty(); z++) {
                int x1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, y1 = Integer.MAX_VALUE, y2 = Integer.MIN_VALUE;
                for (double[] p : pts) {
                    int tx = (int) Math.floor((p[0] + 180) / 360 * (1 << z));
                    double lat = Math.toRadians(p[1]);
                    int ty = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << z));
                    x1 = Math.min(x1, tx);
                    x2 = Math.max(x2, tx);
                    y1 = Math.min(y1, ty);
                    y2 = Math.max(y2, ty);
                }
                if (count + (x2 - x1 + 1) * (y2 - y1 + 1) > 400) {
                    break;
                }
                for (int x = x1; x <= x2; x++) {
                    for (int y = y1; y <= y2; y++) {
                        ContentValues v = new ContentValues();
                        v.put("zoom_level", z);
                        v.put("tile_column", x);
                        v.put("tile_row", (1 << z) - 1 - y);
                        v.put("tile_data", tile);
                        db.insert("tiles", null, v);
                        count++;
                    }
                }
            }
        });
    }

    /** The places: each seed city and spot of the route book with its text and pictures. */
    static byte[] resource(Api api, Journeys.Journey j) throws IOException {
        List<Places.Place> places = new ArrayList<>();
        for (Journeys.City c : j.cities) {
            places.add(api.places.get(c.id));
            for (Journeys.Plan p : c.plans) {
                for (Journeys.Spot s : p.spots) {
                    places.add(api.places.get(s.locationId));
                }
            }
        }
        return build(db -> {
            db.execSQL("CREATE TABLE RESOURCE_IMAGE (location_id INTEGER, image_data BLOB)");
            db.execSQL("CREATE TABLE TBL_LOCATIONINFO (ID INTEGER, COUNTRY TEXT, PROVINCE TEXT, CITY TEXT, AREA TEXT, LONGITUDE INTEGER,"
                    + " LATITUDE INTEGER, LOCATIONNAME TEXT, LOCATIONTYPE INTEGER, IMAGE TEXT, LOCATIONPINYIN TEXT, AREARECT TEXT,"
                    + " DISPLAYORDER TEXT, INSERTFLG TEXT, STATE TEXT, LOCATIONNAME_EN TEXT, LOCATIONNAME_LOC TEXT, COMPANYID INTEGER,"
                    + " ALIAS TEXT, ADDRESS TEXT, KEYTIMES TEXT, HOT INTEGER, HAVETOGO INTEGER)");
            db.execSQL("CREATE TABLE TBL_LOCATIONMEDIAINFO (LOCATIONID INTEGER, INTRODUCTION TEXT, NOTE TEXT, TEL TEXT, STORY TEXT, TIPS TEXT)");
            List<String> done = new ArrayList<>();
            for (Places.Place p : places) {
                if (p == null || done.contains(p.id)) {
                    continue;
                }
                Places.Place country = api.places.up(p, "1"), city = api.places.up(p, "2");
                for (int n = 1; n <= 2; n++) {
                    ContentValues img = new ContentValues();
                    img.put("location_id", Integer.parseInt(p.id));
                    img.put("image_data", Media.png(64, Media.color(p.id + "_" + n)));
                    db.insert("RESOURCE_IMAGE", null, img);
                }
                ContentValues v = new ContentValues();
                v.put("ID", Integer.parseInt(p.id));
                v.put("COUNTRY", country.name);
                v.put("PROVINCE", "");
                v.put("CITY", city == null ? "" : city.name);
                v.put("AREA", "");
                v.put("LONGITUDE", Math.round(p.x * 1e6));
                v.put("LATITUDE", Math.round(p.y * 1e6));
                v.put("LOCATIONNAME", p.name);
                v.put("LOCATIONTYPE", p.locType == null || p.locType.isEmpty() ? 0 : Integer.parseInt(p.locType));
                v.put("IMAGE", api.places.pic(p.id, 1));
                v.put("AREARECT", p.rect);
                v.put("DISPLAYORDER", String.valueOf(done.size()));
                done.add(p.id);
                v.put("LOCATIONNAME_EN", p.english);
                v.put("LOCATIONNAME_LOC", p.name);
                v.put("COMPANYID", 0);
                v.put("HOT", 0);
                v.put("HAVETOGO", 0);
                db.insert("TBL_LOCATIONINFO", null, v);
                ContentValues m = new ContentValues();
                m.put("LOCATIONID", Integer.parseInt(p.id));
                m.put("INTRODUCTION", p.summary);
                m.put("NOTE", "");
                m.put("TEL", "");
                m.put("STORY", p.story == null ? "" : p.story);
                m.put("TIPS", String.join("#^#", p.tips));
                db.insert("TBL_LOCATIONMEDIAINFO", null, m);
            }
        });
    }
}
