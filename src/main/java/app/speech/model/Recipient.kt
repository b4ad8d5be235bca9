package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable

/**
 * Decoding without email throws MissingFieldException, since email has no default.
 */
@Serializable
data class Recipient(
    val email: String
) {
    // Builds an instance from decoded values; bit 0 of seen0 marks a present email.
    constructor(seen0: Int, email: String?) : this(
        if ((seen0 and 0x00000001) == 0) throw MissingFieldException("email", "Recipient") else email!!
    )

    companion object
}
