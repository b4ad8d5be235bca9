/*
 * Turns raw parcel data into one of the local model wrappers by reading it with the CREATOR of the
 * matching GMS type.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel

// Reads a GMS model from the parcel and wraps it; kind selects the model type.
internal class GoogleModelFromParcel(val parcel: Parcel, val kind: Int) : () -> Any {
    override fun invoke(): Any =
        when (kind) {
            0 -> LatLng(com.google.android.gms.maps.model.LatLng.CREATOR.createFromParcel(parcel))
            1 -> LatLngBounds(com.google.android.gms.maps.model.LatLngBounds.CREATOR.createFromParcel(parcel))
            2 -> MapStyleOptions(com.google.android.gms.maps.model.MapStyleOptions.CREATOR.createFromParcel(parcel))
            3 -> MarkerOptions(com.google.android.gms.maps.model.MarkerOptions.CREATOR.createFromParcel(parcel))
            4 -> PatternItem(com.google.android.gms.maps.model.PatternItem.CREATOR.createFromParcel(parcel))
            5 -> PolylineOptions(com.google.android.gms.maps.model.PolylineOptions.CREATOR.createFromParcel(parcel))
            else -> VisibleRegion(com.google.android.gms.maps.model.VisibleRegion.CREATOR.createFromParcel(parcel))
        }
}
