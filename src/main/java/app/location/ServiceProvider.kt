package app.location

import android.content.Context
import analytics.AnalyticsTracker
import analytics2.HuaweiAnalyticsWrapper
import checks.Checks
import com.google.firebase.analytics.FirebaseAnalytics
import listeners.LocationClient
import provider.LocationProviderClient

class ServiceProvider(val context: Context, val index: Int) : () -> Any {

    override fun invoke(): Any {
        // Indexes 0 to 3 each pick a fixed client; any other index, negative included, falls
        // through to the FirebaseAnalytics instance.
        return when (index) {
            0 -> LocationClient(context)
            1 -> LocationProviderClient(context)
            2 -> HuaweiAnalyticsWrapper(context)
            3 -> AnalyticsTracker(context)
            else -> {
                Checks.checkNotNull(context)
                FirebaseAnalytics.getInstance(context)
            }
        }
    }

}
