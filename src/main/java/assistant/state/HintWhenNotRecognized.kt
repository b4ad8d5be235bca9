package assistant.state

import app.proxy.Action
import messages.MessageType

/**
 * stateContext has the same type State lists in playedHintsWhenNotRecognized.
 */
data class HintWhenNotRecognized(
    val stateContext: MessageType
) : Action()
