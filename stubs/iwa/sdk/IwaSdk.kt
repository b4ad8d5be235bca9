// Stand-in for the in-house traffic SDK facade (iwa.sdk.IwaSdk), which is not published. It keeps
// what the app reports (setup, user, consent, page views and events) in memory instead of sending
// it, with only the members the app calls.
package iwa.sdk

import android.content.Context
import android.location.Location
import android.util.Pair
import setup.ResultHolder
import java.util.UUID

object IwaSdk {

    /** The activity lifecycle as the app reports it. */
    class AppState {
        var createdId: Int = 0
        var activeId: Int? = null
        fun activate(id: Int) { activeId = id }
        fun deactivate(id: Int) { if (activeId == id) activeId = null }
    }

    @JvmField val appState = AppState()
    @JvmStatic val events = mutableListOf<List<String?>>()
    @JvmStatic val pageViews = mutableListOf<String>()
    @JvmStatic val customVariables = mutableMapOf<String, String>()
    @JvmStatic var key: String? = null
    @JvmStatic var currentUserId: String? = null
    @JvmStatic var profilingAccepted: Boolean? = null
    @JvmStatic var agree: String? = null
    @JvmStatic var lastLocation: Location? = null
    @JvmStatic var endedPageViews = 0
    @JvmStatic val globalAppId: String = UUID.randomUUID().toString()

    @JvmStatic
    fun setup2(context: Context, key: String, user: ResultHolder) {
        this.key = key
        currentUserId = user.value
    }

    // Kotlin callers use both the property and this function; the function gets another JVM name.
    @JvmStatic @JvmName("globalAppIdOf") fun getGlobalAppId(): String = globalAppId
    @JvmStatic fun getConnectionKey(): String = "$key:$globalAppId"
    @JvmStatic fun setUserId(id: String?) { currentUserId = id }
    @JvmStatic fun setProfilingAccepted2(accepted: Boolean) { profilingAccepted = accepted }
    @JvmStatic fun setAgree2(value: String) { agree = value }
    @JvmStatic fun isPageViewAlreadySet(): Boolean = pageViews.isNotEmpty()
    @JvmStatic fun onEvent(vararg parts: String?) { events.add(parts.toList()) }
    @JvmStatic fun onEvent2(vararg parts: String?) { events.add(parts.toList()) }

    /** An event sent with extra custom variables (name, value) that apply to this event only. */
    @JvmStatic
    fun onEventWithCustomVariables2(variables: List<Pair<String, String>>, vararg parts: String?) {
        variables.forEach { customVariables[it.first] = it.second }
        events.add(parts.toList())
        variables.forEach { customVariables.remove(it.first) }
    }

    @JvmStatic fun putCustomVariable(name: String, value: String) { customVariables[name] = value }
    @JvmStatic fun removeCustomVariable(name: String) { customVariables.remove(name) }
    @JvmStatic fun trackScreen(screen: String) { pageViews.add(screen) }
    @JvmStatic fun onPageView2(screen: String) { pageViews.add(screen) }

    @JvmStatic @JvmOverloads
    fun sendPageView(screen: String, title: String? = null, source: String? = null, medium: String? = null, unique: Boolean = false) {
        pageViews.add(screen)
    }

    /** Ends the current page view (the screen was left). */
    @JvmStatic fun sendEndPageView() { endedPageViews++ }

    @JvmStatic fun updateLastLocation(location: Location) { lastLocation = location }
}
