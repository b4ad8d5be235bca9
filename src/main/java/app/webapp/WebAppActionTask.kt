/*
 * Carries out the JavaScript bridge calls that take no argument, as a Runnable that
 * WebAppInterface hands to runOnActivity with an integer action code. Each code picks one branch:
 * open settings, send the task to the back, stamp a folder refresh, stop the assistant, switch to
 * two-factor login, log out, or close the microphone tooltip. All work goes through the bridge's
 * web view and its hosting MainActivity.
 */
package app.webapp

import app.analytics.AnalyticsTracker
import assistant.Assistant
import assistant.AssistantState
import app.notifications.NotificationCache
import timber.log.Timber
import app.main.AuthScreen
import app.main.MainActivity
import app.model.RodoSdk
import analytics.AnalyticsScreen
import iwa.sdk.IwaSdk

// Handles JS-Bridge calls with no arguments, posting a Runnable to the main thread.
internal class WebAppActionTask(
    private val bridge: WebAppInterface,
    private val action: Int
) : Runnable {
    override fun run() {
        // WebAppInterface passes 0 to 6 here; any code other than 0 to 5, including 6, lands in
        // the else branch.
        when (action) {
            0 -> { // showSettings
                Timber.i("WebAppInterface.showSettings()")
                bridge.getActivity().setAppState(AuthScreen.SETTINGS)
            }
            1 -> { // appClose
                Timber.i("WebAppInterface.appClose()")
                bridge.getActivity().moveTaskToBack(false)
            }
            2 -> { // refreshFolder
                Timber.i("WebAppInterface.refreshFolder() - no need to handle")
                // No folder data is touched natively. Only a System.nanoTime() stamp is kept,
                // which is monotonic and fits elapsed-time comparisons, not clock display.
                val activity = bridge.getActivity()
                // Save timestamp of last folder refresh
                activity.lastRefreshNanos = System.nanoTime()
            }
            3 -> { // stop
                Timber.i("WebAppInterface.stop()")
                val state = bridge.webView.assistantState
                // The assistant is stopped in every state except OFF and CONTEXT_OFF, so SPEAKING
                // and LISTENING both reach Assistant.stop().
                if (state != AssistantState.OFF && state != AssistantState.CONTEXT_OFF) {
                    Assistant.stop()
                }
            }
            4 -> { // confirmLoginRenderReady
                Timber.i("WebAppInterface.confirmLoginRenderReady()")
                val webView = bridge.webView
                val activity = webView.context as MainActivity
                // The screen moves to TWO_FA first, then the global app id is sent to the page
                // under SET_UUID.
                activity.setAppState(AuthScreen.TWO_FA)
                webView.loadUri(MailAction.SET_UUID, IwaSdk.getGlobalAppId())
            }
            5 -> { // logout
                Timber.i("WebAppInterface.logout()")
                // Both analytics events are sent before logoutFromWebmail(false) runs.
                val event = RodoSdk(AnalyticsScreen.DEFAULT, arrayOf("wylogowanie", "klik"))
                AnalyticsTracker.sendFirebaseEvent(NotificationCache.forEvent("wylogowanie_klik"))
                AnalyticsTracker.sendEvent(event)
                bridge.getActivity().logoutFromWebmail(false)
            }
            else -> { // tooltipMicrophoneClose
                Timber.i("WebAppInterface.tooltipMicrophoneClose()")
                Timber.i("tooltipMicrophoneClose")
                Timber.i("assistant onPermissionTooltipUser - Denied")
                // Only this line acts: it clears the assistant highlight that
                // tooltipMicrophoneTurnOn sets on its permission-request path.
                Assistant.assistanceConsumer.setHighlighted(false)
            }
        }
    }
}
