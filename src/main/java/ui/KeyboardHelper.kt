/*
 * Hides the soft keyboard of an activity by asking the input method manager to drop input from
 * that activity's window.
 */
package ui

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** The soft keyboard of a screen. */
object KeyboardHelper {

    /** Hides the keyboard; flags as for InputMethodManager.hideSoftInputFromWindow. */
    @JvmStatic
    fun hide(activity: Activity, flags: Int) {
        // When no view has focus, the decor view is used, because it carries the same window token
        // as the rest of the activity.
        val view = activity.currentFocus ?: activity.window.decorView
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, flags)
    }
}
