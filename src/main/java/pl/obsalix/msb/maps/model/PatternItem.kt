/*
 * Wraps a polyline pattern item backed by an HMS or a GMS object. It parcels the item through
 * perform, the same way the other model wrappers do.
 */
package pl.obsalix.msb.maps.model

import base.MapModelBase
import android.os.Parcel
import android.os.Parcelable
import app.util.compat.CompatHelper
import util.perform

internal class PatternItem : MapModelBase, Parcelable {

    companion object {
        @JvmField
        val CREATOR = ModelCreator(2)

        @JvmField
        val fallbackItem: CompatHelper = CompatHelper(27)
    }

    internal constructor(o: Any) : super(o)
    constructor(pi: com.huawei.hms.maps.model.PatternItem) : super(pi.run { this })

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        perform(
            { hmsObject().writeToParcel(dest, flags) },
            { (delegate as com.google.android.gms.maps.model.PatternItem).writeToParcel(dest, flags) })
    }

    /**
     * A GMS PatternItem subclass built with type 0 and a null length. Its text and equality come
     * from fallbackItem, while parceling stays the GMS PatternItem's own.
     */
    inner class GImpl protected constructor () : com.google.android.gms.maps.model.PatternItem(0, null) {
        override fun toString(): String = fallbackItem.toString()

        override fun equals(other: Any?): Boolean =
            fallbackItem.equals(other)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
        }

        /**
         * Every GImpl hashes to 0, so all instances land in one hash bucket.
         */
        override fun hashCode(): Int = 0
    }
}
