/*
 * Both roles act on MainActivity's state at the moment they fire, not on the state at the time
 * they were scheduled.
 */
package app.main

import android.os.Handler
import android.os.Message
import timber.log.Timber

/**
 * MainActivity's delayed work. As a Runnable (kind 1): a splash still shown after its delay means
 * the config is still loading, so its progress screen follows. As the state handler's callback:
 * what 1 = the LOADING screen timed out, what 2 = the error screen is due.
 */
class DelayedTask(val activity: MainActivity, val kind: Int) : Runnable, Handler.Callback {

    override fun run() {
        // The config may have arrived during the delay and moved the app off SPLASH; in that case
        // the run does nothing.
        if (activity.appState == AuthScreen.SPLASH) {
            activity.setAppState(AuthScreen.LOADING_CONFIG)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        Timber.d("state message %d in %s", msg.what, activity.appState)
        when (msg.what) {
            1 -> activity.baseWebView?.handleTimeout(null, false)
            2 -> activity.setAppState(AuthScreen.ERROR)
            else -> return false
        }
        // Returning true marks the message handled. Unknown what values return false, so the
        // Handler's own handleMessage still runs.
        return true
    }
}
