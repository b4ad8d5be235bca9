/*
 * When invoked, reads an HMS PatternItem from the Parcel's current position and wraps it in the
 * local type.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

class PatternItemReader(
    private val source: Parcel,
) : () -> PatternItem {
    override fun invoke() =
        PatternItem(com.huawei.hms.maps.model.PatternItem.CREATOR.createFromParcel(source))
}
