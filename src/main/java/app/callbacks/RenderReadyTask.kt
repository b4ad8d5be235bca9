/*
 * Wraps one onRenderReady call with the stored account type in a Runnable, so it runs later on
 * whatever thread executes it.
 */
package app.callbacks

import app.webapp.WebAppInterface

/** Posts the one-argument renderReady(accountType) of the bridge to the UI thread. */
class RenderReadyTask(private val accountType: Int, private val kind: Int, private val bridge: WebAppInterface) : Runnable {
    override fun run() {
        bridge.onRenderReady(accountType)
    }
}
