/*
 * Creates a location client or analytics object chosen by index: 0 and 1 give the two location
 * clients, 2 and 3 the analytics wrappers.
 */
package app.location

import android.content.Context
import analytics.FirebaseAnalyticsWrapper
import analytics2.HuaweiAnalyticsWrapper
import com.google.firebase.analytics.FirebaseAnalytics
import listeners.HmsLocationClient
import provider.GmsLocationClient

class ServiceProvider(val context: Context, val index: Int) : () -> Any {

    override fun invoke(): Any {
        return when (index) {
            0 -> GmsLocationClient(context)
            1 -> HmsLocationClient(context)
            2 -> HuaweiAnalyticsWrapper(context)
            3 -> FirebaseAnalyticsWrapper(context)
            else -> {
                // Any other index, negative included, returns the FirebaseAnalytics instance; a
                // null context throws here first.
                java.util.Objects.requireNonNull(context)
                FirebaseAnalytics.getInstance(context)
            }
        }
    }

}
