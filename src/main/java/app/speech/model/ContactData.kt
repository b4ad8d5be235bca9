package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable

@Serializable
data class ContactData(
    val name: String,
    val email: String,
    val score: Float
) {
    /**
     * Without a score this form uses 0f. The serializer never calls it, because score is required
     * there.
     */
    constructor(name: String, email: String) : this(name, email, 0f)

    // Used by the serializer; each bit of bits marks an element that was read.
    constructor(bits: Int, name: String?, email: String?, score: Float) : this(
        if ((bits and 1) == 0) throw MissingFieldException("name", "ContactData") else name!!,
        if ((bits and 2) == 0) throw MissingFieldException("email", "ContactData") else email!!,
        if ((bits and 4) == 0) throw MissingFieldException("score", "ContactData") else score
    )
}
