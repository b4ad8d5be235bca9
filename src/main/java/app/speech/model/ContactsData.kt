package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable
import od.KSerializer
import sd.c_2

@Serializable(with = ContactsDataSerializer::class)
data class ContactsData(
    val items: List<ContactData>
) {
    // Used by the serializer; each bit of bits marks an element that was read.
    constructor(bits: Int, items: List<ContactData>?) : this(
        if ((bits and 1) == 0) throw MissingFieldException("items") else items!!
    )

    companion object {
        // Index 0 holds the serializer for items. ContactsDataSerializer reads it both when
        // decoding and in childSerializers.
        val childSerializers: Array<KSerializer<*>> = arrayOf(
            c_2(ContactDataSerializer, 0)
        )
    }
}
