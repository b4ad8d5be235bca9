/*
 * When invoked, reads an HMS MarkerOptions from the Parcel's current position and wraps it in the
 * local type.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

class MarkerOptionsReader(
    private val source: Parcel,
) : () -> MarkerOptions {
    override fun invoke() =
        MarkerOptions(com.huawei.hms.maps.model.MarkerOptions.CREATOR.createFromParcel(source))
}
