package app.speech.model

import kotlinx.serialization.UnknownFieldException
import od.KSerializer
import app.serial.SerialDescriptor
import sd.GeneratedSerializer
import sd.PluginGeneratedSerialDescriptor
import ud.Decoder

object ListItemsDataSerializer : GeneratedSerializer<ListItemsData> {

    /**
     * Both elements are optional. ListItemsData falls back to Params() and an empty list for any
     * bit left clear.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "pl.obsalix.poczta.speech.model.ListItemsData",
        this, 2
    ).apply {
        addElement("params", true)
        addElement("items", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ListItemsData {
        val desc = descriptor
        val input = decoder.beginStructure(desc)

        val childSerializers = ListItemsData.childSerializers

        var bits = 0
        var f0: Params? = null
        var f1: List<ListItemData>? = null
        run lp@{
            while (true) {
                val index = input.decodeElementIndex(desc)
                when (index) {
                    // -1: no more elements to read
                    -1 -> return@lp

                    0 -> {
                        // params uses ParamsSerializer directly, which is why index 0 of
                        // ListItemsData.childSerializers is null.
                        f0= input.decodeSerializableElement(desc, 0, ParamsSerializer, f0)
                        bits = bits or 1
                    }

                    1 -> {
                        // The cast is unchecked, so index 1 of ListItemsData.childSerializers has
                        // to stay the serializer for the ListItemData list.
                        f1 = input.decodeSerializableElement(
                            desc, 1, childSerializers[1] as KSerializer<List<ListItemData>>, f1
                        )
                        bits = bits or 2
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        return ListItemsData(bits, f0, f1)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        ParamsSerializer, ListItemsData.childSerializers[1]!!
    )
}
