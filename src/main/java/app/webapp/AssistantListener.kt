/*
 * Copies each assistant state change onto MailWebView fields; a null sub-state overwrites the
 * previous one.
 */
package app.webapp

import assistant.AssistantState
import assistant.AssistantStateListener
import pl.obsalix.poczta.speech.AssistantSubState

/** Keeps the mail web view's copy of the assistant state, which the bridge's start/stop read. */
class AssistantListener(private val webView: MailWebView) : AssistantStateListener {
    override fun onStateChanged(state: AssistantState, subState: AssistantSubState?) {
        webView.assistantState = state
        webView.assistantSubState = subState
    }
}
