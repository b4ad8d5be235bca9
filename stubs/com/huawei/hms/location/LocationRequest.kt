// Stand-in for Huawei's com.huawei.hms.location.LocationRequest (HMS, not served).
package com.huawei.hms.location

class LocationRequest {
    /**
     * Stored but unreadable here, while HMS gives getters for these.
     */
    private var priority = 0
    private var numUpdates = Int.MAX_VALUE
    private var fastestInterval = 0L
    private var interval = 0L

    fun setPriority(priority: Int): LocationRequest = apply { this.priority = priority }

    fun setNumUpdates(numUpdates: Int): LocationRequest = apply { this.numUpdates = numUpdates }

    fun setFastestInterval(millis: Long): LocationRequest = apply { fastestInterval = millis }

    fun setInterval(millis: Long): LocationRequest = apply { interval = millis }
}
