/*
 * Wraps a map coordinate whose backing object, held by MapModelBase, is either an HMS LatLng or a
 * GMS LatLng. Equality, hashing, text and parceling each pass withDependOfImpl or perform two
 * lambdas: one works on hmsObject() and one on the delegate cast to the GMS LatLng. Results are
 * then cast to the expected type.
 */
package pl.obsalix.msb.maps.model

import base.MapModelBase
import android.os.Parcel
import android.os.Parcelable
import util.perform
import util.withDependOfImpl

internal class LatLng : MapModelBase, Parcelable {
    companion object {
        @JvmField
        val CREATOR = androidx.databinding.e_2(28)
    }

    internal constructor(o: Any) : super(o)

    constructor(l: com.huawei.hms.maps.model.LatLng) : super(l.run { this })

    override fun equals(other: Any?): Boolean {
        // Anything that is not a LatLng, including null, is never equal, so the casts below only
        // see LatLng wrappers.
        if (other !is LatLng)
            return false

        return withDependOfImpl({ hmsObject() == other.hmsObject() }, {
            (delegate as com.google.android.gms.maps.model.LatLng == (other as MapModelBase).run { delegate } as com.google.android.gms.maps.model.LatLng)
        }) as Boolean
    }

    override fun hashCode(): Int =
        withDependOfImpl({ hmsObject().hashCode() }, { (delegate as com.google.android.gms.maps.model.LatLng).hashCode() }) as Int

    override fun toString(): String =
        withDependOfImpl({ hmsObject().toString() }, { (delegate as com.google.android.gms.maps.model.LatLng).toString() }) as String

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        perform({ hmsObject().writeToParcel(dest, flags) }, { (delegate as com.google.android.gms.maps.model.LatLng).writeToParcel(dest, flags) })
    }

}
