/*
 * When invoked, converts the PatternItem to its HMS model and writes it into the Parcel using the
 * stored flags.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

class PatternItemWriter(
    private val item: PatternItem,
    private val out: Parcel,
    flags: Int,
) : () -> Unit {
    private val flags: Int

    init {
        this.flags = flags
    }

    override fun invoke() {
        item.toHmsModel().writeToParcel(out, flags)
    }

}
