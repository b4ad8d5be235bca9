/*
 * Holds one message's data and rebuilds it from decoded values through a presence bitmask. The
 * secondary constructor reads seen0 bit by bit: a clear bit gives the default for content,
 * fromEmail, fromName and subject, and throws MissingFieldException for id, formatDate, hasAtta
 * and isMailing. For example, seen0 = 0x66 sets bits 0x02, 0x04, 0x20 and 0x40, so content and
 * fromEmail become "", fromName becomes "nobody" and subject becomes JsonPrimitive(false). A set
 * bit with a null id, formatDate or subject fails on !! instead.
 */
package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * subject is a JsonElement, so it can hold any JSON value, not only text.
 */
@Serializable
data class MessageData(
    val content: String? = "",
    val id: String,
    val formatDate: String,
    val fromEmail: String? = "",
    val fromName: String? = "nobody",
    val hasAtta: Boolean,
    val isMailing: Boolean,
    val subject: JsonElement = JsonPrimitive(false)
) {
    // Builds an instance from decoded values; each bit of seen0 marks a field that was present.
    constructor(
        seen0: Int,
        content: String?,
        id: String?,
        formatDate: String?,
        fromEmail: String?,
        fromName: String?,
        hasAtta: Boolean,
        isMailing: Boolean,
        subject: JsonElement?
    ) : this(
        if ((seen0 and 0x00000001) == 0) "" else content,
        if ((seen0 and 0x00000002) == 0) throw MissingFieldException("id", "MessageData") else id!!,
        if ((seen0 and 0x00000004) == 0) throw MissingFieldException("formatDate", "MessageData") else formatDate!!,
        if ((seen0 and 0x00000008) == 0) "" else fromEmail,
        if ((seen0 and 0x00000010) == 0) "nobody" else fromName,
        if ((seen0 and 0x00000020) == 0) throw MissingFieldException("hasAtta", "MessageData") else hasAtta,
        if ((seen0 and 0x00000040) == 0) throw MissingFieldException("isMailing", "MessageData") else isMailing,
        if ((seen0 and 0x00000080) == 0) JsonPrimitive(false) else subject!!
    )

    companion object
}
