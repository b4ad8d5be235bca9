/*
 * Success callback in function form. For kind 1 it tells MainActivity's location helper that the
 * settings check passed.
 */
package callbacks

import app.main.LocationState
import app.main.MainActivity

/** MainActivity's success callbacks; kind 1: the device location settings satisfy the request. */
class LocationSuccessCallback(val activity: MainActivity, val kind: Int) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            // Throws if locationHelper is still null. Any kind other than 1 falls through and does
            // nothing.
            1 -> activity.locationHelper!!.notifyState(LocationState.LOCATION_CORRECT)
        }
    }
}
