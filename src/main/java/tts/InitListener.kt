/*
 * Sets up the text-to-speech engine once it reports initialization, then speaks what was queued.
 */
package tts

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.core.SpeechController
import java.util.Locale
import kotlin.jvm.internal.Ref
import timber.log.Timber

/** Readies the engine for Polish, attaches the progress listener and says what was queued meanwhile. */
class InitListener(
    private val tts: Ref.ObjectRef<TextToSpeech>,
    private val controller: SpeechController
) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        Timber.d("tts onInit: %d", status)
        // On failure nothing is set, isReady is left as it was, and queued speech stays unspoken.
        if (status != TextToSpeech.SUCCESS) return
        tts.element.language = Locale("pl", "PL")
        tts.element.setOnUtteranceProgressListener(controller.utteranceProgressListener as UtteranceProgressListener)
        // The language and listener are set first, so the pending utterances get both.
        controller.isReady = true
        controller.speakPending()
    }
}
