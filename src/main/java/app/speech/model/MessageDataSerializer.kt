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

object MessageDataSerializer : GeneratedSerializer<MessageData> {

    /**
     * content, fromEmail, fromName and subject are optional. id, formatDate, hasAtta and isMailing
     * are not. Element order fixes each index and its bit, 1 shl index.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "pl.obsalix.poczta.speech.model.MessageData",
        this, 8
    ).apply {
        addElement("content", true)
        addElement("id", false)
        addElement("formatDate", false)
        addElement("fromEmail", true)
        addElement("fromName", true)
        addElement("hasAtta", false)
        addElement("isMailing", false)
        addElement("subject", true)
    }

    override fun deserialize(decoder: Decoder): MessageData {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // bits carries which elements were read, because false and null cannot show absence.
        // Reading only id, formatDate, hasAtta and isMailing gives 2 or 4 or 32 or 64 = 102.
        var bits = 0
        var f0: String? = null
        var f1: String? = null
        var f2: String? = null
        var f3: String? = null
        var f4: String? = null
        var f5 = false
        var f6 = false
        var f7: JsonElement? = null
        run lp@{
            while (true) {
                val index = input.decodeElementIndex(desc)
                when (index) {
                    // -1: no more elements to read
                    -1 -> return@lp

                    0 -> {
                        // content accepts an explicit null, which still sets bit 1. Only a missing
                        // key leaves the bit clear.
                        f0 = input.decodeNullableSerializableElement(desc, 0, StringSerializer, f0)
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
                        f3 = input.decodeNullableSerializableElement(desc, 3, StringSerializer, f3)
                        bits = bits or 8
                    }

                    4 -> {
                        f4 = input.decodeNullableSerializableElement(desc, 4, StringSerializer, f4)
                        bits = bits or 16
                    }

                    5 -> {
                        f5 = input.decodeBooleanElement(desc, 5)
                        bits = bits or 32
                    }

                    6 -> {
                        f6 = input.decodeBooleanElement(desc, 6)
                        bits = bits or 64
                    }

                    7 -> {
                        // subject stays a raw JsonElement, so any JSON value is accepted here.
                        f7 = input.decodeSerializableElement(desc, 7, JsonElementSerializer, f7)
                        bits = bits or 128
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        return MessageData(bits, f0, f1, f2, f3, f4, f5, f6, f7)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer.nullable,
        StringSerializer,
        StringSerializer,
        StringSerializer.nullable,
        StringSerializer.nullable,
        BooleanSerializer,
        BooleanSerializer,
        JsonElementSerializer
    )
}
