/*
 * Fans one action out to two analytics paths: first the tracker instance's Firebase call, then the
 * static event call.
 */
package app.events

import app.analytics.AnalyticsTracker
import app.model.RodoSdk

object EventSender {
    /** Sends one user action both ways: as a Firebase event by name and as a traffic-SDK event. */
    @JvmStatic
    fun send(firebaseEvent: String, tracker: AnalyticsTracker, event: RodoSdk<*, *>) {
        tracker.sendFirebaseEvent(firebaseEvent)
        AnalyticsTracker.sendEvent(event)
    }
}
