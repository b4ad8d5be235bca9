/*
 * Android WebView that hosts the web mail client; it sends commands to the page by formatting
 * MailAction entries into strings passed to loadUrl, and it receives calls from the page through
 * the MobileAppConnector interface. Login generates a random code verifier, stores it in the
 * session and writes it into a cookie, then loads an AuthRequest that becomes currentRequest. Load
 * failures go through handleTimeout and showConnectionError, which blank the page and switch
 * MainActivity to its error view. An action queued in mPendingAction runs once markWebViewReady is
 * called. Downloads and shared attachments may first request a storage permission and park their
 * arguments on MainActivity.
 */
package app.webapp

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.google.android.material.snackbar.Snackbar

import app.analytics.AnalyticsTracker
import analytics.AnalyticsScreen
import assistant.AssistantState
import app.assistant.DialogCallback
import assistant.Assistant
import app.assistant.commands.MessageField
import app.attachment.AppPrefs
import app.attachment.AttachmentUploadTask
import app.model.RodoSdk
import app.common.DownloadHelper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewCompat
import config.ConfigHolder
import app.config.EmptyConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.download.DownloadConsumer
import app.notifications.NotificationCache
import timber.log.Timber
import credentials.Credentials
import app.login.data.SavedTokenLoginData
import app.main.Analytics
import app.main.MainActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.util.AppUtils
import auth.AuthMethod
import auth.AuthRequest
import webclient.MultiWebViewClient

import java.security.SecureRandom
import java.util.Arrays
import java.util.MissingFormatArgumentException
import java.util.Random

import pl.obsalix.poczta.NextApplication
import pl.obsalix.poczta.R
import pl.obsalix.poczta.model.account.AccountConfigData
import pl.obsalix.poczta.speech.AssistantSubState
import pl.obsalix.poczta.view.webview.PocztaWebView
import pl.obsalix.rodo.RodoManager

class MailWebView(context: Context) : PocztaWebView(context), DialogCallback {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * the fields below are assigned. Those fields are then reset to their initial values after
     * updateUserAgent returns.
     */
    init {
        updateUserAgent()
    }

    /**
     * The last request loaded by login; showConnectionError treats null as a logged-out user and
     * shows no error screen.
     */
    var currentRequest: AuthRequest? = null
    /**
     * loadRequest sets this to LOADING, and showConnectionError and showError set it to ERROR;
     * handleTimeout does nothing while it is ERROR, so the error screen is built only once per
     * failure.
     */
    var loadState: LoadState = LoadState.READY
    var mWebViewReady = false
    val downloadHelper: DownloadHelper = DownloadHelper()
    var accountConfig: AccountConfigData? = null
    var firstLoad = true
    /**
     * Runs at most once, when setWebViewReady(true) is called, and is then cleared.
     */
    var mPendingAction: Runnable? = null
    var assistantState: AssistantState? = null
    var assistantSubState: AssistantSubState? = null
    var userId: String? = null
    var loadFailed = false
    var scrollEnabled = true
    var zoomLevel = 0f
    var retryCount = 0
    var reloadPending = false
    /**
     * onTouchEvent passes every touch to this detector, which only observes the events and does
     * not consume them.
     */
    val mGestureDetector: GestureDetector = GestureDetector(getContext(), MailGestureListener(this))

    init {
        // Third-party cookies are accepted only when RodoManager reports that analytics are
        // enabled.
        if (RodoManager.isAnalyticsEnabled()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }
        val settings: WebSettings = getSettings()
        settings.javaScriptEnabled = true
        settings.savePassword = false
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setGeolocationEnabled(true)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.textZoom = 100
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        // Remote inspection of the page is turned on only for debuggable builds.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Script in the page calls WebAppInterface methods through the object name
        // "MobileAppConnector", so the page and this string must use the same name.
        addJavascriptInterface(WebAppInterface(this), "MobileAppConnector")
        webViewClient = MultiWebViewClient(4, this)
        webChromeClient = MailChromeClient(this)
        setDownloadListener(MailDownloadListener(this))
        // Looking up the WebView package can throw; the error is only logged so that construction
        // still finishes, and a missing package info is recorded as "unknown".
        try {
            val info: PackageInfo? = WebViewCompat.getCurrentWebViewPackage(getContext())
            FirebaseCrashlytics.getInstance().setCustomKey("webView version", if (info != null) info.versionName else "unknown")
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Setting the flag to true runs the queued action and clears it; setting it to false only
     * clears the flag and leaves any queued action waiting.
     */
    private fun setWebViewReady(ready: Boolean) {
        this.mWebViewReady = ready
        if (this.mWebViewReady) {
            if (this.mPendingAction != null) {
                this.mPendingAction!!.run()
                this.mPendingAction = null
            }
        }
    }

    /**
     * Each argument is mapped through NotificationCache.forEvent, and the event name joins at most
     * the first three mapped values with underscores. For example, four arguments mapping to a, b,
     * c and d give the name "a_b_c", while all four values are still sent as parameters.
     */
    override fun logEvent(vararg args: String) {
        val params = Array(args.size) { i -> NotificationCache.forEvent(args[i]) }

        val name: String = (if (params.size > 3) Arrays.copyOfRange(params, 0, 3) else params)
            .joinToString("_")

        Analytics.sendEvent(
            name,
            AnalyticsTracker,
            RodoSdk(AnalyticsScreen.DEFAULT, params)
        )
    }

    /**
     * The context must be a MainActivity. The file name is the text after the first "f=" up to the
     * next "&", or the end of the URL. For example, "…?f=report..pdf&x=1" gives "report.pdf", and
     * a URL without "f=" gives "file".
     */
    fun downloadFile(downloadUrl: String) {
        val activity = context as Activity
        // file name is taken from the "f" query parameter, repeated dots are collapsed
        val index = downloadUrl.indexOf("f=")
        val fileName: String
        if (index >= 0) {
            val start = index + 2
            val end = downloadUrl.indexOf("&", start)
            fileName = downloadUrl.substring(start, if (end < 0) downloadUrl.length else end)
                .replace(Regex("[.]{2,}"), ".")
        } else {
            fileName = "file"
        }
        // Looks up the enabled state of the system downloads provider package; any of the three
        // disabled states means DownloadManager cannot be used.
        val state = NextApplication.instance.packageManager
            .getApplicationEnabledSetting("com.android.providers.downloads")
        val disabled =
            state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
        if (disabled) {
            // it's disabled, can not initiate DownloadManager, redirecting to settings
            (activity as MainActivity).showSnackbar(activity.resources.getString(R.string.native_download_error_manage))
            // Started from the activity: from the application context they would need
            // FLAG_ACTIVITY_NEW_TASK.
            try {
                // redirect to download manager settings screen
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:com.android.providers.downloads")
                activity.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                // fallback - redirect to app list
                Timber.e(anfe)
                activity.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
            }
        } else {
            val mainActivity = activity as MainActivity
            // On API 23–28, writing to the public Downloads folder needs WRITE_EXTERNAL_STORAGE at
            // runtime. If it is not granted, the permission is requested with code 1, the URL is
            // stored in pendingDownloadUrl and nothing is downloaded yet.
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
                val hasPermission: Int = ContextCompat.checkSelfPermission(
                    mainActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        mainActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                    mainActivity.pendingDownloadUrl = downloadUrl
                    return
                }
            }
            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(downloadUrl))
            // DownloadManager does not share the WebView's cookie store, so the session cookies
            // for this URL are copied into the request header.
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(downloadUrl))
            if (Build.VERSION.SDK_INT < 29) {
                request.allowScanningByMediaScanner()
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // This throws IllegalStateException when the public directory cannot be used; the
            // error is only logged and the request is still enqueued without that destination.
            try {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
            val downloadManager: DownloadManager =
                NextApplication.instance.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The subscription is kept in downloadHelper.disposables so that it can be disposed
            // together with the helper.
            downloadHelper.disposables.add(
                // enqueue on the IO scheduler, handle the result on the main thread
                Single.fromCallable { downloadManager.enqueue(request) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DownloadConsumer(downloadHelper, activity, downloadUrl, 0), { e -> Timber.e(e) })
            )
        }
    }

    /**
     * An id of 0 opens the folder list, and any other id opens that folder.
     */
    override fun openFolder(id: Int) {
        Timber.d("openFolder: %s", id)
        if (id == 0) loadUri(MailAction.OPEN_FOLDERS_LIST)
        else loadUri(MailAction.OPEN_FOLDER, id)
    }

    /**
     * Maps the message field to a composition action and escapes the text before it goes into the
     * script; an unsupported field is logged and nothing is sent to the page.
     */
    override fun applyComposition(
        type: MessageField,
        data: String?
    ) {
        val action = when (type) {
            MessageField.RECIPIENT -> MailAction.COMPOSITION_SET_RECIPIENT
            MessageField.TITLE -> MailAction.COMPOSITION_SET_TITLE
            MessageField.CONTENT -> MailAction.COMPOSITION_SET_CONTENT
            else -> {
                Timber.e("Not supported messageField!")
                null
            }
        }

        if (action != null) {
            loadUri(action, data?.let { escapeJsString(it) })
        }
    }

    override fun swipeLeft() {
        loadUri(MailAction.SWIPE_LEFT)
    }

    override fun newComposition() {
        loadUri(MailAction.NEW_COMPOSITION_EMPTY)
    }

    override fun deleteMessage(messageId: String) {
        loadUri(MailAction.DELETE_MESSAGE, messageId)
    }

    /**
     * The action's argumentsFormat is filled with params through String.format, and the result is
     * placed into the web_js_interface template along with the function name. Actions without a
     * format use the web_js_interface_empty template. Only MissingFormatArgumentException, raised
     * when there are too few params, is caught; it is logged and nothing is loaded.
     */
    fun loadUri(action: MailAction, vararg params: Any?) {
        Timber.d("loadUri: %s", action)

        val js: String
        try {
            val function = action.jsFunction()
            val arguments = action.argumentsFormat()
            if (arguments != null) {
                val buildArgs = String.format(arguments, *params)
                js = context.getString(R.string.web_js_interface, function, buildArgs)
            } else {
                js = context.getString(R.string.web_js_interface_empty, function)
            }
            Timber.d("loadUri: %s", js)
            loadUrl(js)
        } catch (e: MissingFormatArgumentException) {
            Timber.e(e)
        }
    }

    override fun openMessage(messageId: Int, folderName: String) {
        // The folder name comes before the id, so the argument order has to match the action's
        // format string.
        loadUri(MailAction.OPEN_MESSAGE, folderName, messageId)
    }

    override fun sendComposition() {
        loadUri(MailAction.COMPOSITION_SEND)
    }

    /**
     * For POST requests postData must be non-null, because the !! in the POST branch throws
     * otherwise.
     */
    fun loadRequest(request: AuthRequest) {
        val type = request.method
        val url = request.url
        Timber.d("loadUrl (%s) %s", type, url)
        loadState = LoadState.LOADING
        if (request.method == AuthMethod.POST) {
            postUrl(url, request.postData!!)
        } else {
            loadUrl(url)
        }
    }

    /**
     * Builds a 64-character verifier from the 66 symbols using SecureRandom. It must be stored in
     * the session before configureCookies runs, because that method copies it into the inpl_ch_vf
     * cookie. A saved token login always builds its request with 0, while a credential login uses
     * the stored count of failed logins.
     */
    fun login(credentials: Credentials) {
        Timber.d("-- login --")
        val service = ConfigHolder.session

        val CODE_VERIFIER_LENGTH = 64
        val symbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-._~".toCharArray()
        val secureRandom: Random = SecureRandom()
        val sb = StringBuilder(CODE_VERIFIER_LENGTH)
        for (i in 0..<CODE_VERIFIER_LENGTH) {
            val c = symbols[secureRandom.nextInt(symbols.size)]
            sb.append(c)
        }
        val codeVerifier = sb.toString()
        service.codeVerifier = codeVerifier

        userId = credentials.getLogin()

        val request: AuthRequest
        if (credentials is SavedTokenLoginData) {
            // openWithTokenData
            Timber.d("-- openWithTokenData --")
            configureCookies()
            request = AuthRequest.build(credentials, 0)
            currentRequest = request
            loadRequest(request)
        } else {
            // openWithUserCredentials
            Timber.d("-- openWithUserCredentials --")
            configureCookies()
            retryCount = AppPrefs.getFailedLoginCount()
            request = AuthRequest.build(credentials, retryCount)
            currentRequest = request
            loadRequest(request)
        }
    }

    /**
     * Checks the sources in this order and uses the first one that matches: EXTRA_TEXT of a
     * text/plain intent, an email item type parsed as mailto data, the text of the first clip
     * item, then composeData. Setting the action to VIEW marks the intent as handled, so
     * handleSendIntent returns early for it.
     */
    fun handleIntent(
        intent: Intent,
        composeData: ComposeData
    ) {
        val type = intent.type
        if (type != null && type == "text/plain") {
            val body = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (body != null) {
                intent.setAction(Intent.ACTION_VIEW)
                loadUri(MailAction.NEW_COMPOSITION_BODY, escapeJsString(body))
                return
            }
        }

        if (type != null && type == "vnd.android.cursor.item/email") {
            val params = AppUtils.parseMailtoIntent(intent)
            newCompositionFromJson(params)
            return
        }

        // Handle extra text
        val clipData = intent.clipData
        if (clipData != null && clipData.itemCount > 0) {
            val text = clipData.getItemAt(0).text
            if (text != null) {
                loadUri(MailAction.NEW_COMPOSITION_BODY, escapeJsString(text))
                return
            }
        }

        // The action is reset only when there is no single or multiple EXTRA_STREAM, so send
        // intents that carry attachments keep their action for handleSendIntent.
        if (intent.getParcelableExtra<Parcelable?>(Intent.EXTRA_STREAM) == null && intent.getParcelableArrayListExtra<Parcelable?>(
                Intent.EXTRA_STREAM
            ) == null
        ) {
            intent.setAction(Intent.ACTION_VIEW)
        }

        if (composeData.isEmpty()) loadUri(MailAction.NEW_COMPOSITION_EMPTY)
        else loadUri(MailAction.NEW_COMPOSITION_JSON, composeData.toJson())
    }

    private fun escapeJsString(text: CharSequence): String {
        val sb = StringBuilder(text.length)
        for (c in text) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c == ' ') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        return sb.toString()
    }

    /**
     * Registers an assistant listener, copies the current assistant state, and posts a WebViewTask
     * on the UI thread.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Assistant.listeners.add(AssistantListener(this))
        assistantState = Assistant.state
        assistantSubState = Assistant.subState
        (getContext() as MainActivity).runOnUiThread(WebViewTask(this, 0))
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This clears every listener registered with Assistant, not only the one added by this
        // view.
        Assistant.listeners.clear()
    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {
        mGestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    fun newCompositionFromJson(params: ComposeData) {
        loadUri(MailAction.NEW_COMPOSITION_JSON, params.toJson())
    }

    /**
     * When no URL is given, the view's current URL is used instead. "about:blank" counts as no URL
     * because the error path itself loads that page, and then showConnectionError falls back to
     * currentRequest.
     */
    fun handleTimeout(failingUrl: String?, onError: Boolean) {
        if (loadState == LoadState.ERROR) {
            return
        }
        var errorUrl = failingUrl
        if (errorUrl == null) {
            errorUrl = this.url
            if ("about:blank" == errorUrl) {
                errorUrl = null
            }
        }
        Timber.w("onTimeout: %b, onError: %s", onError, errorUrl)
        FirebaseCrashlytics.getInstance().setCustomKey("connectionRetry onTimeout", onError)
        showConnectionError(errorUrl)
    }

    override fun reply(messageId: String?) {
        loadUri(MailAction.REPLY_MESSAGE, messageId)
    }

    override fun showSnackbar(msg: String) {
        Snackbar.make(this, msg, Snackbar.LENGTH_SHORT)
            .show()
    }

    fun showConnectionError(failingUrl: String?) {
        val current = currentRequest
        if (current == null) {
            val exception =
                RuntimeException("the user has just logged out, omit the error layer!")
            Timber.e(exception)
            return
        }
        val request: AuthRequest?
        val reason: String
        if (failingUrl != null && failingUrl != current.url) {
            request = AuthRequest(AuthMethod.GET, failingUrl, null)
            val group = if (failingUrl.contains("/next/?uid=")) {
                "/next/?uid"
            } else if (failingUrl.contains("/?b=")) {
                "/?b"
            } else if (failingUrl.contains("/touch/?uid=")) {
                "/touch/?uid"
            } else if (failingUrl.contains("/sso/login?code=")) {
                "/sso/code"
            } else if (failingUrl.contains("/sso/login?error_description=")) {
                "/sso/error"
            } else if (failingUrl.contains("/html/?uid=")) {
                "/html/?uid"
            } else {
                Uri.parse(failingUrl).encodedPath
            }
            FirebaseCrashlytics.getInstance().setCustomKey("connectionRetry group", group)
            reason = "failingUrl"
        } else {
            request = currentRequest
            reason = "default"
        }
        FirebaseCrashlytics.getInstance().setCustomKey("connectionRetry", reason)
        val exception = RuntimeException("connectionDialog initialization")
        Timber.e(exception)
        // The state is set before the page is blanked, so a timeout or error reported for
        // about:blank returns early in handleTimeout.
        loadState = LoadState.ERROR
        loadUrl("about:blank")
        val activity = getContext() as MainActivity
        activity.binding.errorView.setConnectionError(request)
        activity.transitionToError()
    }

    /**
     * Marks the load as failed and blanks the page, removes pending state-handler messages with
     * what 2, and shows the text on the login view.
     */
    fun showError(error: String) {
        loadState = LoadState.ERROR
        loadUrl("about:blank")
        val activity = getContext() as MainActivity
        activity.stateHandler.removeMessages(2)
        activity.binding.loginView.showErrorMessage(error)
    }

    /**
     * Only ACTION_SEND and ACTION_SEND_MULTIPLE go on to upload. The READ_EXTERNAL_STORAGE check
     * is made only for SEND_MULTIPLE on API 23–29; if it is denied, the permission is requested
     * with code 2 and the arguments are stored on the activity. The count passed to the upload
     * task is the list size or 1.
     */
    fun handleSendIntent(
        attachedSize: Int,
        userId: String?,
        messageId: String?
    ) {
        val activity = getContext() as MainActivity

        val intent = activity.intent
        Timber.d(intent.getAction() ?: "null")

        if (Intent.ACTION_SEND != intent.getAction()) {
            if (Intent.ACTION_SEND_MULTIPLE != intent.getAction()) {
                return
            }
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
                val hasPermission: Int = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        2
                    )
                    activity.pendingUploadUserId = userId
                    activity.pendingUploadMessageId = messageId
                    activity.pendingAttachedSize = attachedSize
                    return
                }
            }
        }

        if (Intent.ACTION_SEND_MULTIPLE == intent.getAction()) {
            val attachments: ArrayList<Parcelable?>? =
                intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
            if (attachments != null) {
                AttachmentUploadTask(
                    getContext() as MainActivity, userId, messageId,
                    attachments.size, attachedSize
                )
                    .execute(*attachments.toTypedArray())
            } else {
                // A missing attachment list is only logged, and the action is still reset to VIEW
                // below.
                Timber.e(UnsupportedOperationException("Can't upload attachment - intent is empty"))
            }
        } else {
            AttachmentUploadTask(
                getContext() as MainActivity,
                userId,
                messageId,
                1,
                attachedSize
            )
                .execute(intent.getParcelableExtra<Parcelable?>(Intent.EXTRA_STREAM))
        }
        // Resetting the action makes later calls return at the first check, so the same send
        // intent is not uploaded twice.
        intent.setAction(Intent.ACTION_VIEW)
    }

    companion object {
        @JvmStatic
        fun markWebViewReady(webView: MailWebView) {
            webView.setWebViewReady(true)
        }

        @JvmStatic
        fun configureCookies() {
            val cookieManager = CookieManager.getInstance()
            val domain: String =
                ConfigHolder.authConfig.configData().sConfigData?.cookieDomain!!
            cookieManager.setCookie(domain, "inpl_cookie=1")
            cookieManager.setCookie(domain, "inpl_mail_cac=1")
            if (ConfigHolder.authConfig.config() is EmptyConfig) {
                throw UnsupportedOperationException("first retrieve config")
            }
            cookieManager.setCookie(
                domain,
                "inpl_ch_vf=" + ConfigHolder.session.codeVerifier
            )
            cookieManager.setCookie(domain, "in-mobile-app=4")
            cookieManager.flush()
        }
    }
}
