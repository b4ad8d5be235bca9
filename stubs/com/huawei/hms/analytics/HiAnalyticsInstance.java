// Stand-in for Huawei's com.huawei.hms.analytics.HiAnalyticsInstance (HMS, not served): keeps the collection switch
// and the logged events in memory.
package com.huawei.hms.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class HiAnalyticsInstance {
    public boolean analyticsEnabled;
    public final List<String> events = new ArrayList<>();

    HiAnalyticsInstance() {}

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    /**
     * Records the id even when disabled, while HMS honours the switch.
     */
    public void onEvent(String eventId, Bundle params) {
        synchronized (events) {
            events.add(eventId);
        }
    }
}
