/*
 * Error bodies implement this so callers can read one message from each.
 */
package pl.obsalix.poczta.auth.api.response

/** An error body of the auth API: the server's message for a failed call. */
interface ErrorResponse {
    fun getErrorMessage(): String
}
