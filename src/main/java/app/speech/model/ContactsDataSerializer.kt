package app.speech.model

import kotlinx.serialization.UnknownFieldException
import od.KSerializer
import app.serial.SerialDescriptor
import sd.GeneratedSerializer
import sd.PluginGeneratedSerialDescriptor
import ud.Decoder

object ContactsDataSerializer : GeneratedSerializer<ContactsData> {

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "pl.obsalix.poczta.speech.model.ContactsData",
        this, 1
    ).apply { addElement("items", false) }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ContactsData {
        val desc = descriptor
        val input = decoder.beginStructure(desc)

        // deserialize and childSerializers take the items serializer from the same ContactsData
        // array, so both see one instance.
        val childSerializers = ContactsData.childSerializers

        var bits = 0
        var f0: List<ContactData>? = null
        run lp@{
            while (true) {
                val index = input.decodeElementIndex(desc)
                when (index) {
                    // -1: no more elements to read
                    -1 -> return@lp

                    0 -> {
                        f0 = input.decodeSerializableElement(
                            desc, 0, childSerializers[0] as KSerializer<List<ContactData>>, f0
                        )
                        // There is only one element, so bits is set to 1 outright. If items never
                        // appears, the constructor throws MissingFieldException for items.
                        bits = 1
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        return ContactsData(bits, f0)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        ContactsData.childSerializers[0]
    )
}
