// Stand-in for Huawei's com.huawei.hms.location.LocationSettingsRequest and its Builder (HMS, not served).
package com.huawei.hms.location

class LocationSettingsRequest(val locationRequests: List<LocationRequest>) {

    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addAllLocationRequests(requests: Collection<LocationRequest>): Builder = apply { this.requests.addAll(requests) }

        fun build(): LocationSettingsRequest = LocationSettingsRequest(ArrayList(requests))
    }
}
