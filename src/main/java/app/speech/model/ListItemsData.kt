package app.speech.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

@Serializable
data class ListItemsData(
    val params: Params = Params(), val items: List<ListItemData> = listOf()
) {
    // Used by the serializer; elements whose bit is missing from bits get their defaults.
    constructor(bits: Int, params: Params?, items: List<ListItemData>?) : this(
        if ((bits and 1) == 0) Params() else params!!,
        if ((bits and 2) == 0) listOf() else items!!
    )

    companion object {
        // Index 0 is null because params is decoded with ParamsSerializer directly. Index 1 serves
        // items, is cast where it is read, and needs the !! in childSerializers.
        val childSerializers: Array<KSerializer<*>?> = arrayOf(
            null,
            ListSerializer(ListItemData.serializer())
        )
    }
}
