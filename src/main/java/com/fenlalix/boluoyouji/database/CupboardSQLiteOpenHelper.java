package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local travel store: one table per GP* class, named after it, with an _id key and one text
 * column per public field.
 */
public class CupboardSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "travel.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[][] TABLES = {
            {"GPTraveJson", "app_travelId", "journeyId", "beginTime", "travelName", "uploadType", "userUpdateTime",
                    "uploadUser", "operateType", "ID"},
            {"GPTravelPathJson", "highID", "uploadType", "travelDate", "operateType", "orders", "pathTimes",
                    "pathLength", "travelPointTime", "travelPath", "atDay", "userUpdateTime", "ID"},
            {"GPTravelDetailJson", "locationId", "highID", "locName", "coordinates", "note", "scenicType",
                    "locationType", "orders", "uploadType", "userUpdateTime", "operateType", "ID"},
            {"GPTravelLocDetailJson", "app_travelLocDetailId", "highID", "describetype", "orders", "uploadType",
                    "fileName", "filePath", "totalTime", "timeLength", "note", "isShow", "isDelete", "userUpdateTime",
                    "shootingTime", "ID", "operateType"},
            {"GPPathModel", "uploadType", "currentTime", "latitude", "longitude"}};

    public CupboardSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table[0])
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < table.length; i++) {
                sql.append(", ").append(table[i]).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
