/*
 * Declares page-to-native callbacks whose data arrives as raw strings; a completed composition
 * sends its values and its attachments as two separate strings.
 */
package app.bridge

/**
 * The mail page's calls to native code that the assistant also receives: composition events and the
 * assistant's start, stop and sync.
 */
interface ViewCallbacks {
    fun onCompositionClose()
    fun onCompositionComplete(jsonValues: String, jsonAttachments: String)
    fun start(payload: String)
    fun stop()
    fun sync(type: String, data: String)
}
