/*
 * Asynchronous web mail action with a nullable id, storable in State.asynchronousWebMailAction.
 */
package assistant.state

data class OpeningMessage(val id: String?) : AsynchronousWebMailAction()
