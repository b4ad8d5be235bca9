package app.main

import android.os.Process
import app.analytics.AnalyticsTracker
import timber.log.Timber

/** Work posted to the main thread by kind: 0 = end the app, 2 = composition closed, 3 = Gemius hit. */
class ExitAppTask(val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> Process.killProcess(Process.myPid())
            2 -> Timber.d("onCompositionClose")
            3 -> AnalyticsTracker.trackScreen()
        }
    }
}
