/*
 * One object serves either as the Rx Consumer of the config fetch or as an activity-result
 * callback; kind picks the branch in each.
 */
package app.main

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.analytics.AnalyticsTracker
import io.reactivex.functions.Consumer
import iwa.sdk.IwaSdk
import timber.log.Timber

/**
 * MainActivity's callbacks by kind: the auth config result (0 = fetch failed, 1 = config ready)
 * and the results of the screens its launchers start (2 = first-start consent board, 3 = web
 * page such as account deletion, 4 = consent settings).
 */
class MainCallback(val activity: MainActivity, val kind: Int) :
    ActivityResultCallback<ActivityResult>, Consumer<Any?> {

    override fun accept(value: Any?) {
        if (kind == 0) {
            // On kind 0 the value is the fetch error, cast to Throwable for logging.
            Timber.e(value as Throwable, "auth config not loaded")
            activity.showErrorView()
        } else {
            // Every kind other than 0 is taken as success.
            activity.onComplete()
            // listeners waiting for the config (the login form's domain helper) are told now
            activity.locationHelper?.run { state?.let { notifyState(it) } }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        Timber.d("activity result (%d): %d", kind, result.resultCode)
        // Kinds 0, 1 and 4 have no branch here, so their results are only logged.
        when (kind) {
            // the consent board was shown instead of counting the mailbox screen
            2 -> {
                IwaSdk.trackScreen("MainActivity")
                AnalyticsTracker.trackScreen()
            }
            // the page logged the account out (e.g. after deleting it)
            3 -> if (result.data?.getStringExtra("logout") == "LOGOUT") {
                // A missing result intent or extra gives null, which never equals "LOGOUT", so
                // nothing happens.
                activity.logout(false, false)
            }
        }
    }
}
