/*
 * Exposes methods to the mail page's JavaScript. Android invokes these on a WebView background
 * thread, so nearly every one hands its work to the UI thread through runOnActivity. That work is
 * a task object whose integer code selects a branch (WebAppActionTask, WebAppValueTask,
 * WebAppArgumentsTask, ExitAppTask and others) or a short lambda. The main path is onRenderReady.
 * It sends consent and connection parameters to the page and, for a first render that is not yet
 * READY, calls onLoggedIn. onLoggedIn consumes the pendingLoginData that initData left on
 * MainActivity, asks for notification permission, handles the launch intent once, and may show the
 * consent and rating dialogs. State is shared through MainActivity fields such as appState,
 * intentProcessed and canAskForRating.
 */
package app.webapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.attachment.AppPrefs
import app.bridge.ViewCallbacks
import assistant.Assistant
import app.callbacks.RenderReadyTask
import timber.log.Timber
import app.main.AuthScreen
import app.main.ExitAppTask
import app.main.MainActivity
import app.push.NotificationHelper
import ui.dialog.RateAppDialogFragment
import app.dispatch.TaskRunner
import app.ui.ProgressBarHelper
import app.util.AppUtils.parseMailtoIntent
import iwa.sdk.IwaSdk
import pl.obsalix.poczta.NextApplication
import pl.obsalix.poczta.fmc.FCMRegisterWork
import pl.obsalix.poczta.view.login.LoginView
import pl.obsalix.rodo.AppSegment
import pl.obsalix.rodo.RodoManager

/**
 * JavaScript bridge exposed to the mail web view.
 */
class WebAppInterface(
    val webView: MailWebView
) : ViewCallbacks {

    @JavascriptInterface
    override fun onCompositionClose() {
        runOnActivity(ExitAppTask(2))
    }

    @JavascriptInterface
    override fun onCompositionComplete(jsonValues: String, jsonAttachments: String) {
        // Both JSON strings are passed unchanged to TaskRunner with code 11; nothing is parsed on
        // the bridge thread.
        runOnActivity(TaskRunner(this, jsonValues, jsonAttachments, 11))
    }

    @JavascriptInterface
    fun openLoginForm() {
        runOnActivity(PresenterTask(webView, 1))
    }

    @JavascriptInterface
    fun logoutStatus(status: Boolean) {
        // The lambda calls logout(status, false) on the UI thread.
        runOnActivity { getActivity().logout(status, false) }
    }

    @JavascriptInterface
    fun registerStatus(status: Boolean) {
        runOnActivity(RegisterStatusTask(status))
    }

    @JavascriptInterface
    fun renderReady(accountType: Int, value: String, extra: String) {
        // The two renderReady overloads differ by argument count. This one goes to
        // WebAppArgumentsTask, while the single-argument one goes to RenderReadyTask with code 2.
        runOnActivity(WebAppArgumentsTask(this, accountType, value, extra))
    }

    @JavascriptInterface
    fun renderReady(accountType: Int) {
        runOnActivity(RenderReadyTask(accountType, 2, this))
    }

    fun onRenderReady(accountType: Int) {
        Timber.i("WebAppInterface.onRenderReady app state (%s)", getActivity().appState)
        // Only accountType 1 stores premium; 0, 2 or any other value stores non-premium.
        val isPremium = accountType == 1
        val isTeen = webView.accountConfig?.isTeen ?: false
        AppPrefs.setPremiumAccount(isPremium)

        // The consent boards and segment are set before getTrackingState() is read and its second
        // component is sent with SET_RODO_PARAM.
        RodoManager.setBoards(NextApplication.consentTypes)
        RodoManager.setSegment(AppSegment.POCZTA_INT)
        webView.loadUri(MailAction.SET_RODO_PARAM, RodoManager.getTrackingState().second)
        webView.loadUri(MailAction.SET_IWA_GUID, IwaSdk.getConnectionKey())
        (webView.context as MainActivity).runOnUiThread(PresenterTask(webView, 0))

        // firstLoad is cleared after the first render, so the assistant dialog is hidden once per
        // web view.
        if (webView.firstLoad) {
            Assistant.assistanceConsumer.hideDialog()
            webView.firstLoad = false
        }

        // In ERROR state nothing below runs: no login completion, no token update, no
        // markWebViewReady. Any other non-READY state, such as LOGIN or TWO_FA, goes through
        // onLoggedIn, while READY is only set again.
        if (getActivity().appState != AuthScreen.ERROR) {
            if (getActivity().appState != AuthScreen.READY) {
                onLoggedIn()
            } else {
                getActivity().setAppState(AuthScreen.READY)
            }

            val ctx = getActivity()
            // The token update is queued only when a registration is due. A failure there is
            // logged so that markWebViewReady still runs.
            if (AppPrefs.isRegisterDue()) {
                try {
                    FCMRegisterWork.enqueueTokenUpdate(ctx)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            MailWebView.markWebViewReady(webView)
        }
    }

    /**
     * Finishes login: stores pending login data, asks for the notification permission
     * and handles the launch intent.
     */
    private fun onLoggedIn() {
        val ctx = getActivity()
        Timber.i("onLoggedIn")
        // Queued messages with what 2 are dropped from stateHandler; WebAppValueTask's initData
        // failure path does the same before falling back to LOGIN.
        ctx.stateHandler.removeMessages(2)
        ProgressBarHelper.dismissProgressBar(ctx, 0)

        // pendingLoginData comes from initData. It is handled here and set to null at the end, so
        // a later render does not process it again.
        ctx.pendingLoginData?.let {
            val view: LoginView = ctx.binding.loginView
            val login = it.getLogin()
            if (!login.isEmpty()) {
                // Add received login to the collection of seen logins and then change
                // AutoCompleteTextView data source so new item is always visible.
                AppPrefs.addSeenMessageId(login)
                val input: AutoCompleteTextView = view.binding.emailField.binding.dropdownField
                input.setAdapter(
                    ArrayAdapter(
                        input.context,
                        android.R.layout.simple_dropdown_item_1line,
                        AppPrefs.getSeenMessageIds()
                    )
                )
                // A threshold of 1 makes suggestions appear after a single typed character.
                input.threshold = 1
            }

            // The different-account check runs before saveLoginData stores the new data.
            // Notifications are cleared only when it reports a different account.
            if (AppPrefs.isDifferentAccount(it)) {
                NotificationHelper.clearNotifications()
                NotificationManagerCompat.from(ctx).cancel(null, 762983)
            }
            MainActivity.saveLoginData(it)
            ctx.pendingLoginData = null
        }
        // On API 33 and above the runtime permission is checked. If a rationale is due, a snackbar
        // is shown; otherwise the permission is requested with code 11, which is distinct from the
        // code 10 used for RECORD_AUDIO. Below 33 the snackbar appears only if notifications are
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.POST_NOTIFICATIONS)) {
                    ctx.showPermissionSnackbar()
                } else {
                    ActivityCompat.requestPermissions(
                        ctx,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        11
                    )
                }
            }
        } else if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
            ctx.showPermissionSnackbar()
        }

        if (!ctx.intentProcessed) {
            // canAskForRating starts false and only the final else branch, reached when no intent
            // action applies, sets it true. The rating dialog therefore never follows
            // intent-driven navigation.
            val composeData: ComposeData = parseMailtoIntent(ctx.intent)
            ctx.canAskForRating = false
            // Share and view intents are marked with the shareAlreadyHandled extra instead of
            // having their extras cleared.
            if ((ctx.intent.action == Intent.ACTION_SEND ||
                        ctx.intent.action == Intent.ACTION_SEND_MULTIPLE ||
                        ctx.intent.action == Intent.ACTION_VIEW)
                && !ctx.intent.hasExtra("shareAlreadyHandled")
            ) {
                webView.handleIntent(ctx.intent, composeData)
                ctx.intent.putExtra("shareAlreadyHandled", true)
            } else if (ctx.intent.hasExtra("messageToReplyId")) {
                webView.reply(ctx.intent.getStringExtra("messageToReplyId"))
                ctx.intent.replaceExtras(null as Bundle?) // Clear the intent so it's not processed again
            } else if (ctx.intent.hasExtra("messageToDeleteId")) {
                webView.loadUri(
                    MailAction.DELETE_MESSAGE,
                    ctx.intent.getStringExtra("messageToDeleteId")
                )
                ctx.intent.replaceExtras(null as Bundle?) // Clear the intent so it's not processed again
            } else if (ctx.intent.hasExtra("messageToShowId")) {
                // messageToShowId is checked before folderToShowId, so an intent with both opens
                // that message in its folder. Without folderToShowId, folder 0 is used.
                webView.openMessage(
                    ctx.intent.getIntExtra("folderToShowId", 0),
                    ctx.intent.getStringExtra("messageToShowId")!!
                )
                ctx.intent.replaceExtras(null as Bundle?) // Clear the intent so it's not processed again
            } else if (ctx.intent.hasExtra("folderToShowId")) {
                webView.openFolder(ctx.intent.getIntExtra("folderToShowId", 0))
                ctx.intent.replaceExtras(null as Bundle?) // Clear the intent so it's not processed again
            } else if (!composeData.isEmpty()) {
                // composeData was parsed before the extras were cleared, so it stays usable after
                // replaceExtras.
                ctx.intent.replaceExtras(null as Bundle?) // Clear the intent so it's not processed again
                webView.newCompositionFromJson(composeData)
            } else if (ctx.intent.hasExtra("twoFAPayload")) {
                // Handle the pending 2FA action and cancel its notification.
                ctx.handleIntentExtras(ctx.intent)
                // A missing twoFANotificationId gives 0, and that id is cancelled.
                val notificationId = ctx.intent.getIntExtra("twoFANotificationId", 0)
                NotificationManagerCompat.from(ctx)
                    .cancel(null, notificationId)
            } else {
                ctx.canAskForRating = true
            }
        }
        // The result of showIfNeeded becomes skipNextMainState, whether or not the consent screen
        // appeared.
        val showedRodo = RodoManager.showIfNeeded(ctx, ctx.imagePickerLauncher)
        ctx.skipNextMainState = showedRodo
        val state = ctx.appState
        // FEATURES and NEWS screens stay in place; every other state moves to READY. fallbackState
        // becomes READY in all cases.
        if (state != AuthScreen.FEATURES && state != AuthScreen.NEWS) {
            ctx.setAppState(AuthScreen.READY)
        }
        ctx.fallbackState = AuthScreen.READY
        ctx.intentProcessed = true // Process the intent only once
        AppPrefs.recordUsage()

        // Ask for app rating
        if (ctx.canAskForRating && RateAppDialogFragment.shouldShowRateDialog()) {
            val fm = ctx.supportFragmentManager
            // The dialog needs canAskForRating, shouldShowRateDialog(), no existing fragment
            // tagged askForRating, and an activity that is neither finishing nor state-saved. An
            // IllegalStateException from show is logged.
            if (fm.findFragmentByTag("askForRating") == null) {
                val dialog = RateAppDialogFragment()
                if (!ctx.isFinishing && !ctx.stateSaved) {
                    try {
                        dialog.show(fm, "askForRating")
                    } catch (e: IllegalStateException) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    /**
     * Stops the assistant unless it is already off.
     */
    @JavascriptInterface
    override fun stop() {
        // Action code 3 selects the stop branch of WebAppActionTask.
        runOnActivity(WebAppActionTask(this, 3))
    }

    /**
     * Starts the assistant, or stops it while it is speaking or listening.
     */
    @JavascriptInterface
    override fun start(payload: String) {
        runOnActivity(WebAppValueTask(this, payload, 1))
    }

    @JavascriptInterface
    fun initData(json: String) {
        // Codes 0, 2, 3 and 4 select the initData, accountConfig, connectionError and
        // tooltipMicrophoneTurnOn branches of WebAppValueTask; start uses 1.
        runOnActivity(WebAppValueTask(this, json, 0))
    }

    @JavascriptInterface
    fun accountConfig(json: String) {
        runOnActivity(WebAppValueTask(this, json, 2))
    }

    @JavascriptInterface
    fun connectionError(payload: String) {
        runOnActivity(WebAppValueTask(this, payload, 3))
    }

    @JavascriptInterface
    override fun sync(onscreen: String, cacheable: String) {
        // Both strings go unchanged to Assistant.instance.sync on the UI thread.
        runOnActivity { Timber.i("WebAppInterface.sync(%s)", onscreen); Assistant.instance.sync(onscreen, cacheable) }
    }

    @JavascriptInterface
    fun confirmLoginRenderReady() {
        runOnActivity(WebAppActionTask(this, 4))
    }

    @JavascriptInterface
    fun logout() {
        runOnActivity(WebAppActionTask(this, 5))
    }

    @JavascriptInterface
    fun tooltipMicrophoneClose() {
        runOnActivity(WebAppActionTask(this, 6))
    }

    @JavascriptInterface
    fun tooltipMicrophoneTurnOn(payload: String) {
        runOnActivity(WebAppValueTask(this, payload, 4))
    }

    @JavascriptInterface
    fun refreshFolder() {
        runOnActivity(WebAppActionTask(this, 2))
    }

    fun runOnActivity(runnable: Runnable) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread, and
        // otherwise posts it to the main queue.
        getActivity().runOnUiThread(runnable)
    }

    /**
     * Returns the native app identifier.
     */
    @JavascriptInterface
    fun getNativeAppIdent(): String {
        // Unlike the other bridge methods, this one answers synchronously on the bridge thread
        // with a constant and makes no UI hop.
        return "pl.int.poczta:1900021106"
    }

    @JavascriptInterface
    fun hitIWA(errorType: String, responseCode: String, url: String) {
        runOnActivity { IwaSdk.onEvent(errorType, responseCode, url) }
    }

    /**
     * Moves the app task to the background.
     */
    @JavascriptInterface
    fun appClose() {
        runOnActivity(WebAppActionTask(this, 1))
    }

    @JavascriptInterface
    fun showSettings() {
        runOnActivity(WebAppActionTask(this, 0))
    }

    @JavascriptInterface
    fun sendGemiusHit() {
        // This uses ExitAppTask with code 3, the same class that onCompositionClose uses with code
        // 2.
        runOnActivity(ExitAppTask(3))
    }

    @JavascriptInterface
    fun onChooseFiles(userId: String, messageId: String, attachedSize: Int) {
        // WebAppArgumentsTask is built here with (String, String, Int), unlike renderReady's (Int,
        // String, String).
        runOnActivity(WebAppArgumentsTask(this, userId, messageId, attachedSize))
    }

    @JavascriptInterface
    fun onUnreadCountChange(count: Int) {
        runOnActivity(UnreadCountTask(count))
    }

    /**
     * Obtains the [MainActivity] hosting the web view.
     */
    fun getActivity(): MainActivity {
        // Throws ClassCastException if the web view's context is not a MainActivity.
        return webView.context as MainActivity
    }
}
