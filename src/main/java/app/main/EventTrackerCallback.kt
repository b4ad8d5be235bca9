/*
 * Passes three String arguments to IwaSdk.onEvent2 and, only when RodoManager allows analytics,
 * also logs them to the analytics tracker. The method returns null.
 */
package app.main

import app.context.AppComponent
import iwa.sdk.IwaSdk
import pl.obsalix.rodo.RodoManager

class EventTrackerCallback(val activity: MainActivity) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(param1: Any?, param2: Any?, param3: Any?): Any? {
        // A null or non-String argument makes the cast throw before any event is sent.
        val events = arrayOf(param1 as String, param2 as String, param3 as String)
        IwaSdk.onEvent2(*events)
        if (RodoManager.isAnalyticsEnabled()) {
            AppComponent.getInstance(activity).analyticsTracker
                .apply {
                    // For arguments "a", "b" and "c" the logged event name is "a_b_c".
                    logEvent("${events[0]}_${events[1]}_${events[2]}")
                }
        }
        return null
    }
}
