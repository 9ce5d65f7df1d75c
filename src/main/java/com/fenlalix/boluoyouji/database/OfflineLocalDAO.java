/*
 * Wraps the shared OfflineMyDatabaseHelper's OfflineLocal DAO for inserting rows and listing them
 * by day. Failures are logged under the tag "SQL".
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public class OfflineLocalDAO {

    private OfflineMyDatabaseHelper helper;

    private Dao<OfflineLocal, Integer> offlineLocalDao;

    public OfflineLocalDAO(Context context) {
        try {
            helper = OfflineMyDatabaseHelper.getHelper(context);
            offlineLocalDao = helper.getOfflineLocalDao();
        } catch (Exception e) {
            Log.e("SQL", e.getMessage());
        }
    }

    public void add(OfflineLocal offlineLocal) {
        try {
            offlineLocalDao.create(offlineLocal);
        } catch (Exception e) {
            Log.e("SQL", e.getMessage());
        }
    }

    /**
     * Uses a query builder with a single equality filter on the atDay column. The list starts as
     * null, so a failed query returns null, and callers must check for it.
     */
    public List<OfflineLocal> get(String atDay) {
        List<OfflineLocal> list = null;
        try {
            list = offlineLocalDao.queryBuilder().where()
                    .eq("atDay", atDay).query();
        } catch (Exception e) {
            Log.e("SQL", e.getMessage());
        }
        return list;
    }
}
