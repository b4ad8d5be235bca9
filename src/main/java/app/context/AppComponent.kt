/*
 * Chooses the analytics sink once per instance from the detected mobile services, and caches a
 * single shared instance behind double-checked locking.
 */
package app.context

import analytics.FirebaseAnalyticsWrapper
import analytics2.HuaweiAnalyticsWrapper
import android.content.Context
import services.ServiceDetector
import services.ServiceImplementation

/** The app's analytics services: one per process, made by ServiceFactory on first use. */
class AppComponent(context: Context) {

    /** The analytics sink of the mobile services the app runs on. */
    val analyticsTracker: AnalyticsSink = when (ServiceDetector.currentImplementation) {
        ServiceImplementation.GMS -> FirebaseAnalyticsWrapper(context)
        ServiceImplementation.HMS -> HuaweiAnalyticsWrapper(context)
    }

    companion object {
        @Volatile
        private var instance: AppComponent? = null

        @JvmStatic
        fun getInstance(context: Context): AppComponent =
            instance ?: synchronized(this) {
                // The second check under the lock keeps two racing threads from both storing a
                // result; whatever ServiceFactory.instance returns is kept, so the contexts of
                // later calls are ignored.
                instance ?: ServiceFactory.instance(context).also { instance = it }
            }
    }
}
