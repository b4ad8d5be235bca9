/*
 * Puts the HMS location clients behind LocationCallbacks, so that settings checks and
 * last-location reads go through one shared pair of clients. Each result arrives later on
 * listeners attached to the returned task.
 */
package listeners

import android.app.Activity
import android.content.Context
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationServices
import com.huawei.hms.location.SettingsClient
import app.location.LocationCallbacks
import app.location.LocationSettingsRequestHolder
import app.push.ActionCallback

/**
 * Both HMS clients are created once here and reused for every settings check and location request.
 */
class HmsLocationClient(context: Context) : LocationCallbacks {
    @JvmField
    val settingsClient: SettingsClient
    @JvmField
    val fusedLocationClient: FusedLocationProviderClient

    init {
        if (context is Activity) {
            // Here the smart cast to Activity makes Kotlin pick the Activity overloads of
            // LocationServices, while the else branch uses the Context overloads.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            settingsClient = LocationServices.getSettingsClient(context)
        } else {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            settingsClient = LocationServices.getSettingsClient(context)
        }
    }

    /**
     * toSettingsRequest casts the held object to an HMS LocationSettingsRequest. A holder that
     * still holds a Builder or a GMS request throws ClassCastException before any check starts.
     */
    override fun checkSettings(
        locationSettingsRequest: LocationSettingsRequestHolder,
        resultHandler: ((Any?) -> Unit)?,
        settingsCallback: ((Exception) -> Unit)?
    ) {
        // Checks device location settings against the converted request; the outcome goes only to
        // the listeners attached to the returned task.
        settingsClient
            .checkLocationSettings(locationSettingsRequest.toSettingsRequest())
            .addOnSuccessListener(SuccessListenerImpl(resultHandler))
            .addOnFailureListener(FailureListenerImpl(settingsCallback))
    }

    /**
     * This returns as soon as the listeners are attached, so the location or error reaches the
     * caller only through the handlers it passed in.
     */
    override fun requestLastLocation(
        callback: ActionCallback?,
        error: ((Exception) -> Unit)?
    ) {
        // Asks for the last known location asynchronously; nothing is returned here, and the
        // result reaches the attached listeners.
        fusedLocationClient.lastLocation
            .addOnSuccessListener(SuccessListenerImpl(callback))
            .addOnFailureListener(FailureListenerImpl(error))
    }
}
