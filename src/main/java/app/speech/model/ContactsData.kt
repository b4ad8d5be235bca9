package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

@Serializable
data class ContactsData(
    val items: List<ContactData>
) {
    // Used by the serializer; each bit of bits marks an element that was read.
    constructor(bits: Int, items: List<ContactData>?) : this(
        if ((bits and 1) == 0) throw MissingFieldException("items", "ContactsData") else items!!
    )

    companion object {
        // Index 0 holds the serializer for items. ContactsDataSerializer reads it both when
        // decoding and in childSerializers.
        val childSerializers: Array<KSerializer<*>> = arrayOf(
            ListSerializer(ContactData.serializer())
        )
    }
}
