/*
 * Builds each configured request through buildRequest, adds them all to the holder's
 * huaweiBuilder(), and wraps that in a new LocationSettingsRequestBuilder.
 */
package app.location

class LocationRequestsAdder(val settingsHolder: LocationSettingsRequestBuilder, val requests: ArrayList<LocationRequestConfig>) : () -> LocationSettingsRequestBuilder {

    override fun invoke(): LocationSettingsRequestBuilder {
        val builder = settingsHolder.huaweiBuilder()
        val mapped = requests.map {
            it.buildRequest()
        }
        return LocationSettingsRequestBuilder(builder.addAllLocationRequests(mapped))
    }

}
