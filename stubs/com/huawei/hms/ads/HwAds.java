// Stand-in for Huawei's com.huawei.hms.ads.HwAds (HMS ads-lite, not served): init only records that the ads SDK
// was started.
package com.huawei.hms.ads;

import android.content.Context;

public final class HwAds {
    public static boolean initialized;

    private HwAds() {}

    public static void init(Context context) {
        initialized = true;
    }
}
