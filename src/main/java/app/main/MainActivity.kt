/*
 * Runs the mail client's one screen as a state machine over AuthScreen values, where each state
 * maps to one view in stateViews. setAppState switches that view, the orientation and screen
 * tracking, and it starts or cancels a loading timeout on stateHandler. onCreate builds the
 * binding, the MailWebView, the state-to-view map and the assistant consumer, enters SPLASH with
 * LOADING as fallbackState, and then calls fetchConfig. onComplete later either enters LOADING and
 * logs in, or enters fallbackState. EventBus events, activity results, permission results and new
 * intents are mostly turned into requireWebView().loadUri calls with a MailAction. The
 * pending-upload and pending-download fields carry data across a picker or permission round trip,
 * and the result callbacks read them back.
 */
package app.main

import account.AccountId
import iwa.sdk.IwaSdk
import app.analytics.AnalyticsTracker
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import assistant.Assistant
import assistant.AssistanceConsumer
import assistant.GmsAssistanceConsumer
import assistant.NoOpAssistanceConsumer
import assistant.NoOpAssistantBridge
import callbacks.LocationSuccessCallback
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.AppConfig
import sdk.PrefsBinding
import config.ConfigSaveAction
import app.config.ConfigData
import app.config.EmptyConfig
import config.ConfigHolder
import errorview.ErrorClickListener
import event.NotificationPostedEvent
import event.OnRegisterTokenEvent
import event.OnNewTwoFANotificationEvent
import event.OnNewTwoFALogoutNotificationEvent
import androidx.core.app.NotificationManagerCompat
import helper.LocationStateNotifier
import app.util.AppUtils
import app.dispatch.TaskRunner
import json.GsonHelper
import com.google.android.material.snackbar.Snackbar
import app.databinding.ActivityMainBinding
import app.location.LocationRequestsBuilder as GmsRequestAdder
import app.location.GmsSettingsRequestBuilder as GmsRequestBuilder
import app.location.LocationRequestsAdder as HmsRequestAdder
import app.location.SettingsRequestBuild as HmsRequestBuilder
import app.location.SettingsRequestFactory as LocationProviders
import app.location.LocationRequestConfig as LocationRequestParams
import app.location.LocationCallbacks as SettingsClient
import app.location.ServiceProvider as SettingsClientFactory
import app.location.LocationSettingsRequestHolder as SettingsRequest
import app.location.LocationSettingsRequestBuilder as SettingsRequestBuilder
import loginview.LoginViewListener
import network.ConnectionMonitor
import app.push.NotificationHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.IntLauncherActivity
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenData
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenDataCorp
import pl.obsalix.poczta.auth.api.pojo.out.CConfigData
import pl.obsalix.poczta.auth.pref.Pref
import pl.obsalix.poczta.exceptions.NoReadExternalStoragePermission
import pl.obsalix.rodo.RodoManager
import app.attachment.AppPrefs
import app.attachment.NotificationBuilder
import ui.dialog.RateAppDialogFragment
import rating.ResponseFunction
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.observers.ConsumerSingleObserver
import io.reactivex.schedulers.Schedulers
import services.ServiceDetector
import services.ServicesSelector
import services.ServiceImplementation
import app.login.data.SavedTokenLoginData
import app.login.data.EmptyCredentials
import twofa.PayloadParser
import ui.KeyboardHelper
import util.DontShowAgainListener
import util.OpenSettingsListener
import util.ViewIdGenerator
import timber.log.Timber
import app.webapp.MailWebView
import app.webapp.MailAction
import app.webapp.LoadState
import java.util.Arrays
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * The class is abstract, and its init block casts this to IntLauncherActivity. Any concrete
 * subclass must therefore also be an IntLauncherActivity, or construction throws
 * ClassCastException.
 */
abstract class MainActivity : AppCompatActivity(), LoginViewListener, MainListener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * The current screen. It is null only until onCreate calls setAppState(SPLASH). setAppState
     * compares against it and returns early when the state is unchanged.
     */
    @JvmField var appState: AuthScreen? = null
    /**
     * The screen used by onComplete and by back from FEATURES. onCreate sets it to LOADING,
     * onComplete sets it to LOGIN when no credentials exist, and transitionToError sets it to
     * ERROR.
     */
    var fallbackState: AuthScreen? = null
    /**
     * Several states share one view: LOADING and LOADING_CONFIG use the progress bar, TWO_FA and
     * READY use the web container, and LOGIN and EDIT_ACCOUNT use the login view.
     * applyStateVisuals hides every entry and then unwraps the entry for appState with !!, so any
     * state that is entered must be mapped here.
     */
    val stateViews = HashMap<AuthScreen, View>()
    var logoImage: ImageView? = null
    var coordinatorLayout: CoordinatorLayout? = null
    var networkMonitor: ConnectionMonitor? = null

    /**
     * Kept across the permission request with code 1. onRequestPermissionsResult reads it and then
     * clears it.
     */
    var pendingDownloadUrl: String? = null
    /**
     * Upload context passed to handleSendIntent after a file pick or a storage-permission grant.
     * Only the storage-permission path resets these three fields afterwards.
     */
    var pendingUploadUserId: String? = null
    var pendingUploadMessageId: String? = null
    var pendingAttachedSize: Int = 0
    /**
     * Created near the end of onCreate. setAppState checks isInitialized before removing messages,
     * but showErrorView posts to it without a check, so showErrorView must run only after this
     * assignment.
     */
    lateinit var stateHandler: Handler
    /**
     * True from onSaveInstanceState until the next onResume. While it is true, onResume does not
     * show the rating dialog.
     */
    var stateSaved = false
    var lastEnvironmentTapTime: Long = 0
    var lastTokenTapTime: Long = 0
    var environmentTapCount = 0
    var tokenTapCount = 0
    /**
     * Restored from the saved Bundle under INTENT_EXTRAS_PROCESSED, set true at the end of
     * onNewIntent, and written back in onSaveInstanceState.
     */
    var intentProcessed = false

    lateinit var binding: ActivityMainBinding
    /**
     * Null when MailWebView construction threw in onCreate. onActivityResult, onNewIntent and
     * onResume check for null and show the error view instead of continuing.
     */
    var baseWebView: MailWebView? = null
    var subtitleView: TextView? = null
    var bannerImage: ImageView? = null
    var progressView: View? = null

    var pendingLoginData: SavedTokenLoginData? = null
    /**
     * Kept so that onDestroy can dispose the config request.
     */
    var configSubscription: ConsumerSingleObserver<ConfigData>? = null

    var locationHelper: LocationStateNotifier? = null

    /**
     * Reset to true on every onPause and read only by the rating check in onResume.
     */
    var canAskForRating = true
    /**
     * Handed to Assistant.instance.start once record-audio permission is granted, and cleared when
     * it is denied.
     */
    var pendingAssistantPayload: String? = null
    /**
     * The System.nanoTime base for the 60-second folder-refresh check in onResume. It starts at 0.
     */
    var lastRefreshNanos: Long = 0
    /**
     * One-shot flag. The next entry into READY skips screen tracking and clears the flag.
     */
    var skipNextMainState = false
    /**
     * Registered as a lifecycle observer in onCreate. Its skipScreenTracking flag is consumed by
     * setAppState, and its pendingIntent receives notification or 2FA intents.
     */
    val observer = MainActivityObserver()
    /**
     * The last 2FA logout dialog shown. It is dismissed before a new one replaces it.
     */
    var logoutDialog: AlertDialog? = null

    /**
     * All three launchers are registered in the init block, during construction. The result API
     * requires registration before the activity reaches STARTED.
     */
    val imagePickerLauncher: ActivityResultLauncher<Intent>
    val cameraLauncher: ActivityResultLauncher<Intent>
    val documentLauncher: ActivityResultLauncher<Intent>

    init {
        val activity = this as IntLauncherActivity
        // Each launcher gets its own MainCallback code so that the shared callback type can tell
        // the results apart.
        imagePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainCallback(activity, 2))
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainCallback(activity, 3))
        documentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainCallback(activity, 4))
    }

    /**
     * Clears the stored account and the session. If the login view's bindings exist, it also
     * blanks its email field and messages. It then resets the login view's account, empties the
     * web view cache and current request, and switches to LOGIN. fromFb is only logged, and only
     * when fromTwoFA is false.
     */
    fun logout(fromFb: Boolean, fromTwoFA: Boolean) {
        if (!fromTwoFA) {
            Timber.d("onLogoutStatus: %b", fromFb)
        }
        AppPrefs.logout()
        ConfigHolder.session.clearSession()
        val loginView = binding.loginView
        // The inner binding of the login view exists only after initialization, so the field is
        // touched only when initialized is true.
        if (loginView.initialized) {
            val input = loginView.binding.emailField
            input.text = ""
            input.clearMessages()
        }
        loginView.account = EmptyCredentials()
        baseWebView?.let {
            it.clearCache(true)
            it.currentRequest = null
        }
        // If the state is already LOGIN, setAppState returns at once, so the web view is not
        // blanked again.
        setAppState(AuthScreen.LOGIN)
    }

    /**
     * Opens a nested preference screen. The fragment class named by the preference is instantiated
     * (the !! throws if none is set), given the preference extras, and targeted at the caller. It
     * replaces mainLayout under the back-stack name "nestedSettings", which onBackPressed pops
     * while in SETTINGS. Returning true tells the preference library that the navigation was
     * handled.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, preference: Preference): Boolean {
        val args = preference.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, preference.fragment!!).apply {
            arguments = args
            setTargetFragment(caller, 0)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainLayout, fragment)
            .addToBackStack("nestedSettings")
            .commit()
        return true
    }

    /**
     * Unwraps baseWebView and throws IllegalStateException when it is null. Callers that run after
     * a failed creation would throw here.
     */
    fun requireWebView(): MailWebView {
        return baseWebView ?: throw IllegalStateException("Use baseWebView after initialization!")
    }

    /**
     * Loads the auth config, from the cache when that is allowed and from the network otherwise.
     * The cache is used only when four conditions hold: the stored config is not EmptyConfig, its
     * configKey matches the current one, its age is within Pref.CONFIG_VALIDITY, and the stored
     * version equals the literal version. For example, a config fetched a minute ago under another
     * configKey still goes to the network. Either path delivers on the main thread to
     * MainCallback(this, 1) on success and MainCallback(this, 0) on error.
     */
    fun fetchConfig() {
        val appConfig = AppConfig.instance
        val clientId = appConfig.clientId
        val configKey = appConfig.configKey()
        val clientSecret = appConfig.clientSecret
        val authConfig: PrefsBinding = ConfigHolder.authConfig
        val pref = authConfig.pref
        val currentConfig = pref.getConfig()
        // Either a ready Single of the cached data, or the network request chain.
        val source: Single<ConfigData>
        if (pref.getConfig() !is EmptyConfig &&
            configKey == pref.configKey &&
            System.currentTimeMillis() - currentConfig.getTimestamp() <= Pref.CONFIG_VALIDITY &&
            "2.11.6" == pref.configVersion
        ) {
            // cached config is still valid for this client and app version
            source = Single.just(authConfig.configData())
        } else {
            // The network request carries only the client id and the secret.
            val data = CConfigData(clientId, clientSecret)
            source = authConfig.api.configApi.fetchConfig(data)
                .map(ResponseFunction<SConfigData>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(CONFIG_TIMEOUT_SECONDS, TimeUnit.SECONDS, Schedulers.computation())
                .map(ConfigSaveAction(authConfig, configKey))
        }
        // Applied to both branches, so the cached Single.just is also subscribed on the io
        // scheduler.
        val subscribedSource = source.subscribeOn(Schedulers.io())
        val mainThread = AndroidSchedulers.mainThread()
        // ConsumerSingleObserver takes the success consumer first and the error consumer second.
        val configObserver = ConsumerSingleObserver<ConfigData>(MainCallback(this, 1), MainCallback(this, 0))
        // A NullPointerException from subscribing is rethrown as is. Any other Throwable is handed
        // to throwIfFatal and then rethrown wrapped in a NullPointerException that keeps it as the
        // cause.
        try {
            subscribedSource.observeOn(mainThread).subscribe(configObserver)
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            Exceptions.throwIfFatal(e)
            val npe = NullPointerException("subscribeActual failed")
            npe.initCause(e)
            throw npe
        }
        // Stored only after subscribe returns. If subscribe throws, nothing is kept for onDestroy
        // to dispose.
        configSubscription = configObserver
    }

    /**
     * Does not interrupt FEATURES or SPLASH. In every case it records ERROR as fallbackState, so
     * the next setAppState(fallbackState), from onComplete or from back in FEATURES, shows the
     * error screen.
     */
    fun transitionToError() {
        val state = appState
        if (state != AuthScreen.FEATURES && state != AuthScreen.SPLASH) {
            setAppState(AuthScreen.ERROR)
        }
        fallbackState = AuthScreen.ERROR
    }

    /**
     * Switches screens. It runs the per-state setup, then applyStateVisuals, and finally starts or
     * cancels the loading timeout.
     */
    fun setAppState(newState: AuthScreen) {
        // Re-entering the current state does nothing, including the timeout handling below.
        if (appState == newState) return

        appState = newState
        // The login overlay is hidden on every transition. Only the LOGIN branch makes it visible
        // again.
        progressView!!.visibility = View.GONE
        Timber.i("setAppState to %s", newState)

        when (newState) {
            // Resets the web view to a blank page and discards its history. It also disposes any
            // running download subscriptions. A disposed CompositeDisposable disposes everything
            // added to it later, so a fresh one is installed for future downloads.
            AuthScreen.LOGIN -> {
                val webView = requireWebView()
                webView.loadState = LoadState.READY
                webView.loadUrl("about:blank")
                val downloadHelper = webView.downloadHelper
                downloadHelper.disposables.dispose()
                downloadHelper.disposables = CompositeDisposable()
                requireWebView().clearHistory()

                // The login view's inner views must exist before applyStateVisuals shows it and
                // before setEdit runs.
                binding.loginView.initViews()
                applyStateVisuals()
                binding.loginView.setEdit(false)
                progressView!!.visibility = View.VISIBLE
                // skipScreenTracking suppresses a single tracking call and is cleared right after.
                // AnalyticsTracker.trackScreen runs either way.
                if (!observer.skipScreenTracking) {
                    IwaSdk.trackScreen("LoginView")
                }
                observer.skipScreenTracking = false
                AnalyticsTracker.trackScreen()
            }

            AuthScreen.READY -> {
                applyStateVisuals()
                // When skipNextMainState is set, both the IwaSdk and the AnalyticsTracker calls
                // are skipped this once.
                if (skipNextMainState) {
                    skipNextMainState = false
                } else {
                    if (!observer.skipScreenTracking) {
                        IwaSdk.trackScreen("MainActivity")
                    }
                    observer.skipScreenTracking = false
                    AnalyticsTracker.trackScreen()
                }
                // Each entry into READY checks for a stored 2FA payload that belongs to the
                // current login.
                checkTwoFactorPayload()
            }

            // The same login view is reused for editing the account, switched into edit mode.
            AuthScreen.EDIT_ACCOUNT -> {
                binding.loginView.initViews()
                applyStateVisuals()
                binding.loginView.setEdit(true)
            }

            AuthScreen.LOADING, AuthScreen.LOADING_CONFIG -> {
                // Tints the shared progress bar for both loading states.
                binding.progressBar.indeterminateDrawable.setColorFilter(
                    resources.getColor(R.color.numberColor),
                    PorterDuff.Mode.SRC_IN
                )
                applyStateVisuals()
            }

            else -> applyStateVisuals()
        }

        // Entering LOADING posts HANDLE_LOADING_STATE after LOADING_TIMEOUT_MS (60000 ms). Every
        // other state removes it, so the message only fires if the screen has stayed in LOADING
        // the whole time. The isInitialized check matters because onCreate calls setAppState(SPLASH)
        // before stateHandler exists.
        if (newState == AuthScreen.LOADING) {
            // The message is handled by the Handler.Callback given to stateHandler in onCreate.
            stateHandler.sendEmptyMessageDelayed(
                HANDLE_LOADING_STATE,
                LOADING_TIMEOUT_MS.toLong()
            )
        } else {
            if (::stateHandler.isInitialized) stateHandler.removeMessages(HANDLE_LOADING_STATE)
        }
    }

    /**
     * Sets the logo for states that show it and leaves it unchanged for the others. It then hides
     * every mapped view, applies the state's orientation, and shows the view for appState. Calling
     * it when appState is null, or is not in stateViews, throws through the !! operators.
     */
    fun applyStateVisuals() {
        when (appState) {
            AuthScreen.SPLASH, AuthScreen.LOGIN -> {
                logoImage!!.setImageResource(R.drawable.ia_logo)
            }
            AuthScreen.LOADING,
            AuthScreen.LOADING_CONFIG,
            AuthScreen.ERROR,
            AuthScreen.FORGET_PASSWORD -> {
                logoImage!!.setImageResource(R.drawable.obsalix_logo_small)
            }
            else -> {}
        }

        for (entry in stateViews.entries) {
            entry.value.visibility = View.GONE
        }

        val newOrientation = appState!!.orientation()
        // requestedOrientation is written only when the value differs from the current one.
        if (newOrientation != requestedOrientation) {
            requestedOrientation = newOrientation
        }

        Timber.d("appState: %s", appState)
        stateViews[appState]!!.visibility = View.VISIBLE
    }

    /**
     * Shows the SMS-permission snackbar only while AppPrefs allows it. The counter is incremented
     * each time it is shown. Its action uses MainClickListener code 4.
     */
    fun showPermissionSnackbar() {
        if (AppPrefs.shouldShowSnackbar()) {
            val view = binding.coordinator
            val snackbar = Snackbar.make(
                view,
                view.resources.getText(R.string.app_permission_sms_settings_1_msg),
                Snackbar.LENGTH_LONG
            )
            snackbar.setAction("Ustawienia", MainClickListener(this, 4))
            snackbar.show()
            AppPrefs.incrementSnackbarCounter()
        }
    }

    fun showSnackbar(message: String) {
        Snackbar.make(binding.coordinator, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Shows the 2FA logout dialog. "email" is required, and a missing value throws a JSONException
     * that is logged, so no dialog appears. "alertBody" is optional and becomes an empty title.
     * The message text depends on afterLogout. The dialog is created only when the activity is not
     * finishing, and it then replaces logoutDialog.
     */
    fun showTwoFALogoutDialog(json: JSONObject, afterLogout: Boolean) {
        try {
            val alertBody = json.optString("alertBody")
            val email = json.getString("email")
            val dialog = logoutDialog
            if (dialog != null && dialog.isShowing) {
                // Only one logout dialog is visible at a time: the previous one is dismissed
                // before the new one is built.
                logoutDialog!!.dismiss()
            }
            val builder = AlertDialog.Builder(this)
                .setCustomTitle(buildMessageView(alertBody).apply { setBackgroundResource(R.color.login_accent) }) // white text shows
                .setMessage(getString(if (afterLogout) R.string.main_two_fa_logout_after else R.string.main_two_fa_logout_before))
                .setPositiveButton(R.string.main_two_fa_logout_confirm, TwoFALogoutClickListener(this, email, afterLogout))
                .setNegativeButton(R.string.main_two_fa_logout_cancel, null)
            if (!isFinishing) {
                val created = builder.create()
                created.show()
                logoutDialog = created
            }
        } catch (e: JSONException) {
            Timber.e(e, "two FA logout dialog error")
        }
    }

    /**
     * Handles picker results. Without a web view it shows the error view and stops. Code 9 reports
     * LOCATION_CORRECT whatever the resultCode is. Code 1 handles attachments and enables autosave
     * again on cancel or when no data arrives.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (this.baseWebView == null) {
            showErrorView()
            return
        }
        when (requestCode) {
            9 -> {
                locationHelper!!.notifyState(LocationState.LOCATION_CORRECT)
            }
            1 -> {
                Timber.d("onActivityResult: $requestCode $resultCode")
                if (data != null && resultCode == RESULT_OK) {
                    val singleUri = data.data
                    val clipData = data.clipData
                    // The URIs are resolved in three cases. A single pick gives data.data with no
                    // clipData, which becomes one URI. A multi-pick gives clipData with N items,
                    // which becomes N URIs, even if data.data is also set. Otherwise the
                    // EXTRA_STREAM list is used, giving null when it is absent.
                    val uris: Array<Uri>? = when {
                        clipData == null && singleUri != null -> {
                            arrayOf(singleUri)
                        }
                        clipData == null -> {
                            data
                                .getParcelableArrayListExtra<Parcelable>(
                                    Intent.EXTRA_STREAM
                                )
                                ?.map { it as Uri }
                                ?.toTypedArray()
                        }
                        else -> {
                            Array(clipData.itemCount) {
                                clipData.getItemAt(it).uri
                            }
                        }
                    }

                    // With no URIs found, the user sees a file error and handleSendIntent is not
                    // called.
                    if (uris == null) {
                        showSnackbar(getString(R.string.attchmenu_file_error))
                        return
                    }

                    // The activity's own intent is rewritten here, not the result data. It becomes
                    // a multi-send carrying the picked URIs, and handleSendIntent receives only
                    // the pending upload values.
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM,
                        ArrayList<Uri>(Arrays.asList(*uris))
                    )

                    // The pending upload fields are left as they are here, unlike in the
                    // storage-permission path.
                    requireWebView().handleSendIntent(
                        this.pendingAttachedSize,
                        this.pendingUploadUserId,
                        this.pendingUploadMessageId
                    )
                } else {
                    requireWebView().loadUri(MailAction.ENABLE_AUTOSAVE)
                }
            }
        }
    }

    /**
     * READY and TWO_FA hand back to the web page. In SETTINGS, nested preference screens are
     * popped first, and only an empty back stack returns to folder 1 and READY. EDIT_ACCOUNT goes
     * back to SETTINGS. FEATURES returns to fallbackState, and any other state finishes the
     * activity.
     */
    final override fun onBackPressed() {
        when (appState) {
            AuthScreen.READY,
            AuthScreen.TWO_FA -> {
                requireWebView().loadUri(MailAction.ON_NATIVE_BACK_CLICK)
            }
            AuthScreen.SETTINGS -> {
                var skipPrevious = false
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                    skipPrevious = true
                }
                // A pop counts as the whole back action, so the settings screen stays open.
                if (skipPrevious) return
                requireWebView().openFolder(1)
                setAppState(AuthScreen.READY)
            }
            AuthScreen.EDIT_ACCOUNT -> {
                setAppState(AuthScreen.SETTINGS)
            }
            AuthScreen.FEATURES -> {
                // fallbackState is set to LOADING in onCreate, so it is not null here after
                // onCreate.
                setAppState(fallbackState!!)
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Chooses how to start. Session login data wins, then saved credentials with a non-empty
     * login; both enter LOADING and log in. With neither, fallbackState becomes LOGIN. The final
     * setAppState(fallbackState) then decides the screen. Trace: with credentials and
     * fallbackState still LOADING, the last call is a no-op. If transitionToError ran earlier,
     * fallbackState is ERROR and the screen switches to ERROR.
     */
    final override fun onComplete() {
        val loginData = ConfigHolder.session.getLoginData()
        val credentials = AppPrefs.getCredentials()
        when {
            loginData != null -> {
                setAppState(AuthScreen.LOADING)
                requireWebView().login(loginData)
            }
            credentials.getLogin().isNotEmpty() -> {
                setAppState(AuthScreen.LOADING)
                requireWebView().login(credentials)
            }
            else -> {
                fallbackState = AuthScreen.LOGIN
            }
        }
        // The four click listeners share one class and are told apart by codes 0 to 3.
        binding.featuresView.setOnClickListener(MainClickListener(this, 0))
        subtitleView!!.setOnClickListener(MainClickListener(this, 1))
        bannerImage!!.setOnClickListener(MainClickListener(this, 2))
        progressView!!.setOnClickListener(MainClickListener(this, 3))

        // Runs only until the power-settings check is marked done. If a specific system-manager
        // component resolves, a dialog with a don't-show-again checkbox is shown, and marking is
        // left to its listeners. If the component does not resolve, the check is marked done here
        // and never repeats.
        if (!AppPrefs.isPowerSettingsChecked()) {
            val intent = Intent()
            intent.setClassName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"
            )
            // A non-empty result means an activity matching the explicit component exists on the
            // device.
            if (packageManager
                    .queryIntentActivities(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    .isNotEmpty()
            ) {
                val cb = AppCompatCheckBox(this, null).apply {
                    setText("Nie pokazuj wi\u0119cej tego komunikatu")
                    setOnCheckedChangeListener(DontShowAgainListener())
                }

                // The dialog is built only when the activity is not finishing.
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("W\u0142\u0105cz powiadomienia dla MailDemo")
                        .setMessage("Tw\u00f3j telefon korzysta z niestandardowych ustawie\u0144 dla powiadomie\u0144.\nAby dzia\u0142a\u0142y prawid\u0142owo musisz zmieni\u0107 ustawienia dla aplikacji MailDemo.")
                        .setView(cb)
                        .setPositiveButton("Zmie\u0144 ustawienia", OpenSettingsListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show()
                }
            } else {
                AppPrefs.setPowerSettingsChecked()
            }
        }

        // Every branch ends in a transition to fallbackState, which the branches above may have
        // changed.
        setAppState(fallbackState!!)
    }

    /**
     * The order matters. The binding must exist before the web view, the state map and the
     * aliases. The SPLASH transition runs before stateHandler exists. stateHandler is created
     * before fetchConfig and before showErrorView, which posts to it.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read first and later passed to the assistant consumer as its consent flag.
        val rodoAccepted = RodoManager.isVoiceAssistantEnabled()

        // False on a fresh start, because the saved Bundle is then null.
        intentProcessed = savedInstanceState?.getBoolean(
            INTENT_EXTRAS_PROCESSED
        ) == true

        lifecycle.addObserver(observer)

        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_main
        )

        // The login view is added as a listener, so it gets the location states that are reported
        // later in onCreate and in the result callbacks.
        locationHelper = LocationStateNotifier(this).apply {
            listeners.add(binding.loginView)
        }
        // Creating the web view may throw. The exception is logged and baseWebView stays null,
        // which sends the activity to the error view below.
        baseWebView = try {
            MailWebView(this).apply {
                // next free view id, wrapping around before the reserved range
                var current: Int
                // A compare-and-set loop claims the current id and advances the shared counter.
                // Trace: current 16777215 gives next 16777216, which exceeds the limit, so next
                // becomes 1. If another thread changed the counter in between, compareAndSet fails
                // and the loop reads it again.
                var next: Int
                do {
                    current = ViewIdGenerator.nextId.get()
                    next = current + 1
                    if (next > 16777215) {
                        next = 1
                    }
                } while (!ViewIdGenerator.nextId.compareAndSet(current, next))
                id = current
                // Added to the web container at full size. That container is the view for both
                // READY and TWO_FA.
                binding.webContainer.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        val hasWebView = baseWebView != null
        // Every AuthScreen passed to setAppState must be mapped here, or applyStateVisuals throws.
        with(stateViews) {
            put(AuthScreen.SPLASH, binding.splashImage)
            put(AuthScreen.LOGIN, binding.loginView)
            put(AuthScreen.LOADING, binding.progressBar)
            put(AuthScreen.LOADING_CONFIG, binding.progressBar)
            put(AuthScreen.FEATURES, binding.featuresView)
            put(AuthScreen.ERROR, binding.errorView)
            put(AuthScreen.FORGET_PASSWORD, binding.forgetPasswordView)
            put(AuthScreen.TWO_FA, binding.webContainer)
            put(AuthScreen.READY, binding.webContainer)
            put(AuthScreen.SETTINGS, binding.settingsView)
            put(AuthScreen.EDIT_ACCOUNT, binding.loginView)
        }

        with(binding) {
            subtitleView = toolbar.titleText
            bannerImage = toolbar.iconImage
            progressView = loginOverlay
            // The qualifier is needed because the binding has its own logoImage property.
            this@MainActivity.logoImage = this.logoImage
            coordinatorLayout = coordinator
        }
        // Registering delivers a sticky OnRegisterTokenEvent at once if one was posted before, and
        // that handler uses requireWebView. The registration is undone in onDestroy.
        EventBus.getDefault().register(this)

        networkMonitor = ConnectionMonitor(
            this,
            coordinatorLayout,
            ConnectionListener(this)
        ).also {
            // The receiver is initialized here, started later in onCreate, resumed in onResume and
            // stopped in onStop.
            it.receiver.init()
        }

        // GMS builds get a GmsAssistanceConsumer wired to Assistant.callback, and other builds get
        // a no-op consumer. The web view serves as the bridge, with a no-op bridge when it is
        // null.
        val useGms = ServiceDetector.currentImplementation == ServiceImplementation.GMS
        val assistantOnInSettings = AppPrefs.isAssistantEnabled()
        val bridgeView = baseWebView
        Timber.d("assistant, isSupported: %s, isOnInSettings: %s", useGms, assistantOnInSettings)
        // A static reference to this activity, cleared again in onDestroy.
        Assistant.activity = this
        val consumer: AssistanceConsumer
        if (useGms) {
            val gmsConsumer = GmsAssistanceConsumer()
            consumer = gmsConsumer
            gmsConsumer.callback = Assistant.callback
        } else {
            consumer = NoOpAssistanceConsumer(19)
        }
        Assistant.assistanceConsumer = consumer
        consumer.init(this, assistantOnInSettings, rodoAccepted, bridgeView ?: NoOpAssistantBridge(19))
        binding.loginView.loginViewListener = this

        setAppState(AuthScreen.SPLASH)
        // onCreate enters SPLASH first, and LOADING is kept for onComplete or for back from
        // FEATURES.
        fallbackState = AuthScreen.LOADING
        NotificationHelper.clearNotifications()
        // Also done on every onResume, so this notification never stays visible while the activity
        // is in front.
        NotificationManagerCompat.from(this).cancel(null, 762983)
        AppPrefs.setLaunchFlag(false)
        // Delayed messages, including HANDLE_LOADING_STATE and the message from showErrorView, are
        // handled by this DelayedTask callback.
        stateHandler = Handler(mainLooper, DelayedTask(this, 4))

        fetchConfig()
        // A second DelayedTask variant is posted 2000 ms after the config fetch starts.
        stateHandler.postDelayed(DelayedTask(this, 1), 2000)
        if (hasWebView) {
            locationHelper!!.notifyState(LocationState.LOCATION_CORRECT)
        } else {
            showErrorView()
        }

        networkMonitor!!.receiver.start()

        // A notification or 2FA intent is kept in the lifecycle observer rather than handled here.
        if (intent.getBooleanExtra(
                IEXTRA_SEND_NOTIFICATION_EVENT,
                false
            ) ||
            intent.getBooleanExtra(
                IEXTRA_SHOW_TWO_FA_BOARD,
                false
            )
        ) {
            observer.pendingIntent = intent
        }
    }

    /**
     * Disposing the config observer stops late success or error callbacks from reaching a
     * destroyed activity. It also tears down the assistant, drops the static activity reference
     * and unregisters from EventBus.
     */
    final override fun onDestroy() {
        super.onDestroy()
        configSubscription?.dispose()
        Assistant.assistanceConsumer.destroy()
        Assistant.activity = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the 2FA board for the payload, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: OnNewTwoFANotificationEvent) {
        showTwoFactorBoard(event.payload)
    }

    /**
     * Handles a new intent. Without a web view it shows the error view and returns. Notification
     * and 2FA intents are kept in the observer, and SETTINGS or EDIT_ACCOUNT falls back to READY.
     * The intent is wrapped in a TaskRunner, which runs at once when the web view is ready.
     * Otherwise a 2FA logout intent only stores its email and is not queued, while any other
     * intent becomes the web view's single pending action, replacing an earlier one.
     */
    final override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (baseWebView == null) {
            showErrorView()
            return
        }
        if (intent.getBooleanExtra(
                IEXTRA_SEND_NOTIFICATION_EVENT,
                false
            ) ||
            intent.getBooleanExtra(
                IEXTRA_SHOW_TWO_FA_BOARD,
                false
            )
        ) {
            observer.pendingIntent = intent
        }
        if (appState == AuthScreen.EDIT_ACCOUNT || appState == AuthScreen.SETTINGS) {
            setAppState(AuthScreen.READY)
        }

        val parsedIntent = AppUtils.parseMailtoIntent(intent)
        val action = TaskRunner(this, intent, parsedIntent, 7)

        if (requireWebView().mWebViewReady) {
            action.run()
        } else if (intent.hasExtra(IEXTRA_TWO_FA_PAYLOAD) &&
            intent.getBooleanExtra(IEXTRA_TWO_FA_LOGOUT, false)
        ) {
            val payload = intent.getStringExtra(IEXTRA_TWO_FA_PAYLOAD)
            val email = PayloadParser.extractEmail(payload)
            // If no email can be extracted, nothing is stored.
            email?.let { AppPrefs.setTwoFAEmail(it) }
        } else {
            requireWebView().mPendingAction = action
        }
        intentProcessed = true
    }

    /**
     * Marks the app as not visible and allows the rating prompt again on the next resume.
     */
    final override fun onPause() {
        super.onPause()
        AppPrefs.setAppVisible(false)
        canAskForRating = true
        Timber.d("main activity - onPause")
        Assistant.assistanceConsumer.onPause()
    }

    /**
     * Routes a permission result by request code.
     */
    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result counts. An empty array, as on a cancelled request, counts as
        // denied.
        val permissionsAllowed = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (requestCode == 1) {
            if (permissionsAllowed && pendingDownloadUrl != null) {
                requireWebView().downloadFile(pendingDownloadUrl!!)
            }
            // The pending download URL is dropped whether or not permission was granted.
            pendingDownloadUrl = null
        } else if (
            requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE &&
            permissionsAllowed
        ) {
            // The upload continues with the saved context, and the context is then cleared so it
            // is not reused.
            requireWebView().handleSendIntent(
                pendingAttachedSize,
                pendingUploadUserId,
                pendingUploadMessageId
            )
            pendingUploadUserId = null
            pendingUploadMessageId = null
            pendingAttachedSize = 0
        } else if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            showSnackbar(resources.getString(R.string.read_storage_permission_wording))
            Timber.e(NoReadExternalStoragePermission())
        } else if (requestCode == PERMISSION_REQUEST_ENABLE_LOCATION) {
            if (permissionsAllowed) {
                // A single update, requested at a 5000 ms interval and a 5000 ms fastest interval
                // with balanced power accuracy.
                val locationRequest = LocationRequestParams()
                locationRequest.interval = 5000L
                locationRequest.fastestInterval = 5000L
                locationRequest.numUpdates = 1
                locationRequest.priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY

                // ServicesSelector.select picks the GMS or the HMS variant. The same choice is
                // made for the client, the request adder and the final request below.
                val settingsClient = ServicesSelector.select(
                    SettingsClientFactory(this, 0),
                    SettingsClientFactory(this, 1)
                ) as SettingsClient
                val requests = ArrayList<LocationRequestParams>()
                requests.add(locationRequest)
                val onSuccess = LocationSuccessCallback(this, 1)
                val onFailure = LocationFailureListener(this)
                val hmsBuilderFactory = LocationProviders.hmsBuilderFactory
                // The when covers both implementations, so there is always a platform settings
                // builder to wrap.
                val settingsBuilder: Any? = when (ServiceDetector.currentImplementation) {
                    ServiceImplementation.GMS -> LocationSettingsRequest.Builder()
                    ServiceImplementation.HMS -> hmsBuilderFactory()
                }
                val requestBuilder = SettingsRequestBuilder(settingsBuilder)
                val withRequests = ServicesSelector.select(
                    GmsRequestAdder(requestBuilder, requests),
                    HmsRequestAdder(requestBuilder, requests)
                ) as SettingsRequestBuilder
                settingsClient.checkSettings(
                    ServicesSelector.select(
                        GmsRequestBuilder(withRequests),
                        HmsRequestBuilder(withRequests)
                    ) as SettingsRequest,
                    onSuccess,
                    onFailure
                )
            } else {
                // A denied location permission is still reported as LOCATION_CORRECT.
                locationHelper!!.notifyState(LocationState.LOCATION_CORRECT)
            }
        } else if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            if (permissionsAllowed) {
                Assistant.instance.start(pendingAssistantPayload)
            } else {
                pendingAssistantPayload = null
                Assistant.instance.stop()
            }
            Timber.d("record audio permission request")
            // Set after every record-audio result. The onResume that follows the permission dialog
            // then measures its 60-second refresh window from here, so no folder refresh happens
            // right after the dialog.
            lastRefreshNanos = System.nanoTime()
        }
    }

    /**
     * Marks the app visible and clears notifications. The network receiver resumes even without a
     * web view. In READY it may refresh the folder, ask for a rating and check for a 2FA payload.
     */
    final override fun onResume() {
        super.onResume()
        stateSaved = false
        AppPrefs.setAppVisible(true)
        NotificationHelper.clearNotifications()
        NotificationManagerCompat.from(this).cancel(null, 762983)
        networkMonitor?.receiver?.resume()
        if (baseWebView == null) {
            showErrorView()
            return
        }
        if (appState == AuthScreen.READY) {
            KeyboardHelper.hide(this, 0)
            // Elapsed nanoseconds are divided by 10^9 to give seconds. For example, a gap of
            // 90,000,000,000 ns is 90 s, which is over 60, so the folder is refreshed.
            // lastRefreshNanos is only reset in the record-audio permission branch.
            if ((System.nanoTime() - lastRefreshNanos) / 10.0.pow(9.0) > 60.0) {
                requireWebView().loadUri(MailAction.REFRESH_CURRENT_FOLDER)
            }

            // Usage is recorded and the rating dialog is considered only once the web page is
            // ready. Showing a DialogFragment after onSaveInstanceState throws, which is why
            // stateSaved is also checked. The tag check prevents a second copy of the dialog.
            if (requireWebView().mWebViewReady) {
                AppPrefs.recordUsage()
                if (canAskForRating && RateAppDialogFragment.shouldShowRateDialog() &&
                    supportFragmentManager.findFragmentByTag("askForRating") == null
                ) {
                    val ratingDialog = RateAppDialogFragment()
                    if (!isFinishing && !stateSaved) {
                        ratingDialog.show(supportFragmentManager, "askForRating")
                    }
                }
            }

            checkTwoFactorPayload()
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(
            INTENT_EXTRAS_PROCESSED,
            intentProcessed
        )
        // Blocks the rating dialog until the next onResume clears the flag.
        stateSaved = true
    }

    final override fun onStop() {
        super.onStop()
        networkMonitor?.receiver?.stop()
    }

    /**
     * Shows the logout dialog, choosing the before or after wording from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: OnNewTwoFALogoutNotificationEvent) {
        showTwoFALogoutDialog(event.payload, event.logout)
    }

    /**
     * Shows the stored 2FA payload only when it is valid, non-null and addressed to the current
     * login. Example: with login a@x and a payload for b@x, nothing is shown and the payload stays
     * stored. A payload with no extractable email never matches.
     */
    fun checkTwoFactorPayload() {
        if (AppPrefs.isTwoFAPayloadValid()) {
            val payload = AppPrefs.getTwoFAPayload()
            if (payload != null) {
                val twoFACredentials = AppPrefs.getCredentials()
                val email = twoFACredentials.getLogin()
                when (email) {
                    PayloadParser.extractEmail(
                        payload
                    ) -> {
                        showTwoFactorBoard(payload)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Clears the stored 2FA state after loading the board, so checkTwoFactorPayload does not show
     * it again.
     */
    fun showTwoFactorBoard(twoFAPayload: String?) {
        Timber.i(
            "two FA payload: %s",
            twoFAPayload
        )
        requireWebView().loadUri(MailAction.SHOW_TWO_FACTOR_BOARD, twoFAPayload)
        AppPrefs.clearTwoFAState()
    }

    /**
     * Builds the error screen. It posts delayed message 2 to stateHandler after 2000 ms, then
     * fills the error view's texts and two buttons. Last, transitionToError either switches to
     * ERROR or, in SPLASH or FEATURES, only sets ERROR as fallbackState.
     */
    fun showErrorView() {
        stateHandler.sendEmptyMessageDelayed(2, 2000L)

        with(binding.errorView) {
            // Inside with(binding.errorView), binding, resources and this resolve against the
            // error view first, so these refer to its own bindings.
            binding.titleText.text = resources.getString(R.string.general_error_wording)
            binding.messageText.text = resources.getString(R.string.client_version_changed_msg)
            val laterText = resources.getString(R.string.starting_app_feature_procrastinate)
            binding.positiveButton.text = laterText
            binding.positiveButton.setOnClickListener(
                ErrorClickListener(
                    this,
                    laterText,
                    0
                )
            )
            val retryText = resources.getString(R.string.general_retry_connection)
            binding.negativeButton.text = retryText
            binding.negativeButton.setOnClickListener(
                ErrorClickListener(
                    this,
                    retryText,
                    1
                )
            )
        }
        transitionToError()
    }

    /**
     * Builds a bold, white, pixel-sized title from dimension resources. It has side and top
     * padding only and is cut to three lines with an ending ellipsis. showTwoFALogoutDialog uses
     * it as the dialog title on an accent background.
     */
    fun buildMessageView(message: String): TextView {
        val view = TextView(this)
        val sidePadding = resources.getDimensionPixelOffset(
            R.dimen.email_delete_sidePadding
        )
        val topPadding = resources.getDimensionPixelOffset(
            R.dimen.email_delete_topPadding
        )
        with(view) {
            text = message
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                R.dimen.email_delete_messageSize
            ))
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.WHITE)
            setPadding(sidePadding, topPadding, sidePadding, 0)
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        }
        return view
    }

    /**
     * Handles intent extras. A show-board flag takes precedence and shows the payload at once. A
     * logout flag parses the payload: if its email matches the current login, the board is shown;
     * otherwise the email is stored and the after-logout dialog is shown. Malformed JSON or a
     * missing email is logged and ignored.
     */
    fun handleIntentExtras(intent: Intent) {
        val payload = intent.getStringExtra(IEXTRA_TWO_FA_PAYLOAD)

        if (intent.getBooleanExtra(IEXTRA_SHOW_TWO_FA_BOARD, false)) {
            showTwoFactorBoard(payload)
        } else if (intent.getBooleanExtra(IEXTRA_TWO_FA_LOGOUT, false)) {
            try {
                val json = JSONObject(payload)

                val targetTwoFAEmail = json.getString("email")

                val twoFACredentials = AppPrefs.getCredentials()

                val currentTwoFAEmail = twoFACredentials.getLogin()
                if (currentTwoFAEmail == targetTwoFAEmail) {
                    showTwoFactorBoard(payload)
                } else {
                    AppPrefs.setTwoFAEmail(targetTwoFAEmail)
                    showTwoFALogoutDialog(
                        json, true
                    )
                }
            } catch (e: JSONException) {
                Timber.e(
                    e,
                    "Error when convert payload %s to json",
                    payload
                )
            }
        }
    }

    /**
     * A null path means no file was uploaded, so autosave is enabled again instead of finishing an
     * upload.
     */
    fun finishAttachmentUpload(filePath: String?) {
        if (filePath != null) {
            requireWebView().loadUri(MailAction.ATTACHMENT_FINISH_UPLOAD, filePath)
        } else {
            requireWebView().loadUri(MailAction.ENABLE_AUTOSAVE)
        }
    }

    /**
     * Hides the keyboard and stops the assistant. With a stored refresh token and a non-2FA
     * logout, it only asks the web page to log out, passing the token, the client id and the
     * literal package string. Otherwise it clears the local state directly through logout.
     */
    fun logoutFromWebmail(fromTwoFA: Boolean) {
        KeyboardHelper.hide(this, 0)
        Assistant.assistanceConsumer.reset()
        Assistant.instance.stop()

        val refreshToken = ConfigHolder.session.getLoginData()?.tokenData?.refreshToken
        if (refreshToken != null && !fromTwoFA) {
            requireWebView().loadUri(
                MailAction.LOGOUT_WEBMAIL,
                refreshToken,
                AppConfig.instance.clientId,
                "com.example.mailapp"
            )
        } else {
            logout(false, fromTwoFA)
        }
    }

    /**
     * Sends new push messages to the web page, only when notifications are enabled and the screen
     * is READY, EDIT_ACCOUNT or SETTINGS. It marks each message that was not yet notified and adds
     * its JSON to an array. Example: of three messages, with the second already notified, the
     * result is [m1,m3] and those two are marked. With none new, isFirst stays true, so nothing is
     * saved or sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: NotificationPostedEvent) {
        if (!AppPrefs.isNotificationsEnabled()) {
            return
        }

        if (appState != AuthScreen.READY
            && appState != AuthScreen.EDIT_ACCOUNT
            && appState != AuthScreen.SETTINGS
        ) {
            return
        }
        Timber.i("checkNewMessages(false)")
        val notificationModelController = NotificationBuilder()
        val notificationData = notificationModelController.notificationData
        var isFirst = true
        val result = buildString {
            append('[')
            for (item in notificationData.pushMessages) {
                if (!item.isNotified) {
                    item.markNotified()
                    if (!isFirst) {
                        append(",")
                    }
                    append(GsonHelper.gson.toJson(item))
                    isFirst = false
                }
            }
            append(']')
        }

        // The marked data is saved only when at least one message was added.
        val json = if (!isFirst) {
            notificationModelController.notificationData = notificationData
            val commitSuccess = synchronized(notificationModelController) {
                notificationModelController.saveAndVerify()
            }
            Timber.i("commitSuccess (MA): %s", commitSuccess)
            result
        } else {
            null
        }

        if (json != null) {
            val webView = requireWebView()
            Timber.d("OnNewMessage: %s", json)
            if (json.length > 0) {
                webView.loadUri(MailAction.NEW_MESSAGES, json)
            }
        }
    }

    /**
     * A sticky subscription, so a token posted before registration is delivered during onCreate.
     * The token is stored and then registered with the web page together with the literal package
     * and version strings.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: OnRegisterTokenEvent) {
        Timber.d(
            "OnRegisterTokenEvent: %s",
            event
        )
        AppPrefs.setPushToken(event.token)
        requireWebView().loadUri(
            MailAction.REGISTER_MOBILE_DEVICE,
            event.token,
            "com.example.mailapp",
            "2.11.6"
        )
    }

    companion object {
        @JvmField
        val LOADING_TIMEOUT_MS: Int = TimeUnit.MILLISECONDS.convert(60L, TimeUnit.SECONDS).toInt()

        /**
         * The Message.what code for the loading timeout.
         */
        private const val HANDLE_LOADING_STATE = 1
        /* the auth config request gives up after this */
        private const val CONFIG_TIMEOUT_SECONDS = 30L
        /**
         * Intent extra keys read in onCreate, onNewIntent and handleIntentExtras.
         */
        private const val IEXTRA_SEND_NOTIFICATION_EVENT = "sendNotificationEvent"
        private const val IEXTRA_SHOW_TWO_FA_BOARD = "showTwoFABoard"
        private const val IEXTRA_TWO_FA_PAYLOAD = "twoFAPayload"
        private const val IEXTRA_TWO_FA_LOGOUT = "twoFALogout"
        /**
         * The Bundle key for intentProcessed.
         */
        private const val INTENT_EXTRAS_PROCESSED = "intent-state-processed"
        /* permission requests */
        private const val PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 2
        private const val PERMISSION_REQUEST_ENABLE_LOCATION = 8
        private const val PERMISSIONS_REQUEST_RECORD_AUDIO = 10

        /**
         * Stores the login and the tokens as JSON. A token that is absent leaves the previously
         * stored value in place. The analytics user id is the hashed login, or null when the login
         * or its hash is empty. For example, an empty login sets a null id. Crashlytics gets a
         * hash of the email field, which may differ from the login.
         */
        @JvmStatic
        fun saveLoginData(loginData: SavedTokenLoginData) {
            val pref = ConfigHolder.session.pref
            Timber.i("saveTokenData")
            pref.login = loginData.getLogin()
            val stokenData: STokenData? = loginData.tokenData
            if (stokenData != null) {
                pref.tokenData = GsonHelper.gson.toJson(stokenData)
            }
            val stokenDataCorp: STokenDataCorp? = loginData.tokenDataCorp
            if (stokenDataCorp != null) {
                pref.tokenDataCorp = GsonHelper.gson.toJson(stokenDataCorp)
            }
            var clientId: String? = null
            if (loginData.getLogin().isNotEmpty()) {
                val emailHash = AccountId.hash(loginData.getLogin())
                if (emailHash.isNotEmpty()) {
                    clientId = emailHash
                }
            }
            IwaSdk.setUserId(clientId)
            FirebaseCrashlytics.getInstance().setUserId(
                AccountId.hash(
                    loginData.email
                )
            )
        }
    }
}
