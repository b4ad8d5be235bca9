/*
 * Puts the GMS location clients behind LocationCallbacks, so settings checks and last-location
 * reads share one pair of clients. Each result arrives asynchronously on the handlers the caller
 * passes in.
 */
package provider

import android.app.Activity
import android.content.Context
import app.location.LocationCallbacks
import app.location.LocationSettingsRequestHolder
import app.push.ActionCallback
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import pl.obsalix.msb.location.gms.GMSResolvableApiException

/**
 * The GMS twin of listeners.HmsLocationClient: both GMS clients are created once here and reused
 * for every settings check and location request.
 */
class GmsLocationClient(context: Context) : LocationCallbacks {
    @JvmField
    val settingsClient: SettingsClient
    @JvmField
    val fusedLocationClient: FusedLocationProviderClient

    init {
        // Here the smart cast to Activity makes Kotlin pick the Activity overloads of
        // LocationServices, while the else branch uses the Context overloads.
        if (context is Activity) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            settingsClient = LocationServices.getSettingsClient(context)
        } else {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            settingsClient = LocationServices.getSettingsClient(context)
        }
    }

    /**
     * builder is cast to LocationSettingsRequest, so the holder must hold a built GMS request or a
     * ClassCastException is thrown. A null handler drops its outcome.
     */
    override fun checkSettings(
        locationSettingsRequest: LocationSettingsRequestHolder,
        resultHandler: ((Any?) -> Unit)?,
        settingsCallback: ((Exception) -> Unit)?
    ) {
        // A resolvable failure reaches the callback as the msb GMSResolvableApiException.
        settingsClient
            .checkLocationSettings(locationSettingsRequest.builder as LocationSettingsRequest)
            .addOnSuccessListener { resultHandler?.invoke(it) }
            .addOnFailureListener {
                // Wrapping lets callers handle the resolvable case through the msb type. Other
                // failures are passed through unchanged.
                settingsCallback?.invoke(if (it is ResolvableApiException) GMSResolvableApiException(it) else it)
            }
    }

    /**
     * A successful task can carry a null location when none is known, and that null is passed on
     * as it is.
     */
    override fun requestLastLocation(
        callback: ActionCallback?,
        error: ((Exception) -> Unit)?
    ) {
        // Asks for the last known location; it reaches the callback.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { callback?.invoke(it) }
            .addOnFailureListener { error?.invoke(it) }
    }
}
