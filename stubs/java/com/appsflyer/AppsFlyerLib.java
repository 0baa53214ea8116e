// Stand-in for the AppsFlyer attribution SDK: logs tracking start and events (tag "AppsFlyerLib").
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * Only logs here, where the AppsFlyer SDK starts sending attribution data.
     */
    public void startTracking(Application application, String devKey) {
        Log.d(TAG, "startTracking " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d(TAG, eventName + " " + values);
    }
}
