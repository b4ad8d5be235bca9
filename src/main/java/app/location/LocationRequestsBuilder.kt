/*
 * Turns each LocationRequestConfig into a Play services LocationRequest and adds them all to the
 * holder's builder, which must be the Play services type, returning a new holder.
 */
package app.location

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest

class LocationRequestsBuilder(val settingsHolder: LocationSettingsRequestBuilder, val requests: ArrayList<LocationRequestConfig>) : () -> LocationSettingsRequestBuilder {

    override fun invoke(): LocationSettingsRequestBuilder {
        val seed = settingsHolder.builder as LocationSettingsRequest.Builder
        val mapped = requests.map {
            // interval is required; the three optional fields are set only when non-null, so a
            // null leaves the builder's default in place.
            val mutableRequest = LocationRequest.Builder(it.interval)
            it.priority?.let { priority -> mutableRequest.setPriority(priority) }
            it.numUpdates?.let { maxUpdates -> mutableRequest.setMaxUpdates(maxUpdates) }
            it.fastestInterval?.let { interval -> mutableRequest.setMinUpdateIntervalMillis(interval) }
            mutableRequest.build()
        }
        return LocationSettingsRequestBuilder(seed.addAllLocationRequests(mapped))
    }

}
