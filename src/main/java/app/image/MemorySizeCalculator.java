/*
 * Collects a Context, its ActivityManager and an LruCache built from the display metrics, then
 * picks a float multiplier. It is 4 below Android O and 1 from O on. It drops to 0 when an
 * O-or-later device reports low RAM; the low-RAM check never runs below O.
 */
package app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import collection.LruCache;

public final class MemorySizeCalculator {
    public static final int defaultMultiplier = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 1 << 2 : 1;
    public final ActivityManager activityManager;
    public final LruCache pool;
    public final Context context;
    public float multiplier = defaultMultiplier;

    public MemorySizeCalculator(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        pool = new LruCache(1, context.getResources().getDisplayMetrics());
        // Low ram devices get no multiplier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activityManager.isLowRamDevice()) {
            multiplier = 0;
        }
    }
}
