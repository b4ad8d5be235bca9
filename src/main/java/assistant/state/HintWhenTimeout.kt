package assistant.state

import app.proxy.Action
import messages.MessageType

/**
 * stateContext has the same type State lists in playedHintsWhenTimeout.
 */
data class HintWhenTimeout(
    val stateContext: MessageType
) : Action()
