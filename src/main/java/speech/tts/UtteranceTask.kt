/*
 * Runs one engine progress callback on the controller; any kind other than 0 or 1 is treated as
 * start.
 */
package speech.tts

import app.core.SpeechController

/** An engine callback on the UI thread: kind 0 done, 1 error, 2 start. */
class UtteranceTask(private val id: String?, private val controller: SpeechController, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> controller.onDone(id)
            1 -> controller.onError(id)
            else -> controller.onStart(id)
        }
    }
}
