/*
 * Adapts a GMS ResolvableApiException to the local ResolvableApiException type.
 */
package pl.obsalix.msb.location.gms

import android.app.PendingIntent
import pl.obsalix.msb.location.ResolvableApiException

internal class GMSResolvableApiException(@JvmField val gmsException: com.google.android.gms.common.api.ResolvableApiException) : ResolvableApiException(gmsException) {
    /**
     * Returns the wrapped GMS exception's resolution PendingIntent.
     */
    override fun getResolutionIntent(): PendingIntent =
        gmsException.run { resolution }
}
