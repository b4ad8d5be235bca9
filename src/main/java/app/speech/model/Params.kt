package app.speech.model

import kotlinx.serialization.Serializable

/**
 * An absent folderId decodes as an empty string, the same as the default.
 */
@Serializable
data class Params(
    val folderId: String = "",
) {
    // Builds an instance from decoded values; bit 0 of seen0 marks a present folderId.
    constructor(seen0: Int, folderId: String?) : this(
        if ((seen0 and 0x00000001) == 0) "" else folderId!!
    )

    companion object
}
