/*
 * One click handler for the error screens' buttons. kind picks the action, and each click first
 * sends an analytics event carrying label.
 */
package errorview

import android.content.Intent
import android.provider.Settings
import android.view.View
import app.analytics.AnalyticsTracker
import app.main.MainActivity
import pl.obsalix.poczta.view.error.ErrorView

/**
 * Buttons of the error screens, counted under their label. MainActivity's board (no usable web
 * view or no config): 0 = later (leaves the app), 1 = retry (starts the screen again). The
 * no-internet board: 2 = the system's network settings.
 */
class ErrorClickListener(val errorView: ErrorView, val label: String, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // The error view must sit in a MainActivity; any other context throws ClassCastException.
        val activity = errorView.context as MainActivity
        when (kind) {
            0 -> {
                AnalyticsTracker.sendNoWebviewEvent(label)
                activity.finish()
            }
            1 -> {
                AnalyticsTracker.sendNoWebviewEvent(label)
                // recreate rebuilds the activity, so its start-up runs again.
                activity.recreate()
            }
            else -> {
                // Every kind other than 0 and 1 ends up here.
                AnalyticsTracker.sendNoInternetClick(label)
                activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            }
        }
    }
}
