// Stand-in for Huawei's com.huawei.hms.analytics.HiAnalytics (HMS, not served; the app runs on GMS): hands out the
// one HiAnalyticsInstance.
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {
    private static HiAnalyticsInstance instance;

    private HiAnalytics() {}

    /**
     * Ignores the context, unlike HMS, which initializes analytics with it.
     */
    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
