package app.core

import android.speech.tts.TextToSpeech
import androidx.appcompat.app.o_2
import dialog.ContinueUtterance
import dialog.DialogController
import dialog.FinishUtterance
import dialog.RefreshUtterance
import dialog.StateContext
import dialog.TransitionUtterance
import java.io.Serializable
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.jvm.internal.u_2
import logging.Logger
import tts.InitListener
import tts.ProgressListener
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
    var classesBySignature: Any? = null

    @JvmField
    val utteranceProgressListener: Any?

    /**
     * Pairs of an utterance id and its queued item.
     */
    @JvmField
    var utterances: Serializable? = null

    constructor(activity: o_2, toSpeechListener: DialogController) {
        this.activity = activity
        this.speechListener = toSpeechListener
        utteranceProgressListener = ProgressListener(this)
        utterances = LinkedHashMap<Any?, Any?>()
        val ref = u_2(0)
        // ref is passed to InitListener before m is assigned, so the listener must read m only
        // after construction.
        ref.m = TextToSpeech(activity, InitListener(ref, this), "com.google.android.tts")
    }

    /**
     * Creates an instance used for method signature checks.
     */
    constructor() {
        activity = ArrayList<Any?>()
        speechListener = HashMap<Any?, Any?>()
        classesBySignature = HashMap<Any?, Any?>()
        // In this constructor the field holds the scratch buffer for checkMethodSignature, not a
        // listener.
        utteranceProgressListener = StringBuilder(128)
    }

    /**
     * Keeps the most specific declaring class for a method name and type pair.
     */
    fun checkMethodSignature(type: Class<*>, method: Method): Boolean {
        val builder = utteranceProgressListener as StringBuilder
        // The buffer is shared, so it is cleared to drop the previous key. For example, "run" on
        // java.lang.Thread gives "run>java.lang.Thread".
        builder.setLength(0)
        val key = builder.append(method.name).append('>').append(type.name).toString()
        val declaringClass = method.declaringClass
        @Suppress("UNCHECKED_CAST")
        val classes = classesBySignature as HashMap<String, Class<*>>
        // The new class is put first and the earlier one restored if it is not a supertype. For
        // example, previous Object and new String keeps String and returns true. The reverse
        // restores String and returns false.
        val previous = classes.put(key, declaringClass)
        if (previous != null && !previous.isAssignableFrom(declaringClass)) {
            classes.put(key, previous)
            return false
        }
        return true
    }

    fun onDone(utteranceId: String?) {
        @Suppress("UNCHECKED_CAST")
        val items = utterances as LinkedHashMap<String?, Any?>
        val speechItem = items[utteranceId] as SpeechItem?
        if (speechItem != null && speechItem.needsCallback) {
            val listener = speechListener as DialogController
            val utterance = speechItem.utterance
            val logger = Logger.instance
            logger.debug("onSayingDone %s", utterance)
            // Transition and Continue both set nextState() before refreshing. Refresh keeps the
            // current state. Finish does not refresh.
            if (utterance is TransitionUtterance) {
                listener.stateContext = utterance.nextState()
                listener.refreshState()
            } else if (utterance is RefreshUtterance) {
                logger.debug("refreshStateContext: %s", listener.stateContext as StateContext?)
                listener.refreshState()
            } else if (utterance is ContinueUtterance) {
                listener.stateContext = utterance.nextState()
                listener.refreshState()
            } else if (utterance is FinishUtterance) {
                DialogController.finish(listener)
            }
        }
        // The entry is removed even when no callback ran, so each non-null id is handled once. A
        // null id is looked up but never removed.
        if (utteranceId != null) {
            items.remove(utteranceId) as SpeechItem?
        }
    }
}
