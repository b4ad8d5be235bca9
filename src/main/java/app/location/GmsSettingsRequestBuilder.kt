/*
 * Casts the holder's builder to the Play services LocationSettingsRequest.Builder and wraps the
 * built request; other builder types fail the cast.
 */
package app.location

import com.google.android.gms.location.LocationSettingsRequest

class GmsSettingsRequestBuilder(val settingsHolder: LocationSettingsRequestBuilder) : () -> LocationSettingsRequestHolder {

    override fun invoke(): LocationSettingsRequestHolder {
        return LocationSettingsRequestHolder((settingsHolder.builder as LocationSettingsRequest.Builder).build())
    }

}
