/*
 * Handles clicks whose behaviour is chosen by the action code given to the constructor. Code 0
 * restores the activity's fallback state, and code 2 pops the back stack and sets the READY auth
 * screen. Codes 1 and 3 count rapid taps in counters and timestamps stored on MainActivity, so
 * every listener bound to the same activity shares them, and act on the tenth tap. Any other code
 * opens the system notification settings for the app.
 */
package app.main

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import app.attachment.AppPrefs
import config.ConfigHolder
import env.Environment
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

class MainClickListener(val activity: MainActivity, val action: Int) :
        View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            // fallbackState is force-unwrapped, so a click while it is null throws
            // NullPointerException.
            ACTION_END_APP_AUTH -> activity.setAppState(activity.fallbackState!!)
            ACTION_COPY_SMTP_TOKEN -> {
                // a series of quick taps copies the token to the clipboard
                val now = System.currentTimeMillis()
                // A gap of more than 500 ms since the previous tap restarts the count, so ten taps
                // must each come within 500 ms of the one before.
                if (now - activity.lastTokenTapTime > TOKEN_DEBOUNCE_THRESHOLD) {
                    activity.tokenTapCount = 0
                }
                activity.lastTokenTapTime = now
                // Pre-increment means the tenth quick tap reaches 10. Resetting to 0 means the
                // next copy needs ten more taps.
                if (++activity.tokenTapCount >= TOKEN_COPY_COUNT_TO_SHOW) {
                    activity.tokenTapCount = 0
                    // The copied value comes from AppPrefs.getSecondaryEmail().
                    val token = AppPrefs.getSecondaryEmail()
                    val clipboard = activity.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Token", token))
                    activity.showSnackbar("Copied!")
                }
            }
            ACTION_BACK_FROM_OAUTH -> {
                activity.run {
                    // The pop happens only when the back stack has entries, so setAppState still
                    // runs on an empty stack.
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    }
                    setAppState(AuthScreen.READY)
                }
            }
            ACTION_CHANGE_ENVIRONMENT -> {
                // a series of quick taps switches the environment and closes the app
                val now = System.currentTimeMillis()
                // Same rule as the token copy: a gap over 500 ms restarts the count.
                if (now - activity.lastEnvironmentTapTime > ENVIRONMENT_DEBOUNCE_THRESHOLD) {
                    activity.environmentTapCount = 0
                }
                activity.lastEnvironmentTapTime = now
                if (++activity.environmentTapCount >= ENVIRONMENT_SWITCH_COUNT) {
                    activity.environmentTapCount = 0
                    // A current id of 2 selects Environment(1), and any other id, including 1,
                    // selects Environment(0).
                    val newEnvironment = if (Environment.current.id == 2) Environment(1) else Environment(0)
                    AppPrefs.setEnvironment(newEnvironment)
                    // current is re-read from prefs after saving, so it holds whatever AppPrefs
                    // returns for the value just stored.
                    Environment.current = AppPrefs.getEnvironment()

                    // reset the stored configuration
                    val pref = ConfigHolder.authConfig.pref
                    Timber.d("clearConfig")
                    pref.clearConfig()

                    // This is skipped when baseWebView is null. Otherwise its cache is cleared and
                    // its current request is dropped.
                    activity.baseWebView?.run {
                        clearCache(true)
                        currentRequest = null
                    }

                    // The dialog is not cancelable, so it stays on screen until the app exits.
                    val loadingDialog = ProgressDialog(activity)
                    loadingDialog.setCancelable(false)
                    loadingDialog.setMessage(
                        "The environment is changed to ${newEnvironment.label}. " +
                                "App will close in $ENVIRONMENT_EXIT_DELAY_SECONDS seconds, " +
                                "please relaunch the application after that"
                    )
                    loadingDialog.show()
                    // ExitAppTask(0) runs on the main thread after ENVIRONMENT_EXIT_DELAY_SECONDS.
                    // The dialog text uses the same constant, so the message matches the real
                    // delay.
                    AndroidSchedulers.mainThread().scheduleDirect(
                        ExitAppTask(0),
                        ENVIRONMENT_EXIT_DELAY_SECONDS,
                        TimeUnit.SECONDS
                    )
                }
            }
            else -> {
                // On API 26 (O) and above, the per-app notification settings screen opens. Older
                // versions open the app details screen, addressed by a package: URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        ).apply {
                            // NEW_TASK launches the settings screen as a separate task.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                        }
                    )
                } else {
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)
                        ).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    )
                }
            }
        }
    }

    /**
     * The action codes are the values expected in the constructor's action parameter. Any value
     * other than 0 to 3 falls through to the notification settings branch.
     */
    companion object {
        private const val TOKEN_DEBOUNCE_THRESHOLD = 500L
        private const val ENVIRONMENT_DEBOUNCE_THRESHOLD = 500L
        private const val TOKEN_COPY_COUNT_TO_SHOW = 10
        private const val ENVIRONMENT_SWITCH_COUNT = 10
        private const val ENVIRONMENT_EXIT_DELAY_SECONDS = 6L
        private const val ACTION_END_APP_AUTH = 0
        private const val ACTION_COPY_SMTP_TOKEN = 1
        private const val ACTION_BACK_FROM_OAUTH = 2
        private const val ACTION_CHANGE_ENVIRONMENT = 3
    }
}
