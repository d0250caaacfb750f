// Stand-in for the AppsFlyer SDK's AppsFlyerLib.
// It sends nothing; it records what it is given. Test use: read devKey and events (clear() between tests).
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /** The key tracking was started with; null before startTracking. */
    public static volatile String devKey;
    /** Every tracked event, oldest first. */
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public void trackEvent(Context context, String event, Map<String, Object> values) {
        events.add(new Event(event, values == null ? new HashMap<String, Object>() : new HashMap<>(values)));
    }
}
