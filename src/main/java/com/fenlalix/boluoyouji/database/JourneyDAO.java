/*
 * Wraps the shared OfflineMyDatabaseHelper's Journey DAO with add, update and single-row lookup.
 * Every SQL failure is logged under the tag "SQL" and swallowed.
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.fenlalix.boluoyouji.model.Journey;

import java.util.ArrayList;
import java.util.List;

public class JourneyDAO {
	
	private OfflineMyDatabaseHelper helper;
	private Dao<Journey, Integer> journeyDao;
	
	/**
	 * If the helper or the DAO cannot be obtained, journeyDao stays null, and each later call then
	 * fails inside its own catch and is only logged.
	 */
	public JourneyDAO(Context context) {
		try {
			helper = OfflineMyDatabaseHelper.getHelper(context);
			journeyDao = helper.getJourneyDao();
		} catch (Exception e) {
			Log.e("SQL", e.getMessage());
		}
	}

	public void add(Journey journey) {
		try {
			journeyDao.create(journey);
		} catch (Exception e) {
			Log.e("SQL", e.getMessage());
		}
	}
	
	public void update(Journey userJourney) {
		try {
			journeyDao.update(userJourney);
		} catch (Exception e) {
			Log.e("SQL", e.getMessage());
		}
	}
	
	/**
	 * action is a column name. The result is the first row whose column equals actionstr, or a
	 * fresh empty Journey when nothing matches or the query fails, so callers never get null.
	 */
	public Journey get(String action, String actionstr) {
		List<Journey> list = new ArrayList<>();
		try {
			list = journeyDao.queryForEq(action, actionstr);
			if (list.size() != 0) {
				return list.get(0);
			}
			
		} catch (Exception e) {
			Log.e("SQL", e.getMessage());
		}
		return new Journey();
	}
}
