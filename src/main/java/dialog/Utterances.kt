/*
 * Small value types that travel with each spoken text and tell what follows it: move to a step and
 * listen, listen again, or finish.
 */
package dialog

import messages.MessageType

/** The dialogue step the assistant is in. */
data class StateContext(val type: MessageType)

/** Said an interaction prompt: go to its step and listen. */
class TransitionUtterance(private val next: StateContext) {
    /**
     * The step to enter once the utterance has been said.
     */
    fun nextState() = next
}

/** Said a list or message prompt: go to its step and listen. */
class ContinueUtterance(private val next: StateContext) {
    fun nextState() = next
}

/** Said something within the step: listen again in it. */
object RefreshUtterance

/** Said the last words: end the dialogue. */
object FinishUtterance
