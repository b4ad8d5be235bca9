/*
 * One WebViewClient serves two kinds of host, and the constructor's mode picks which. With mode 3
 * the owner is a WebViewActivity: its action bar shows the page title, and it closes when
 * navigation reaches a configured payment host. With mode 4 the owner is a MailWebView, and the
 * callbacks drive its load state, zoom baseline, retry counter and login flow. In that mode
 * shouldOverrideUrlLoading routes each URL to composition, external opening, error display,
 * re-login or download, and onPageFinished then settles the load state as READY or ERROR. Other
 * modes fall through to the WebViewClient defaults.
 */
package webclient

import android.app.Activity
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.attachment.AppPrefs

import app.config.EmptyConfig
import app.webapp.ComposeData

import app.login.data.SavedTokenLoginData

import app.main.Analytics
import app.main.AuthScreen
import app.main.MainActivity

import app.webapp.MailboxErrorData
import app.webapp.LoadState
import app.webapp.MailWebView

import auth.AuthRequest

import app.model.RodoSdk


import analytics.AnalyticsScreen

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.regex.Matcher

import timber.log.Timber

import env.Environment


import app.util.PATTERN_CLIENT_RID_IN_URL
import app.util.openUrl

import config.ConfigHolder

import app.analytics.AnalyticsTracker

import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.WebViewActivity
import pl.obsalix.poczta.exceptions.LoginResponseError

/**
 * The owner is cast to the type its mode expects on every callback, so pairing a mode with the
 * wrong owner type throws ClassCastException on the first event.
 */
class MultiWebViewClient(val mode: Int, val owner: Any) : WebViewClient() {

    /**
     * Settles the load outcome. In mode 4, about:blank is ignored because the error paths load it
     * to clear the view, and the auth check is skipped when the owner is already in ERROR.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        when (mode) {
            3 -> {
                super.onPageFinished(view, url)
                (owner as WebViewActivity).supportActionBar?.title = view!!.title
            }
            4 -> {
                Timber.d("onPageFinished %s", url)
                if ("about:blank" != url) {
                    owner as MailWebView
                    if (owner.loadState != LoadState.ERROR) {
                        // A null result means the finished URL carries no auth error, so the owner
                        // becomes READY.
                        val error: MailboxErrorData? = AuthRequest.parseAuthError(url!!)
                        if (error == null) {
                            owner.loadState = LoadState.READY
                        } else {
                            val code: Int = error.code
                            // Only code 401 maps to a message on the login view; any other code,
                            // such as 500, falls to showError with the timeout text formatted with
                            // that code.
                            val errorMessageId = when (code) {
                                401 -> R.string.session_expired
                                else -> -1
                            }
                            if (errorMessageId != -1) {
                                // ERROR is set before loading about:blank, so
                                // shouldOverrideUrlLoading swallows later allowed navigations
                                // while the blank page replaces the content.
                                owner.loadState = LoadState.ERROR
                                owner.loadUrl("about:blank")
                                val context = owner.context as MainActivity
                                context.stateHandler.removeMessages(2)
                                context.binding.loginView.showFieldErrors(errorMessageId, -1, -1, -1, false, false, false)
                            } else {
                                owner.showError(owner.resources.getString(R.string.timeout_error_dev, code))
                            }
                        }
                    }
                    // Runs for every finished page other than about:blank, whatever the outcome,
                    // so the WebView's cookies are written to persistent storage.
                    CookieManager.getInstance().flush()
                }
            }
            else -> super.onPageFinished(view, url)
        }
    }

    @Deprecated("")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        when (mode) {
            4 -> {
                Timber.e("onReceivedError %d, %s, %s", errorCode, failingUrl, description)
                owner as MailWebView
                owner.showConnectionError(failingUrl)
            }
            else -> super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        when (mode) {
            else -> super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * The first scale change after scrollEnabled is set records the display density as the
     * zoomLevel baseline and clears scrollEnabled. Later changes set loadFailed only when the new
     * scale exceeds that baseline: with density 2.0, a newScale of 2.5 sets it true and 1.8 sets
     * it false.
     */
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        when (mode) {
            4 -> {
                owner as MailWebView
                if (owner.scrollEnabled) {
                    owner.zoomLevel = owner.resources.displayMetrics.density
                    owner.scrollEnabled = false
                    owner.loadFailed = false
                } else {
                    owner.loadFailed = newScale > owner.zoomLevel
                }
                super.onScaleChanged(view, oldScale, newScale)
            }
            else -> super.onScaleChanged(view, oldScale, newScale)
        }
    }

    @Deprecated("")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        when (mode) {
            3 -> {
                val parsedUrl: Uri = Uri.parse(url)
                // In mode 3 both exits still return super's value. A path containing the logout
                // path returns RESULT_OK with the logout extra, while the root path closes without
                // setting a result.
                if (parsedUrl.host == (owner as WebViewActivity).resources.getString(R.string.payment_accepted_url_action)) {
                    if (parsedUrl.path!!.contains(owner.getString(R.string.payment_accepted_action_logout_path))) {
                        val output = Intent()
                        output.putExtra("logout", "LOGOUT")
                        owner.setResult(Activity.RESULT_OK, output)
                        owner.finishAndRemoveTask()
                    } else if (parsedUrl.path == "/") {
                        owner.finishAndRemoveTask()
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
            4 -> {
                Timber.d("shouldOverrideUrlLoading %s", url)
                var targetUrl: String = url!!
                val mailtoData: ComposeData =
                    if (MailTo.isMailTo(url)) {
                        val mailTo: MailTo = MailTo.parse(url)
                        ComposeData(
                            mailTo.to, mailTo.cc, mailTo.headers["bcc"], mailTo.subject, mailTo.body
                        )
                    } else {
                        ComposeData()
                    }
                owner as MailWebView
                // Only a mailto URL with non-empty parsed data opens a composition; it returns
                // true before any host checks run.
                if (!mailtoData.isEmpty()) {
                    owner.newCompositionFromJson(mailtoData)
                    return true
                }

                val host: String? = Uri.parse(url).host
                val accountHost: String? = ConfigHolder.authConfig.configData().sConfigData?.accountHost

                if ("link.mailportal.example" == host) {
                    // the redirect host carries the target link after "l="
                    val hostUrlWithoutPrefix: String = url.substring(url.indexOf("l=") + 2)
                    // The embedded link is decoded only when it names the mail host; otherwise
                    // targetUrl stays the redirect URL itself. A decoding failure is logged and
                    // leaves the URL unchanged.
                    if (hostUrlWithoutPrefix.contains("mail.mailportal.example")) {
                        try {
                            targetUrl = URLDecoder.decode(hostUrlWithoutPrefix, StandardCharsets.UTF_8.displayName())
                        } catch (e: UnsupportedEncodingException) {
                            Timber.e(e)
                        }
                    }
                } else if (accountHost != null && accountHost == host) {
                    (owner.context as MainActivity).setAppState(AuthScreen.READY)
                }

                val hosts = ConfigHolder.authConfig.configData().sConfigData?.allowedHostValues!!
                val path = Uri.parse(targetUrl).path
                // An /auth-error path is allowed on any host. Other URLs need an exact host match
                // in allowedHostValues or a config host, and the allow list must be present or the
                // !! throws.
                val isAllowed = if (path != null && path.startsWith("/auth-error")) true
                                else {
                                    val newHost = Uri.parse(targetUrl).host
                                    hosts.find { it == newHost } != null || AuthRequest.isConfigHost(targetUrl)
                                }
                // A disallowed URL never loads in this WebView: it goes to openUrl and the method
                // returns true.
                if (!isAllowed) {
                    // The marker parameter is replaced by event_id=<current millis>, and the same
                    // id goes to analytics with the first group of PATTERN_CLIENT_RID_IN_URL, or
                    // "unknown" when the pattern does not match.
                    if (targetUrl.contains("pl_obsalix_poczta_url_type=newsfeed")) {
                        val eventId: String = System.currentTimeMillis().toString()
                        val matcher: Matcher = PATTERN_CLIENT_RID_IN_URL.matcher(targetUrl)
                        var rid: String? = null
                        if (matcher.find()) {
                            rid = matcher.group(1)
                        }
                        targetUrl = targetUrl.replace("pl_obsalix_poczta_url_type=newsfeed", "event_id=$eventId")
                        AnalyticsTracker.sendEvent(
                            RodoSdk(AnalyticsScreen.MAILBOX,
                                arrayOf("newsfeed", "klik", eventId, rid ?: "unknown"))
                        )
                    }
                    openUrl(owner.context, targetUrl)
                    return true
                }
                // While the owner is in ERROR, every allowed navigation is consumed until the
                // state is changed by other code.
                if (owner.loadState == LoadState.ERROR) {
                    return true
                }
                val authError: MailboxErrorData? = AuthRequest.parseAuthError(targetUrl)
                // Config must be fetched before mail navigation is handled; an EmptyConfig aborts
                // with an exception.
                if (ConfigHolder.authConfig.config() is EmptyConfig) {
                    throw UnsupportedOperationException("first retrieve config")
                }
                val loginUrl = ConfigHolder.authConfig.configData().sConfigData?.loginFormUrl!!
                // Parameter b counts only on the login form: loginFormUrl plus "?b=12" yields
                // param "12", while the same parameter on any other URL yields null.
                val startsWith = targetUrl.startsWith(loginUrl)
                val queryParameter: String? = Uri.parse(targetUrl).getQueryParameter("b")
                val param: String? = if (startsWith) {
                    queryParameter
                } else {
                    null
                }
                var error = -1
                if (param != null) {
                    val eventId = "blad_wyswietlenie_$param"
                    Analytics.sendEvent(
                        eventId,
                        AnalyticsTracker,
                        RodoSdk(AnalyticsScreen.MAILBOX,
                            arrayOf("wyswietlenie", param)),
                    )
                    // Codes missing from errorMessages fall back to the generic login error, so
                    // any non-null param leaves error different from -1.
                    AuthRequest.errorMessages[param]?.let {
                        error = it
                    } ?: let {
                        error = R.string.login_error
                    }
                }
                val errs = listOf<String?>(
                    "-1",
                    "-3",
                    "11",
                    "12"
                )
                // Only these four codes raise retryCount and record it in AppPrefs; a null param
                // never matches because the list holds only non-null strings.
                if (errs.contains(param)) {
                    owner.retryCount++
                    AppPrefs.registerFailedLogin(owner.retryCount)
                }
                // An auth error in the URL takes precedence over a login-form code, and a URL with
                // neither reaches the plain-load branch.
                if (authError != null) {
                    val isExpired = authError.code == 401
                    val savedLogin = AppPrefs.getCredentials() as? SavedTokenLoginData
                    if (isExpired && savedLogin?.tokenDataCorp != null) {
                        Environment.instance.clientId
                        // an expired corporate session is not refreshed here: it shows the error below
                    }
                    owner.showError(owner.resources.getString(R.string.timeout_error))
                } else if (error != -1) {
                    val savedLogin = ConfigHolder.session.getLoginData()
                    val hasSavedLogin: Boolean = ConfigHolder.session.getLoginData() != null
                    // The non-fatal LoginResponseError is recorded only when a saved login exists,
                    // tagged with the code and with the inverse of reloadPending.
                    if (param != null && hasSavedLogin) {
                        val exception = LoginResponseError()
                        FirebaseCrashlytics.getInstance().setCustomKey("login_error code", param)
                        FirebaseCrashlytics.getInstance().setCustomKey("login_error refresh url loaded", !owner.reloadPending)
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        Timber.e(exception)
                    }
                    // The saved login is retried at most once per reloadPending flag, because the
                    // flag is cleared first. A later failure clears the session and shows the
                    // error, and a captcha error turns on both captcha flags of the login view.
                    if (savedLogin != null && owner.reloadPending) {
                        owner.reloadPending = false
                        owner.login(savedLogin)
                    } else {
                        ConfigHolder.session.clearSession()
                        val isCaptchaLogin = error == R.string.login_error_captcha
                        owner.loadState = LoadState.ERROR
                        owner.loadUrl("about:blank")
                        val context = owner.context as MainActivity
                        context.stateHandler.removeMessages(2)
                        context.binding.loginView.showFieldErrors(error, -1, -1, -1, isCaptchaLogin, isCaptchaLogin, false)
                    }
                } else {
                    // Without an error, URLs that are not config hosts return false so the WebView
                    // loads them; config-host URLs go to downloadFile and are consumed.
                    if (!AuthRequest.isConfigHost(targetUrl)) {
                        return false
                    }
                    owner.downloadFile(targetUrl)
                }
                return true
            }
            else -> return super.shouldOverrideUrlLoading(view, url)
        }
    }
}
