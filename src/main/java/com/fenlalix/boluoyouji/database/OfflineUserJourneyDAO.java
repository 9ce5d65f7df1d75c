/*
 * Wraps the ORMLite DAO for user_journey rows from OfflineMyDatabaseHelper with insert, update and
 * single-row lookup; errors are logged under the SQL tag and never thrown to the caller.
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

public class OfflineUserJourneyDAO {
    private OfflineMyDatabaseHelper helper;
    private Dao<OfflineUserJourney, Integer> offlineUserJourneyDao;

    public OfflineUserJourneyDAO(Context context){
        try {
            helper = OfflineMyDatabaseHelper.getHelper(context);
            offlineUserJourneyDao = helper.getUserJourneyDao();
        } catch (Exception exception) {
            Log.e("SQL", exception.getMessage());
        }
    }

    public void add(OfflineUserJourney journey){
        try {
            offlineUserJourneyDao.create(journey);
        } catch (Exception exception) {
            Log.e("SQL", exception.getMessage());
        }
    }

    /**
     * ORMLite matches the row by the journey's id, so the object should come from an earlier
     * insert or query.
     */
    public void update(OfflineUserJourney journey){
        try {
            offlineUserJourneyDao.update(journey);
        } catch (Exception exception) {
            Log.e("SQL", exception.getMessage());
        }
    }

    /**
     * title is used as the column name and titleName as the value; for example get("journeyId",
     * "42") returns the first row whose journeyId is "42". When no row matches or the query
     * throws, a new journey with id 0 and empty strings is returned, never null.
     */
    public OfflineUserJourney get(String title, String titleName){
        List<OfflineUserJourney> list = new ArrayList<OfflineUserJourney>();
        try {
            list =  offlineUserJourneyDao.queryForEq(title, titleName);
            if (list.size() != 0) {
               return list.get(0);
            }
        } catch (Exception exception) {
            Log.e("SQL", exception.getMessage());
        }
        return new OfflineUserJourney();
    }
}
