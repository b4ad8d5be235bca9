package app.speech.model

import kotlinx.serialization.UnknownFieldException
import od.KSerializer
import app.serial.SerialDescriptor
import sd.GeneratedSerializer
import sd.IntSerializer
import sd.PluginGeneratedSerialDescriptor
import sd.StringSerializer
import ud.Decoder

object UnseenCounterDataSerializer : GeneratedSerializer<UnseenCounterData> {

    /**
     * Element order fixes each index: folderId is 0 and unseen is 1. Reorder the when branches,
     * childSerializers and the bit checks in UnseenCounterData together.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "pl.obsalix.poczta.speech.model.UnseenCounterData",
        this, 2
    ).apply {
        addElement("folderId", false)
        addElement("unseen", false)
    }

    override fun deserialize(decoder: Decoder): UnseenCounterData {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Bit n is set when element n is read. With only folderId present, bits is 1 and the
        // constructor throws MissingFieldException for unseen.
        var bits = 0
        var f0: String? = null
        var f1 = 0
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
                        f1 = input.decodeIntElement(desc, 1)
                        bits = bits or 2
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        return UnseenCounterData(bits, f0, f1)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, IntSerializer
    )
}
