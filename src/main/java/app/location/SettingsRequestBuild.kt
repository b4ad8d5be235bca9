/*
 * Builds the holder's huaweiBuilder() and wraps the resulting settings request.
 */
package app.location

class SettingsRequestBuild(val settingsHolder: LocationSettingsRequestBuilder) : () -> LocationSettingsRequestHolder {

    override fun invoke(): LocationSettingsRequestHolder {
        return LocationSettingsRequestHolder(settingsHolder.huaweiBuilder().build())
    }

}
