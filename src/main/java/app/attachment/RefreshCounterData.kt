/*
 * Holds a timestamp, its optional text form and a URL as one immutable value.
 */
package app.attachment

data class RefreshCounterData(
    val timestamp: Long,
    val timestampString: String?,
    val url: String
)
