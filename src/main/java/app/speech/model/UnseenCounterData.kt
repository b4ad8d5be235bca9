package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable

@Serializable
data class UnseenCounterData(
    val folderId: String,
    val unseen: Int
) {
    /**
     * The no-argument form gives an empty folderId and zero unseen without any bits check.
     */
    constructor() : this("", 0)

    // Used by the serializer; each bit of bits marks an element that was read.
    constructor(bits: Int, folderId: String?, unseen: Int) : this(
        if ((bits and 1) == 0) throw MissingFieldException("folderId", "UnseenCounterData") else folderId!!,
        if ((bits and 2) == 0) throw MissingFieldException("unseen", "UnseenCounterData") else unseen
    )
}
