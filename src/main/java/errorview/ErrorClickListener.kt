package errorview

import android.view.View
import app.analytics.AnalyticsTracker
import app.main.MainActivity
import pl.obsalix.poczta.view.error.ErrorView

/**
 * Buttons of MainActivity's error screen (no usable web view or no config), counted under their
 * label: 0 = later (leaves the app), 1 = retry (starts the screen again).
 */
class ErrorClickListener(val errorView: ErrorView, val label: String, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        AnalyticsTracker.sendNoWebviewEvent(label)
        val activity = errorView.context as MainActivity
        if (kind == 0) {
            activity.finish()
        } else {
            activity.recreate()
        }
    }
}
