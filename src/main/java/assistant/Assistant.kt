/*
 * Central holder for the voice assistant. Calls on the singleton go to whichever
 * AssistanceConsumer is current. State reports flow back through callback into the shared state,
 * subState and every registered listener. Everything lives in the companion, so all callers see
 * one consumer and one state.
 */
package assistant

import androidx.appcompat.app.AppCompatActivity
import app.bridge.ViewCallbacks
import pl.obsalix.poczta.speech.AssistantSubState

/**
 * The voice assistant as the rest of the app sees it: start, stop and sync go to the consumer that
 * MainActivity set, and state changes reach every listener (the mail views).
 */
class Assistant {

    /**
     * A null payload is passed on as an empty string, because consumers take a non-null payload.
     */
    fun start(payload: String?) = assistanceConsumer.start(payload ?: "")

    fun stop() = assistanceConsumer.stop()

    fun sync(type: String, data: String) = assistanceConsumer.sync(type, data)

    companion object {
        @JvmField
        val instance = Assistant()

        @JvmField
        var activity: AppCompatActivity? = null

        @JvmField
        var state = AssistantState.OFF

        @JvmField
        var subState: AssistantSubState? = null

        @JvmField
        val listeners = ArrayList<AssistantStateListener>()

        /** The consumer reports its state changes here. */
        @JvmField
        val callback = AssistantStateListener { state, subState ->
            Assistant.state = state
            Assistant.subState = subState
            // Iterates over a copy, so a listener may add or remove listeners while it is being
            // told without disturbing the loop.
            listeners.toList().forEach { it.onStateChanged(state, subState) }
        }

        var assistanceConsumer: AssistanceConsumer = NoOpAssistanceConsumer(19)
            set(value) {
                field = value
                // Keeps the composition listener pointing at the new consumer. Assigning
                // compositionListener directly afterwards breaks that link.
                compositionListener = value
            }

        // Must stay below assistanceConsumer. Its initializer reads that property, and the
        // companion initializes from top to bottom, so at that point it already holds the no-op
        // consumer.
        @JvmField
        var compositionListener: ViewCallbacks = assistanceConsumer

        fun start(payload: String?) = instance.start(payload)

        fun stop() = instance.stop()
    }
}
