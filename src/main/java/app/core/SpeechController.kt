package app.core

import android.speech.tts.TextToSpeech
import androidx.appcompat.app.AppCompatActivity
import dialog.ContinueUtterance
import dialog.AssistantController
import dialog.FinishUtterance
import dialog.RefreshUtterance
import dialog.TransitionUtterance
import java.io.Serializable
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.jvm.internal.Ref
import speech.tts.TtsProgressListener
import timber.log.Timber
import tts.InitListener
import tts.SpeechItem

/**
 * Keeps track of queued text-to-speech utterances and reports finished ones to the dialog controller.
 */
class SpeechController {

    @JvmField
    var isReady: Boolean = false

    @JvmField
    val activity: Any?

    @JvmField
    val speechListener: Any?

    @JvmField
    val utteranceProgressListener: Any?

    /**
     * Pairs of an utterance id and its queued item.
     */
    @JvmField
    var utterances: Serializable? = null

    @JvmField
    val tts: Ref.ObjectRef<TextToSpeech>

    /** Text and utterance id said once the engine is ready. */
    private val pending = ArrayList<Pair<String, String>>()

    constructor(activity: AppCompatActivity, speechListener: AssistantController) {
        this.activity = activity
        this.speechListener = speechListener
        utteranceProgressListener = TtsProgressListener(this)
        utterances = LinkedHashMap<Any?, Any?>()
        val ref = Ref.ObjectRef<TextToSpeech>()
        // ref is passed to InitListener before element is assigned, so the listener must read element only
        // after construction.
        ref.element = TextToSpeech(activity, InitListener(ref, this), "com.google.android.tts")
        tts = ref
    }

    /** Queues text; once said, onDone runs what utterance stands for (dialog.*Utterance). */
    fun speak(text: String, utterance: Any) {
        val id = UUID.randomUUID().toString()
        @Suppress("UNCHECKED_CAST")
        (utterances as LinkedHashMap<String?, Any?>)[id] = SpeechItem(utterance, true)
        if (isReady) tts.element.speak(text, TextToSpeech.QUEUE_ADD, null, id) else pending.add(text to id)
    }

    fun speakPending() {
        pending.forEach { (text, id) -> tts.element.speak(text, TextToSpeech.QUEUE_ADD, null, id) }
        pending.clear()
    }

    fun onStart(utteranceId: String?) = Timber.d("speaking %s", utteranceId)

    /** An utterance that failed moves the dialogue on as if it was said. */
    fun onError(utteranceId: String?) {
        Timber.w("tts error: %s", utteranceId)
        onDone(utteranceId)
    }

    fun shutdown() {
        isReady = false
        tts.element.stop()
        tts.element.shutdown()
    }

    fun onDone(utteranceId: String?) {
        @Suppress("UNCHECKED_CAST")
        val items = utterances as LinkedHashMap<String?, Any?>
        val speechItem = items[utteranceId] as SpeechItem?
        if (speechItem != null && speechItem.needsCallback) {
            val listener = speechListener as AssistantController
            val utterance = speechItem.utterance
            Timber.d("onSayingDone %s", utterance)
            // Transition and Continue both set nextState() before refreshing. Refresh keeps the
            // current state. Finish does not refresh.
            if (utterance is TransitionUtterance) {
                listener.stateContext = utterance.nextState()
                listener.refreshState()
            } else if (utterance is RefreshUtterance) {
                Timber.d("refreshStateContext: %s", listener.stateContext)
                listener.refreshState()
            } else if (utterance is ContinueUtterance) {
                listener.stateContext = utterance.nextState()
                listener.refreshState()
            } else if (utterance is FinishUtterance) {
                AssistantController.finish(listener)
            }
        }
        // The entry is removed even when no callback ran, so each non-null id is handled once. A
        // null id is looked up but never removed.
        if (utteranceId != null) {
            items.remove(utteranceId)
        }
    }
}
