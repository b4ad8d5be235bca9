// Stand-in for Huawei's com.huawei.hms.location.FusedLocationProviderClient (HMS, not served):
// without HMS Core there is no location.
package com.huawei.hms.location

import android.location.Location
import com.huawei.hmf.tasks.Task

class FusedLocationProviderClient {
    val lastLocation: Task<Location>
        get() = Task(null, IllegalStateException("HMS Core is not available"))
}
