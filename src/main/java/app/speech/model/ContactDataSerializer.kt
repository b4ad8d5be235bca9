package app.speech.model

import kotlinx.serialization.UnknownFieldException
import od.KSerializer
import app.serial.SerialDescriptor
import sd.FloatSerializer
import sd.GeneratedSerializer
import sd.PluginGeneratedSerialDescriptor
import sd.StringSerializer
import ud.Decoder

object ContactDataSerializer : GeneratedSerializer<ContactData> {

    /**
     * Element order fixes each index: name is 0, email is 1 and score is 2. It must match the when
     * branches, childSerializers and the bit checks in ContactData.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "pl.obsalix.poczta.speech.model.ContactData",
        this, 3
    ).apply {
        addElement("name", false)
        addElement("email", false)
        addElement("score", false)
    }

    override fun deserialize(decoder: Decoder): ContactData {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Every element is required. Reading name and score but not email gives bits 1 or 4 = 5,
        // so the constructor throws MissingFieldException for email.
        var bits = 0
        var f0: String? = null
        var f1: String? = null
        var f2 = 0f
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
                        f2 = input.decodeFloatElement(desc, 2)
                        bits = bits or 4
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        return ContactData(bits, f0, f1, f2)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer, FloatSerializer
    )
}
