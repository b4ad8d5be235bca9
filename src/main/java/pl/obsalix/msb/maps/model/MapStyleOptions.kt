/*
 * Wraps map style options backed by an HMS or a GMS object. Parceling passes perform one writer on
 * hmsObject() and one on the delegate cast to GMS MapStyleOptions. A delegate of any other type
 * fails that cast.
 */
package pl.obsalix.msb.maps.model

import base.MapModelBase
import android.os.Parcel
import android.os.Parcelable
import util.perform

internal class MapStyleOptions : MapModelBase, Parcelable {
    companion object {
        @JvmField
        val CREATOR = ModelCreator(0)
    }

    internal constructor(o: Any) : super(o)

    constructor(o: com.huawei.hms.maps.model.MapStyleOptions) : super(o)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        perform(
            { hmsObject().writeToParcel(dest, flags) },
            { (delegate as com.google.android.gms.maps.model.MapStyleOptions).writeToParcel(dest, flags) }
        )
    }
}
