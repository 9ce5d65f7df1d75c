/*
 * Wraps the shared OfflineMyDatabaseHelper's OfflineDayEvent DAO with add, update and equality
 * lookup. Every SQL failure is logged under the tag "SQL" and swallowed instead of thrown.
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

public class OfflineDayEventDAO {

    private OfflineMyDatabaseHelper helper;

    private Dao<OfflineDayEvent, Integer> offlineDayEventDao;

    /**
     * If helper setup fails, offlineDayEventDao stays null, and each later call then fails inside
     * its own catch.
     */
    public OfflineDayEventDAO(Context context) {
        try {
            //getHelper() 获得数据库连接句柄 helper
            helper = OfflineMyDatabaseHelper.getHelper(context);
            offlineDayEventDao = helper.getOfflineDayEventDao();
        } catch (Exception e) {
            Log.e("SQL", e.getMessage());
        }
    }

    public void add(OfflineDayEvent offlineDayEvent) {
        try {
            offlineDayEventDao.create(offlineDayEvent);
        } catch (Exception e) {
            Log.e("SQL", e.getMessage());
        }
    }

    public void update(OfflineDayEvent offlineDayEvent) {
        try {
            offlineDayEventDao.update(offlineDayEvent);
        } catch (Exception e) {
            Log.e("SQL", e.getMessage());
        }
    }

    /**
     * action names the column to match against actionstr. The list starts empty, so a failed query
     * returns an empty list rather than null.
     */
    public List<OfflineDayEvent> get(String action, String actionstr) {
        List<OfflineDayEvent> list = new ArrayList<>();
        try {
            list = offlineDayEventDao.queryForEq(action, actionstr);
        } catch (Exception e) {
            Log.e("SQL", e.getMessage());
        }
        return list;
    }

}
