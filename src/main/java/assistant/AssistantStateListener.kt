/*
 * Single-method callback for assistant state changes. Because it is a fun interface, it can be
 * written as a lambda.
 */
package assistant

import pl.obsalix.poczta.speech.AssistantSubState

/** Told of every assistant state change (app.webapp.AssistantListener keeps the mail view's copy). */
fun interface AssistantStateListener {
    fun onStateChanged(state: AssistantState, subState: AssistantSubState?)
}
