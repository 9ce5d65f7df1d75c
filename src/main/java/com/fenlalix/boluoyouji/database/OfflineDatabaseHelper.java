/*
 * Opens a caller-named SQLite file that already exists under the app directory's routebook folder,
 * and hands out lazily cached ORMLite DAOs for map tiles and offline resource tables. Both
 * database getters are overridden to open that absolute path directly instead of the default app
 * database location. onCreate only logs and onUpgrade does nothing, so every table must already be
 * in the file. A missing file produces a toast, but the helper is still built.
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;

import java.io.File;
import java.sql.SQLException;

public class OfflineDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * onUpgrade is empty, so raising this number changes no schema.
     */
    private static final int DATABASE_VERSION = 1;

    private Context context;
    private String databasePath;
    private Dao<OfflineMap, Integer> offlineMapDao;
    private Dao<OfflineResourceLocationInfo, Integer> offlineResourceLocationInfoDao;
    private Dao<OfflineResourceLocationMediaInfo, Integer> offlineResourceLocationMediaInfoDao;
    private Dao<OfflineResourceImage, Integer> offlineResourceImageDao;

    /**
     * offlinePath is a file name relative to routebook, and the same string is also handed to
     * super as the database name.
     */
    public OfflineDatabaseHelper(Context context, String offlinePath) {
        super(context, offlinePath, null, DATABASE_VERSION);
        this.context=context;
        try{
            // Despite its name, dir is the database file itself. Its absence only shows a toast,
            // and any exception is printed and swallowed.
            File dir = new File(Tools.getAppDir() + "/routebook", offlinePath);
            databasePath = Tools.getAppDir() + "/routebook/" + offlinePath;
            if (dir.exists()) {

            } else {
                MyToast.showToast("数据出错或不存在",context);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every call opens a new connection to databasePath. Without the create flag, Android's
     * openDatabase throws if the file is absent.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openDatabase(databasePath,null,SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Opens read-only, so writes through this handle fail.
        return SQLiteDatabase.openDatabase(databasePath,null,SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Log.i(OfflineDatabaseHelper.class.getName(), "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Builds the DAO on the first call and caches it in the field, so later calls return the same
     * object. The other three getters below follow the same pattern.
     */
    public Dao<OfflineMap, Integer> getOfflineMapDao() throws SQLException {
        if (offlineMapDao == null) {
            offlineMapDao = getDao(OfflineMap.class);
        }
        return offlineMapDao;
    }

    public Dao<OfflineResourceImage, Integer> getOfflineResourceImageDao() throws SQLException {
        if (offlineResourceImageDao == null) {
            offlineResourceImageDao = getDao(OfflineResourceImage.class);
        }
        return offlineResourceImageDao;
    }

    public Dao<OfflineResourceLocationInfo, Integer> getOfflineResourceLocationInfoDao() throws SQLException {
        if (offlineResourceLocationInfoDao == null) {
            offlineResourceLocationInfoDao = getDao(OfflineResourceLocationInfo.class);
        }
        return offlineResourceLocationInfoDao;
    }

    /**
     * Like the other getters, it throws SQLException if ORMLite cannot build the DAO for the
     * class.
     */
    public Dao<OfflineResourceLocationMediaInfo, Integer> getOfflineResourceLocationMediaInfoDao() throws SQLException {
        if (offlineResourceLocationMediaInfoDao == null) {
            offlineResourceLocationMediaInfoDao = getDao(OfflineResourceLocationMediaInfo.class);
        }
        return offlineResourceLocationMediaInfoDao;
    }

}
