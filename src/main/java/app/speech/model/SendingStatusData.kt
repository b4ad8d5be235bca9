package app.speech.model

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable

/**
 * Both keys are required. errorMessage may be null yet must appear, for example sent true with
 * errorMessage null.
 */
@Serializable
data class SendingStatusData(
    val sent: Boolean,
    val errorMessage: String?
) {
    // Builds an instance from decoded values; each bit of seen0 marks a field that was present.
    constructor(seen0: Int, errorMessage: String?, sent: Boolean) : this(
        if ((seen0 and 0x00000001) == 0) throw MissingFieldException("sent", "SendingStatusData") else sent,
        if ((seen0 and 0x00000002) == 0) throw MissingFieldException("errorMessage", "SendingStatusData") else errorMessage
    )

    companion object
}
