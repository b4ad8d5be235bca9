/*
 * Wraps latitude-longitude bounds backed by an HMS or a GMS object. Parceling gives perform one
 * writer using hmsParcelable() and one using the delegate cast to GMS LatLngBounds.
 */
package pl.obsalix.msb.maps.model

import base.MapModelBase
import android.os.Parcel
import android.os.Parcelable
import util.perform

internal class LatLngBounds : MapModelBase, Parcelable {

    companion object {
        @JvmField
        val CREATOR = androidx.databinding.e_2(29)
    }

    internal constructor(o: Any) : super(o)
    constructor(b: com.huawei.hms.maps.model.LatLngBounds) : super(b.run { this })

    /**
     * Zero means the parcel carries no special contents such as file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        perform(
            { hmsParcelable().writeToParcel(parcel, flags) },
            {(delegate as com.google.android.gms.maps.model.LatLngBounds).writeToParcel(parcel, flags)})
    }

}
