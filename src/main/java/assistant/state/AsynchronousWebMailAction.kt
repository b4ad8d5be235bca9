package assistant.state

import app.proxy.Action

/**
 * A page operation the assistant waits for; State keeps it until the page syncs the result.
 */
abstract class AsynchronousWebMailAction : Action()
