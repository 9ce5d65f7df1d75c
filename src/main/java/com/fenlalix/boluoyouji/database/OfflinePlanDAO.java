/*
 * Wraps the ORMLite DAO for plan rows taken from OfflineMyDatabaseHelper, offering insert and
 * lookup by day; database errors are caught and logged under the SQL tag instead of being thrown.
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public class OfflinePlanDAO {
    private OfflineMyDatabaseHelper helper;
    private Dao<OfflinePlan, Integer> offlinePlanDao;
    /**
     * If the helper or DAO lookup fails, offlinePlanDao stays null, and later calls then fail
     * inside their own try blocks, where the error is logged.
     */
    public OfflinePlanDAO(Context context){
        try {
            helper = OfflineMyDatabaseHelper.getHelper(context);
            offlinePlanDao = helper.getOfflinePlanDao();

        } catch (Exception exception) {
            Log.e("SQL", exception.getMessage());
        }
    }

    public void add(OfflinePlan plan){
        try {
            offlinePlanDao.create(plan);
        } catch (Exception exception) {
            Log.e("SQL", exception.getMessage());
        }
    }

    /**
     * Returns the plans whose atDay equals dayName, an empty list when none match, or null when
     * the query throws.
     */
    public List<OfflinePlan> get(String dayName){
        List<OfflinePlan> list = null;
        try {
            list = offlinePlanDao.queryBuilder().where().eq("atDay", dayName).query();
        } catch (Exception exception) {
            Log.e("SQL", exception.getMessage());
        }
        return list;
    }
}
