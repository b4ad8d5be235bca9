/*
 * Supplies a new, empty HMS LocationSettingsRequest.Builder per call; hmsBuilderFactory is one
 * shared instance.
 */
package app.location

import com.huawei.hms.location.LocationSettingsRequest

class SettingsRequestFactory : () -> LocationSettingsRequest.Builder {

    override fun invoke(): LocationSettingsRequest.Builder {
        return LocationSettingsRequest.Builder()
    }

    companion object {
        val hmsBuilderFactory = SettingsRequestFactory()
    }

}
