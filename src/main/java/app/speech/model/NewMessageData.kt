package app.speech.model

import kotlinx.serialization.MissingFieldException
import od.a_2
import sd.c_2

/**
 * All four fields are required. opt may be null but must still appear in the input, or
 * MissingFieldException is thrown.
 */
data class NewMessageData(
    val recipients: List<Recipient>,
    val subject: String,
    val content: String,
    val opt: String?
) {
    // Builds an instance from decoded values; each bit of seen0 marks a field that was present.
    constructor(
        seen0: Int,
        recipients: List<Recipient>?,
        subject: String?,
        content: String?,
        opt: String?
    ) : this(
        if ((seen0 and 0x00000001) == 0) throw MissingFieldException("recipients") else recipients!!,
        if ((seen0 and 0x00000002) == 0) throw MissingFieldException("subject") else subject!!,
        if ((seen0 and 0x00000004) == 0) throw MissingFieldException("content") else content!!,
        if ((seen0 and 0x00000008) == 0) throw MissingFieldException("opt") else opt
    )

    companion object {
        // Only recipients needs its own serializer here; null fills the slots of the three string
        // fields.
        val childSerializers: Array<a_2?> = arrayOf(c_2(RecipientSerializer, 0), null, null, null)
    }
}
