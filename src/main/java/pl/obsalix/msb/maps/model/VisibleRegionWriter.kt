/*
 * When invoked, converts the VisibleRegion to its HMS model and writes it into the Parcel using
 * the stored flags.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

class VisibleRegionWriter(
    private val region: VisibleRegion,
    private val out: Parcel,
    flags: Int,
) : () -> Unit {
    private val flags: Int

    init {
        this.flags = flags
    }

    override fun invoke() {
        region.toHmsModel().writeToParcel(out, flags)
    }

}
