package app.speech.model

import app.proxy.nullable
import kotlinx.serialization.UnknownFieldException
import od.KSerializer
import app.serial.SerialDescriptor
import sd.BooleanSerializer
import sd.GeneratedSerializer
import sd.PluginGeneratedSerialDescriptor
import sd.StringSerializer
import td.JsonElement
import td.JsonElementSerializer
import ud.Decoder

object ListItemDataSerializer : GeneratedSerializer<ListItemData> {

    /**
     * All eight elements are optional. Element order fixes index and bit: index n sets bit 1 shl
     * n. Any element not read keeps its bit clear, and ListItemData fills in its default.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "pl.obsalix.poczta.speech.model.ListItemData",
        this, 8
    ).apply {
        addElement("id", true)
        addElement("folderId", true)
        addElement("formatDate", true)
        addElement("fromEmail", true)
        addElement("fromName", true)
        addElement("msgType", true)
        addElement("seen", true)
        addElement("subject", true)
    }

    override fun deserialize(decoder: Decoder): ListItemData {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        var bits = 0
        var f0: String? = null
        var f1: String? = null
        var f2: String? = null
        var f3: String? = null
        var f4: String? = null
        var f5: String? = null
        var f6 = false
        var f7: JsonElement? = null
        run lp@{
            while (true) {
                val index = input.decodeElementIndex(desc)
                when (index) {
                    // -1: no more elements to read
                    -1 -> return@lp

                    0 -> {
                        f0 = input.decodeStringElement(desc, 0)
                        bits = bits or 1
                    }

                    1 -> {
                        f1 = input.decodeStringElement(desc, 1)
                        bits = bits or 2
                    }

                    2 -> {
                        f2 = input.decodeStringElement(desc, 2)
                        bits = bits or 4
                    }

                    3 -> {
                        // fromEmail and fromName accept an explicit null. An element present as
                        // null still sets its bit, and ListItemData keeps the null.
                        f3 = input.decodeNullableSerializableElement(desc, 3, StringSerializer, f3)
                        bits = bits or 8
                    }

                    4 -> {
                        f4 = input.decodeNullableSerializableElement(desc, 4, StringSerializer, f4)
                        bits = bits or 16
                    }

                    5 -> {
                        f5 = input.decodeStringElement(desc, 5)
                        bits = bits or 32
                    }

                    6 -> {
                        f6 = input.decodeBooleanElement(desc, 6)
                        bits = bits or 64
                    }

                    7 -> {
                        // subject is read as a raw JsonElement, so any JSON value is accepted
                        // there, not only a string.
                        f7 = input.decodeSerializableElement(desc, 7, JsonElementSerializer, f7)
                        bits = bits or 128
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        // Example: reading only id and seen gives bits 1 or 64 = 65. The others become empty
        // strings, null, false or JsonPrimitive(false).
        return ListItemData(bits, f0, f1, f2, f3, f4, f5, f6, f7)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer,
        BooleanSerializer,
        JsonElementSerializer
    )
}
