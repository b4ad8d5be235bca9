package app.speech.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every property has a default, so any subset of elements may be read. subject defaults to
 * JsonPrimitive(false), so readers must handle values that are not strings.
 */
@Serializable
data class ListItemData(
    val id: String = "",
    val folderId: String = "",
    val formatDate: String = "",
    val fromEmail: String? = null,
    val fromName: String? = null,
    val msgType: String = "",
    val seen: Boolean = false,
    val subject: JsonElement = JsonPrimitive(false)
) {
    // Used by the serializer; elements whose bit is missing from bits get their defaults.
    constructor(
        bits: Int,
        id: String?,
        folderId: String?,
        formatDate: String?,
        fromEmail: String?,
        fromName: String?,
        msgType: String?,
        seen: Boolean,
        subject: JsonElement?
    ) : this(
        if ((bits and 1) == 0) "" else id!!,
        if ((bits and 2) == 0) "" else folderId!!,
        if ((bits and 4) == 0) "" else formatDate!!,
        if ((bits and 8) == 0) null else fromEmail,
        if ((bits and 16) == 0) null else fromName,
        if ((bits and 32) == 0) "" else msgType!!,
        if ((bits and 64) == 0) false else seen,
        if ((bits and 128) == 0) JsonPrimitive(false) else subject!!
    )
}
