package app.speech.model

import kotlinx.serialization.UnknownFieldException
import od.KSerializer
import app.serial.SerialDescriptor
import sd.GeneratedSerializer
import sd.PluginGeneratedSerialDescriptor
import sd.StringSerializer
import ud.Decoder

object ListInfoDataSerializer : GeneratedSerializer<ListInfoData> {

    /**
     * folderId is index 0 and folderName is index 1. This order must match the when branches,
     * childSerializers and the bit checks in ListInfoData.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "pl.obsalix.poczta.speech.model.ListInfoData",
        this, 2
    ).apply {
        addElement("folderId", false)
        addElement("folderName", false)
    }

    override fun deserialize(decoder: Decoder): ListInfoData {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Both bits must be set, giving bits = 3. Otherwise ListInfoData throws
        // MissingFieldException naming the first absent element.
        var bits = 0
        var f0: String? = null
        var f1: String? = null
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

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        return ListInfoData(bits, f0, f1)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer
    )
}
