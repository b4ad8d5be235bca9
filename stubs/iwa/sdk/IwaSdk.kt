// Stand-in for the in-house traffic SDK facade (iwa.sdk.IwaSdk), which is not published. It keeps
// what the app reports (setup, user, consent, page views and events) in memory instead of sending
// it, with only the members the app calls.
package iwa.sdk

import android.content.Context
import android.location.Location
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

    @JvmStatic val appState = AppState()
    @JvmStatic val events = mutableListOf<List<String?>>()
    @JvmStatic val pageViews = mutableListOf<String>()
    @JvmStatic val customVariables = mutableMapOf<String, String>()
    @JvmStatic var key: String? = null
    @JvmStatic var userId: String? = null
    @JvmStatic var profilingAccepted: Boolean? = null
    @JvmStatic var agree: String? = null
    @JvmStatic var lastLocation: Location? = null
    @JvmStatic val globalAppId: String = UUID.randomUUID().toString()

    @JvmStatic
    fun setup2(context: Context, key: String, user: ResultHolder) {
        this.key = key
        userId = user.value
    }

    @JvmStatic fun getGlobalAppId(): String = globalAppId
    @JvmStatic fun getConnectionKey(): String = "$key:$globalAppId"
    @JvmStatic fun setUserId(id: String?) { userId = id }
    @JvmStatic fun setProfilingAccepted2(accepted: Boolean) { profilingAccepted = accepted }
    @JvmStatic fun setAgree2(value: String) { agree = value }
    @JvmStatic fun isPageViewAlreadySet(): Boolean = pageViews.isNotEmpty()
    @JvmStatic fun onEvent(vararg parts: String?) { events.add(parts.toList()) }
    @JvmStatic fun onEvent2(vararg parts: String?) { events.add(parts.toList()) }

    @JvmStatic
    fun onEventWithCustomVariables2(variables: Map<String, String>, vararg parts: String?) {
        customVariables.putAll(variables)
        events.add(parts.toList())
    }

    @JvmStatic fun putCustomVariable(name: String, value: String) { customVariables[name] = value }
    @JvmStatic fun removeCustomVariable(name: String) { customVariables.remove(name) }
    @JvmStatic fun trackScreen(screen: String) { pageViews.add(screen) }
    @JvmStatic fun onPageView2(screen: String) { pageViews.add(screen) }

    @JvmStatic
    fun sendPageView(screen: String, title: String?, source: String?, medium: String?, unique: Boolean) {
        pageViews.add(screen)
    }

    @JvmStatic fun updateLastLocation(location: Location) { lastLocation = location }
}
