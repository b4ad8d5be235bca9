/*
 * Forwards AnalyticsSink calls to Firebase Analytics. Both methods go through one lazily obtained
 * instance, so whichever of init or logEvent runs first creates it from the constructor's context.
 */
package analytics

import android.content.Context
import app.context.AnalyticsSink
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsWrapper(context: Context) : AnalyticsSink {
    /**
     * The Firebase instance is fetched on first use rather than at construction.
     */
    private val analytics = lazy { FirebaseAnalytics.getInstance(context) }

    override fun init() {
        analytics.value.setAnalyticsCollectionEnabled(true)
    }

    override fun logEvent(name: String) {
        // Events are sent without parameters.
        analytics.value.let {
            it.logEvent(name, null)
        }
    }
}
