package assistant.state

import app.proxy.Action
import messages.MessageType

/**
 * type: the step whose hint was said; State lists these in playedHintsWhenTimeout.
 */
data class HintWhenTimeout(
    val type: MessageType
) : Action()
