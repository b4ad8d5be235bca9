/*
 * When invoked, reads an HMS VisibleRegion from the Parcel's current position and wraps it in the
 * local type.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

class VisibleRegionReader(
    private val source: Parcel,
) : () -> VisibleRegion {
    override fun invoke() =
        VisibleRegion(com.huawei.hms.maps.model.VisibleRegion.CREATOR.createFromParcel(source))
}
