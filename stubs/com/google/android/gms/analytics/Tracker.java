// Stand-in for Google Play services' analytics Tracker: logs each hit's fields instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, name + " enableAdvertisingIdCollection " + enabled);
    }

    /**
     * Sent along with every later hit.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> fields = new TreeMap<String, String>(params);
        if (screenName != null) {
            // The real Tracker sends the screen name as the &cd field.
            fields.put("screenName", screenName);
        }
        Log.i(TAG, name + " send " + fields);
    }
}
