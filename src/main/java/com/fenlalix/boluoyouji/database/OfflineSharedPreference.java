package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and file names of the route books downloaded for offline use, keyed by journeyId + suffix
 * (_IS_DOWNLOAD, _DAYEVENT_IS_DOWNLOAD, _JOURNEYINFO_IS_DOWNLOAD, _LINE_IS_DOWNLOAD, _RES, _PIC).
 */
public class OfflineSharedPreference {
    private static final String PREFERENCE_NAME = "offline";

    private SharedPreferences preferences;

    public OfflineSharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
