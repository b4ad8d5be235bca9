/*
 * When invoked, reads an HMS PolylineOptions from the Parcel's current position and wraps it in
 * the local type.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

class PolylineOptionsReader(
    private val source: Parcel,
) : () -> PolylineOptions {
    override fun invoke() =
        PolylineOptions(com.huawei.hms.maps.model.PolylineOptions.CREATOR.createFromParcel(source))
}
