/*
 * Reads HMS LatLngBounds from the parcel through its CREATOR and wraps the result.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

internal class LatLngBoundsFromParcel(val parcel: Parcel) : () -> LatLngBounds {
    override fun invoke(): LatLngBounds = LatLngBounds(com.huawei.hms.maps.model.LatLngBounds.CREATOR.createFromParcel(parcel))
}
