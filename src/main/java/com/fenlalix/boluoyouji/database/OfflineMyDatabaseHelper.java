/*
 * Process-wide singleton helper for journey.db in the app directory's routebook folder. It creates
 * the file and its five tables on construction and caches one ORMLite DAO per entity. JourneyDAO,
 * OfflineDayEventDAO and OfflineLocalDAO all reach the database through getHelper, so they share
 * this single instance. Both database getters open the absolute path on every call, not the
 * default app database location.
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.utils.Tools;

import java.io.File;
import java.sql.SQLException;

/**
 * 数据库构造获得数据库连接句柄
 */
public class OfflineMyDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Used both for the file under routebook and as the name handed to super.
     */
    private static final String DATABASE_NAME = "journey.db";
    /**
     * onUpgrade drops and recreates all five tables, so raising this number loses every stored
     * row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The only instance, built from the application context on the first getHelper call.
     */
    private static OfflineMyDatabaseHelper instance;
    private Context context;
    private String databasePath;

    private Dao<Journey, Integer> journeyDao;
    private Dao<OfflineUserJourney, Integer> offlineuserJourneyDao;
    private Dao<OfflinePlan, Integer> offlinePlanDao;
    private Dao<OfflineLocal, Integer> offlineLoaclDao;
    private Dao<OfflineDayEvent, Integer> offlineDayEventDao;

    /**
     * Switches to the application context so the singleton holds no reference to an Activity. The
     * method-level lock already makes the inner null check run one caller at a time.
     */
    public static synchronized OfflineMyDatabaseHelper getHelper(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (OfflineMyDatabaseHelper.class) {
                if (instance == null)
                    instance = new OfflineMyDatabaseHelper(context);
            }
        }
        return instance;
    }

    private OfflineMyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
        try{
            // dir is the database file itself. When it is missing, createNewFile makes an empty
            // one. Both branches then open the file and call ORMLite's one-argument onCreate,
            // which leads to the table setup below.
            File dir = new File(Tools.getAppDir() + "/routebook", DATABASE_NAME);
            databasePath = Tools.getAppDir() + "/routebook/" + DATABASE_NAME;
            if (dir.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                onCreate(db);
                db.close();
            } else {
                // Throws if the routebook folder does not exist. The exception is only printed,
                // which leaves the helper without tables.
                dir.createNewFile();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                onCreate(db);
                db.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Opens a new read-write connection on every call, for any caller that asks this helper
        // for a database.
        return SQLiteDatabase.openDatabase(databasePath,null,SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(databasePath,null,SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Log.i(OfflineDatabaseHelper.class.getName(), "onCreate");

        try {
            // createTableIfNotExists leaves existing tables and rows alone, so running this on
            // every construction is harmless.
            TableUtils.createTableIfNotExists(connectionSource, Journey.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflineUserJourney.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflineDayEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflineLocal.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflinePlan.class);
        } catch (SQLException e) {
            Log.e("SQL", e.getMessage());
        }
    }

    /**
     * The true flag makes each drop ignore errors such as a missing table. onCreate then rebuilds
     * all five tables empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Journey.class, true);
            TableUtils.dropTable(connectionSource, OfflineUserJourney.class, true);
            TableUtils.dropTable(connectionSource, OfflineDayEvent.class, true);
            TableUtils.dropTable(connectionSource, OfflineLocal.class, true);
            TableUtils.dropTable(connectionSource, OfflinePlan.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the DAO on first use, and each of the other four getters does the same for its own
     * entity.
     */
    public Dao<Journey, Integer> getJourneyDao() throws SQLException {
        if (journeyDao == null) {
            journeyDao = getDao(Journey.class);
        }
        return journeyDao;
    }

    public Dao<OfflineUserJourney, Integer> getUserJourneyDao() throws SQLException {
        if (offlineuserJourneyDao == null) {
            offlineuserJourneyDao = getDao(OfflineUserJourney.class);
        }
        return offlineuserJourneyDao;
    }

    public Dao<OfflineDayEvent, Integer> getOfflineDayEventDao() throws SQLException {
        if (offlineDayEventDao == null) {
            offlineDayEventDao = getDao(OfflineDayEvent.class);
        }
        return offlineDayEventDao;
    }

    public Dao<OfflineLocal, Integer> getOfflineLocalDao() throws SQLException{
        if (offlineLoaclDao == null) {
            offlineLoaclDao = getDao(OfflineLocal.class);
        }
        return offlineLoaclDao;
    }

    public Dao<OfflinePlan, Integer> getOfflinePlanDao() throws SQLException{
        if (offlinePlanDao == null) {
            offlinePlanDao = getDao(OfflinePlan.class);
        }
        return offlinePlanDao;
    }

}
