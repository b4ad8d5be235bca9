/*
 * Stores each location-settings outcome and calls onComplete on every registered listener only
 * when the outcome is LOCATION_CORRECT and the auth config is not an EmptyConfig.
 */
package helper

import app.config.EmptyConfig
import app.main.LocationState
import app.main.MainActivity
import app.main.MainListener
import config.ConfigHolder

/**
 * Passes the location-settings outcome on to the views waiting for startup to finish. They are
 * told only once the auth config is there, since they read it; MainCallback repeats the last
 * outcome when the config arrives.
 */
class LocationStateNotifier(val activity: MainActivity) {
    val listeners = ArrayList<MainListener>()
    /**
     * The last outcome is kept even when no listener was told, so it can be repeated later.
     */
    var state: LocationState? = null

    fun notifyState(state: LocationState) {
        this.state = state
        if (state == LocationState.LOCATION_CORRECT && ConfigHolder.authConfig.config() !is EmptyConfig) {
            for (listener in listeners) {
                listener.onComplete()
            }
        }
    }
}
