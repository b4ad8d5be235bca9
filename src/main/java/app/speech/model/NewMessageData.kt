/*
 * Holds an outgoing message and rebuilds it from decoded values. Its bitmask constructor treats
 * every field as required: a clear bit among 0x1 to 0x8 throws MissingFieldException. A set bit
 * with null recipients, subject or content fails on !!, so only opt may end up null.
 */
package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable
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
        if ((seen0 and 0x00000001) == 0) throw MissingFieldException("recipients", "NewMessageData") else recipients!!,
        if ((seen0 and 0x00000002) == 0) throw MissingFieldException("subject", "NewMessageData") else subject!!,
        if ((seen0 and 0x00000004) == 0) throw MissingFieldException("content", "NewMessageData") else content!!,
        if ((seen0 and 0x00000008) == 0) throw MissingFieldException("opt", "NewMessageData") else opt
    )

    companion object {
        // Index 0 holds the list serializer for Recipient and the other three slots are null;
        // NewMessageDataSerializer reads index 0 both when decoding recipients and in b().
        val childSerializers: Array<KSerializer<*>?> = arrayOf(ListSerializer(Recipient.serializer()), null, null, null)
    }
}
