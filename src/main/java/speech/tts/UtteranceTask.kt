package speech.tts

import app.core.SpeechController

/** An engine callback on the UI thread: kind 0 done, 1 error, 2 start. */
class UtteranceTask(private val id: String?, private val holder: SpeechController, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> holder.onDone(id)
            1 -> holder.onError(id)
            else -> holder.onStart(id)
        }
    }
}
