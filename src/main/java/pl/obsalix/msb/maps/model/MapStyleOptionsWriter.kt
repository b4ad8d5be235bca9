/*
 * When invoked, converts the MapStyleOptions to its HMS model and writes it into the Parcel using
 * the stored flags.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

class MapStyleOptionsWriter(
    private val options: MapStyleOptions,
    private val out: Parcel,
    flags: Int,
) : () -> Unit {
    private val flags: Int

    init {
        this.flags = flags
    }

    override fun invoke() {
        options.toHmsModel().writeToParcel(out, flags)
    }
}
