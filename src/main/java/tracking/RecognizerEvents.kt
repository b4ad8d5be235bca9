/*
 * Logs recognizer events with their parameters through Timber at debug level.
 */
package tracking

import timber.log.Timber

/** Diagnostic events of the voice recognizer; they go to the debug log. */
object RecognizerEvents {
    fun logEvent(name: String, params: Map<String, String>) = Timber.d("%s: %s", name, params)
}
