// Stand-in for Huawei's com.huawei.hms.location.LocationServices (HMS, not served).
package com.huawei.hms.location

import android.content.Context

object LocationServices {
    /**
     * Ignores the context, unlike HMS.
     */
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient()

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient()
}
