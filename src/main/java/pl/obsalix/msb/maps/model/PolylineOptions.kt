/*
 * Wraps polyline options backed by an HMS or a GMS object. Parceling gives perform an HMS writer
 * and a writer on the delegate cast to GMS PolylineOptions.
 */
package pl.obsalix.msb.maps.model

import base.MapModelBase
import android.os.Parcel
import android.os.Parcelable
import util.perform

internal class PolylineOptions : MapModelBase, Parcelable {

    companion object {
        @JvmField
        val CREATOR = ModelCreator(3)
    }

    internal constructor(o: Any) : super(o)
    constructor(o: com.huawei.hms.maps.model.PolylineOptions) : super(o)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        perform({ hmsObject().writeToParcel(parcel, flags) }, { (delegate as com.google.android.gms.maps.model.PolylineOptions).writeToParcel(parcel, flags) })
    }

}
