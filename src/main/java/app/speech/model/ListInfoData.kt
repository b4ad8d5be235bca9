package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable

@Serializable
data class ListInfoData(
    val folderId: String, val folderName: String
) {
    /**
     * The no-argument form sets folderId to the string "0", not an empty string. Code comparing
     * folderId has to allow for that.
     */
    constructor() : this("0", "")

    // Used by the serializer; each bit of bits marks an element that was read.
    constructor(bits: Int, folderId: String?, folderName: String?) : this(
        if ((bits and 1) == 0) throw MissingFieldException("folderId", "ListInfoData") else folderId!!,
        if ((bits and 2) == 0) throw MissingFieldException("folderName", "ListInfoData") else folderName!!
    )
}
