/*
 * Pulls the "email" field out of a JSON two-factor push payload. A null payload gives null, and a
 * payload that is not valid JSON is logged through Timber and also gives null.
 */
package twofa

import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/** Reads the 2FA push payload (JSON). */
object PayloadParser {

    /** The payload's "email", or null when the payload is missing or no JSON. */
    @JvmStatic
    fun extractEmail(payload: String?): String? {
        if (payload == null) return null
        return try {
            JSONObject(payload).optString("email")
        } catch (e: JSONException) {
            Timber.e(e, "two FA payload")
            null
        }
    }
}
