/*
 * Shows a second settings page from its own preference XML on an opaque background and handles two
 * keys on click. Account deletion opens the configured delete-account URL in WebViewActivity
 * through the host's cameraLauncher and returns the app to READY. The privacy key hands the host's
 * documentLauncher to RodoManager.showSettings. Both branches cast the host to MainActivity.
 */
package pl.obsalix.poczta.activity.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import analytics.AnalyticsScreen
import app.model.RodoSdk
import config.ConfigHolder
import app.config.EmptyConfig
import timber.log.Timber
import app.main.AuthScreen
import app.main.MainActivity
import app.notifications.NotificationCache
import org.greenrobot.eventbus.EventBus
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.WebViewActivity
import pl.obsalix.rodo.RodoManager
import app.analytics.AnalyticsTracker

@Keep
class SettingsNestedFragment: PreferenceFragmentCompat() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_settings_nested)
        requireActivity().setTheme(androidx.appcompat.R.style.Theme_AppCompat_DayNight)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page is laid over the settings screen in mainLayout: it covers what is under it.
        view.setBackgroundResource(R.color.login_background)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("InlinedApi")
    @Suppress("LabeledExpression", "ReturnCount", "LongMethod")
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "deleteAccount" -> {
                val page = RodoSdk(AnalyticsScreen.SETTINGS,
                    AnalyticsTracker.settingsClickEvent("usun_konto"))
                AnalyticsTracker.sendFirebaseEvent(NotificationCache.forEvent("ustawienia_klik_usun_konto"))
                AnalyticsTracker.sendEvent(page)
                with(requireActivity() as MainActivity) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    // The main settings screen falls back to the superclass when the config is
                    // empty. Here an EmptyConfig throws UnsupportedOperationException instead.
                    if (ConfigHolder.authConfig.config() is EmptyConfig) {
                        throw UnsupportedOperationException("first retrieve config")
                    }
                    // deleteAccountUrl is required: the non-null assertion below throws when it,
                    // or sConfigData, is null.
                    val url = ConfigHolder.authConfig.configData().sConfigData?.deleteAccountUrl
                    intent.putExtra("LINK_EXTRA",
                        Uri.parse(url!!)
                            .toString())
                    intent.putExtra("HIDE_TOOLBAR", true)
                    // The web page is launched before the back stack is popped and the state
                    // reset. The launch is not tied to the later fragment changes.
                    cameraLauncher.launch(intent)
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    }
                    setAppState(AuthScreen.READY)
                }
            }
            "privacyPolicySettings" -> {
                with(requireActivity() as MainActivity) {
                    RodoManager.showSettings(this, documentLauncher)
                }
            }
            else -> {
                Timber.w("Not handled preference item: %s!", preference.key)
            }
        }
        // The return value comes from the superclass for every key, handled or not.
        return super.onPreferenceTreeClick(preference)    }
}
