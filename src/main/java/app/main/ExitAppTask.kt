/*
 * Runnable whose kind picks one action; kinds other than 0, 2 and 3 do nothing.
 */
package app.main

import android.os.Process
import app.analytics.AnalyticsTracker
import assistant.Assistant

/**
 * Work posted to the main thread, by kind: 0 = end the app, 2 = the page closed the composition
 * (told to the assistant), 3 = the page asks for a Gemius hit.
 */
class ExitAppTask(val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Ends this process at once, so nothing after this point in the app runs.
            0 -> Process.killProcess(Process.myPid())
            2 -> Assistant.compositionListener.onCompositionClose()
            3 -> AnalyticsTracker.trackScreen()
        }
    }
}
