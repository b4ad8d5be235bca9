package app.main

import android.net.Uri
import app.analytics.AnalyticsTracker
import app.events.EventSender
import app.model.RodoSdk

/** Static analytics helpers. */
object Analytics {

    /** An event both to Firebase (under its name) and to IWA (its path and parameters). */
    @JvmStatic
    fun sendEvent(name: String, tracker: AnalyticsTracker, event: RodoSdk<*, *>) =
        EventSender.send(name, tracker, event)

    /** The URL with one more path segment. */
    @JvmStatic
    fun appendPath(url: String?, segment: String): String? =
        url?.let { Uri.parse(it).buildUpon().appendPath(segment).build().toString() }
}
