// Stand-in for com.google.android.gms.ads.MobileAds (play-services-ads is not served): initialize only records
// that the ads SDK was started; no ad server is contacted.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static boolean initialized;

    private MobileAds() {}

    public static void initialize(Context context) {
        initialized = true;
    }
}
