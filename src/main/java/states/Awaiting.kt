package states

import app.proxy.Action
import assistant.state.AsynchronousWebMailAction

/** The page opens a composition (reply or new message); the assistant then asks for the recipient. */
object AwaitingInput : AsynchronousWebMailAction()

/** The content was filled in; the assistant then reads the message back before sending. */
object AwaitingContent : AsynchronousWebMailAction()

/** The page sends the composition; the assistant then reports the sending status. */
object AwaitingRetry : AsynchronousWebMailAction()

/** Makes the list item at index the active one. */
data class SelectListItem(val index: Int) : Action()
