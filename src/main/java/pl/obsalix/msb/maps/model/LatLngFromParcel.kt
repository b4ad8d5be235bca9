/*
 * Rebuilds a LatLng wrapper from HMS LatLng data read out of the parcel.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

internal class LatLngFromParcel(val parcel: Parcel) : () -> LatLng {
    override fun invoke(): LatLng = LatLng(com.huawei.hms.maps.model.LatLng.CREATOR.createFromParcel(parcel))
}
