/*
 * Reads HMS MapStyleOptions data from the parcel via its CREATOR and wraps it.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

internal class MapStyleOptionsFromParcel(val parcel: Parcel) : () -> MapStyleOptions {
    override fun invoke(): MapStyleOptions = MapStyleOptions(com.huawei.hms.maps.model.MapStyleOptions.CREATOR.createFromParcel(parcel))
}
