package app.webapp

import app.analytics.AnalyticsTracker
import app.bridge.AssistantState
import app.bridge.WebBridge
import app.cache.NotificationCache
import app.logging.Logger
import app.main.AuthScreen
import app.main.MainActivity
import app.rodo.sdk.RodoSdk
import app.tracking.EventScope
import iwa.sdk.IwaSdk

// Handles JS-Bridge calls with no arguments, posting a Runnable to the main thread.
internal class WebAppActionTask(
    private val bridge: WebAppInterface,
    private val action: Int
) : Runnable {
    /**
     * Runs on the main thread. Action 0..5 is marked per branch. Any other value, which is sent as
     * 6, is tooltipMicrophoneClose.
     */
    override fun run() {
        when (action) {
            0 -> { // showSettings
                Logger.tree.log("WebAppInterface.showSettings()")
                bridge.getActivity().setAppState(AuthScreen.SETTINGS)
            }
            1 -> { // appClose
                Logger.tree.log("WebAppInterface.appClose()")
                // false means the task moves back only if this activity is the root of its task.
                bridge.getActivity().moveTaskToBack(false)
            }
            2 -> { // refreshFolder
                Logger.tree.log("WebAppInterface.refreshFolder() - no need to handle")
                val activity = bridge.getActivity()
                // Save timestamp of last folder refresh
                activity.recordStartNanos = System.nanoTime()
            }
            3 -> { // stop
                Logger.tree.log("WebAppInterface.stop()")
                val state = bridge.presenter.assistantState
                if (state != AssistantState.OFF && state != AssistantState.CONTEXT_OFF) {
                    WebBridge.stop()
                }
            }
            4 -> { // confirmLoginRenderReady
                Logger.tree.log("WebAppInterface.confirmLoginRenderReady()")
                val presenter = bridge.presenter
                val activity = presenter.context as MainActivity
                // The 2FA screen is set before the app id is sent to the page.
                activity.setAppState(AuthScreen.TWO_FA)
                presenter.loadUri(MailAction.SET_UUID, IwaSdk.getGlobalAppId())
            }
            5 -> { // logout
                Logger.tree.log("WebAppInterface.logout()")
                val event = RodoSdk(EventScope.main, arrayOf("wylogowanie", "klik"))
                app.analytics.AnalyticsTracker.sendFirebaseEvent(app.cache.NotificationCache.getEvent("wylogowanie_klik"))
                app.analytics.AnalyticsTracker.sendEvent(event)
                // Both analytics events are sent before logout starts.
                bridge.getActivity().logoutFromWebmail(false)
            }
            else -> { // tooltipMicrophoneClose
                Logger.tree.log("WebAppInterface.tooltipMicrophoneClose()")
                Logger.tree.log("tooltipMicrophoneClose")
                Logger.tree.log("assistant onPermissionTooltipUser - Denied")
                WebBridge.assistanceConsumer.setHighlighted(false)
            }
        }
    }
}
