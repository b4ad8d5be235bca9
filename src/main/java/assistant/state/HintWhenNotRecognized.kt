package assistant.state

import app.proxy.Action
import messages.MessageType

/**
 * type: the step whose hint was said; State lists these in playedHintsWhenNotRecognized.
 */
data class HintWhenNotRecognized(
    val type: MessageType
) : Action()
