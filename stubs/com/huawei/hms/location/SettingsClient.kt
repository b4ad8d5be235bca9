// Stand-in for Huawei's com.huawei.hms.location.SettingsClient (HMS, not served): without HMS Core
// every check fails.
package com.huawei.hms.location

import com.huawei.hmf.tasks.Task

class SettingsClient {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        Task(null, IllegalStateException("HMS Core is not available"))
}
