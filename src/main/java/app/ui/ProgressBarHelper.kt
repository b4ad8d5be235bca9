/*
 * Posts the hide to the overlay view's own queue after the delay; a null progressView returns
 * without posting anything.
 */
package app.ui

import android.view.View
import app.main.MainActivity

/** Hides the activity's loading overlay once the mailbox is shown, after delayMillis. */
object ProgressBarHelper {
    @JvmStatic
    fun dismissProgressBar(activity: MainActivity, delayMillis: Int) {
        val progress = activity.progressView ?: return
        progress.postDelayed({ progress.visibility = View.GONE }, delayMillis.toLong())
    }
}
