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

import crash.CrashReporter

import app.attachment.AppPrefs

import app.config.SpeechStore

import app.login.data.SavedTokenLoginData

import app.main.Analytics
import app.main.AuthScreen
import app.main.MainActivity

import webapp.AuthError
import app.webapp.LoadState
import app.webapp.MailWebView

import auth.AuthRequest

import analytics.RodoSdk

import com.google.android.gms.ads.internal.client.zzay
import com.google.android.gms.ads.internal.util.client.zzf
import com.google.android.gms.ads.internal.util.client.zzm
import com.google.android.gms.ads.internal.zzt
import com.google.android.gms.internal.ads.k2_2
import com.google.android.gms.internal.ads.zzaxe
import com.google.android.gms.internal.ads.zzfiq
import com.google.android.gms.internal.ads.zzfpw
import com.google.android.gms.internal.ads.zzfqw
import com.google.android.gms.internal.consent_sdk.zzbu
import com.google.android.gms.internal.consent_sdk.zzg

import screens.AnalyticsScreen

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.regex.Matcher

import logging.Logger

import environment.Environment

import consent.ConsentFormLoadFailureListener

import links.CryptoKeys

import config.ConfigHolder

import app.analytics.AnalyticsTracker

import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.WebViewActivity
import pl.obsalix.poczta.exceptions.LoginResponseError

class MultiWebViewClient(val mode: Int, val owner: Any) : WebViewClient() {

    override fun onLoadResource(view: WebView?, url: String?) {
        when (mode) {
            2 -> {
                if (url != null && url.startsWith("consent://")) {
                    (owner as zzbu).n.handleUrl(url)
                    return
                }
            }
            else -> super.onLoadResource(view, url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        when (mode) {
            2 -> {
                val zzbu = owner as zzbu
                if (!zzbu.o) {
                    Log.d("UserMessagingPlatform", "Wall html loaded.")
                    zzbu.o = true
                }
            }
            3 -> {
                super.onPageFinished(view, url)
                (owner as WebViewActivity).t().K(view!!.title)
            }
            4 -> {
                Logger.debug("onPageFinished %s", url)
                if ("about:blank" != url) {
                    owner as MailWebView
                    if (owner.loadState != LoadState.ERROR) {
                        val error: AuthError? = AuthRequest.parseAuthError(url)
                        if (error == null) {
                            owner.loadState = LoadState.READY
                        } else {
                            val code: Int = error.code
                            val errorMessageId = when (code) {
                                401 -> R.string.session_expired
                                else -> -1
                            }
                            if (errorMessageId != -1) {
                                owner.loadState = LoadState.ERROR
                                owner.loadUrl("about:blank")
                                val context = owner.context as MainActivity
                                context.stateHandler.removeMessages(2)
                                context.binding.errorView.showError(errorMessageId, -1, -1, -1, false, false, false)
                            } else {
                                owner.showError(owner.resources.getString(R.string.timeout_error_dev, code))
                            }
                        }
                    }
                    CookieManager.getInstance().flush()
                }
            }
            else -> super.onPageFinished(view, url)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        when (mode) {
            0 -> {
                val zzt: zzt = owner as zzt
                val adListener = zzt.s
                if (adListener != null) {
                    try {
                        adListener.zzf(zzfiq.zzd(1, null, null))
                    } catch (e: RemoteException) {
                        zzm.zzl("#007 Could not call remote method.", e)
                    }
                }
                val failedListener = zzt.s
                if (failedListener != null) {
                    try {
                        failedListener.zze(0)
                    } catch (e: RemoteException) {
                        zzm.zzl("#007 Could not call remote method.", e)
                    }
                }
            }
            else -> super.onReceivedError(view, request, error)
        }
    }

    @Deprecated("")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        when (mode) {
            2 -> {
                val controller = (owner as zzbu).n
                val message: String = "WebResourceError(" + errorCode + ", " + failingUrl + "): " + description
                val formError = zzg(2, message)
                val listener = controller.loader.loadFailureListener.getAndSet(null) as ConsentFormLoadFailureListener?
                if (listener != null) {
                    listener.onConsentFormLoadFailure(formError.zza())
                }
            }
            4 -> {
                Logger.error("onReceivedError %d, %s, %s", errorCode, failingUrl, description)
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

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        return when (mode) {
            1 -> {
                Log.w("NativeBridge", "WebView renderer gone: " + detail!!.toString() + "for WebView: $view")
                val zzfpw = owner as zzfpw
                if (zzfpw.zza() === view) {
                    Log.w("NativeBridge", "Deallocating the Native bridge as it is unusable. No further events will be generated for this session.")
                    zzfpw.b = zzfqw(null)
                }
                view!!.destroy()
                true
            }
            else -> super.onRenderProcessGone(view, detail)
        }
    }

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

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        when (mode) {
            2 -> {
                val url: String = request!!.url.toString()
                if (url != null && url.startsWith("consent://")) {
                    (owner as zzbu).n.handleUrl(url)
                    return true
                }
                return false
            }
            else -> return super.shouldOverrideUrlLoading(view, request)
        }
    }

    @Deprecated("")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        when (mode) {
            0 -> {
                val zzt = owner as zzt
                return if (url!!.startsWith(zzt.zzq())) {
                    false
                } else {
                    if (url.startsWith("gmsg://noAdLoaded")) {
                        if (zzt.s != null) {
                            try {
                                zzt.s!!.zzf(zzfiq.zzd(3, null, null))
                            } catch (e: RemoteException) {
                                zzm.zzl("#007 Could not call remote method.", e)
                            }
                        }
                        if (zzt.s != null) {
                            try {
                                zzt.s!!.zze(3)
                            } catch (e: RemoteException) {
                                zzm.zzl("#007 Could not call remote method.", e)
                            }
                        }
                        zzt.e(0)
                    } else if (url.startsWith("gmsg://scriptLoadFailed")) {
                        if (zzt.s != null) {
                            try {
                                zzt.s!!.zzf(zzfiq.zzd(1, null, null))
                            } catch (e2: RemoteException) {
                                zzm.zzl("#007 Could not call remote method.", e2)
                            }
                        }
                        if (zzt.s != null) {
                            try {
                                zzt.s!!.zze(0)
                            } catch (e3: RemoteException) {
                                zzm.zzl("#007 Could not call remote method.", e3)
                            }
                        }
                        zzt.e(0)
                    } else if (url.startsWith("gmsg://adResized")) {
                        if (zzt.s != null) {
                            try {
                                zzt.s!!.zzi()
                            } catch (e4: RemoteException) {
                                zzm.zzl("#007 Could not call remote method.", e4)
                            }
                        }
                        var parseInt = 0
                        val queryParameter: String? = Uri.parse(url).getQueryParameter("height")
                        if (!TextUtils.isEmpty(queryParameter)) {
                            try {
                                zzay.zzb()
                                parseInt = zzf.zzy(
                                    zzt.p,
                                    queryParameter!!.toInt()
                                )
                            } catch (unused: NumberFormatException) {
                            }
                        }
                        zzt.e(parseInt)
                    } else if (!url.startsWith("gmsg://")) {
                        if (zzt.s != null) {
                            try {
                                zzt.s!!.zzc()
                                zzt.s!!.zzh()
                            } catch (e5: RemoteException) {
                                zzm.zzl("#007 Could not call remote method.", e5)
                            }
                        }
                        var targetUrl: String = url
                        if (zzt.t != null) {
                            var uri: Uri = Uri.parse(url)
                            try {
                                uri = zzt.t!!.zza(uri, zzt.p, null as View?, null as Activity?)
                            } catch (e6: zzaxe) {
                                zzm.zzk("Unable to process ad data", e6)
                            }
                            targetUrl = uri.toString()
                        }
                        val intent =
                            Intent("android.intent.action.VIEW")
                        intent.data = Uri.parse(targetUrl)
                        zzt.p.startActivity(intent)
                    }
                    true
                }
            }
            2 -> {
                if (url != null && url.startsWith("consent://")) {
                    (owner as zzbu).n.handleUrl(url)
                    return true
                }
                return false
            }
            3 -> {
                val parsedUrl: Uri = Uri.parse(url)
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
                Logger.debug("shouldOverrideUrlLoading %s", url)
                var targetUrl: String = url!!
                val mailtoData: k2_2 =
                    if (MailTo.isMailTo(url)) {
                        val mailTo: MailTo = MailTo.parse(url)
                        k2_2(
                            mailTo.to, mailTo.cc, mailTo.headers["bcc"], mailTo.subject, mailTo.body
                        )
                    } else {
                        k2_2(31, null, null)
                    }
                owner as MailWebView
                if (!mailtoData.j()) {
                    owner.newCompositionFromJson(mailtoData)
                    return true
                }

                val host: String? = Uri.parse(url).host
                val accountHost: String? = ConfigHolder.abstractConfig.configResponse().data?.getAccountHost()

                if ("link.mailportal.example" == host) {
                    // the redirect host carries the target link after "l="
                    val hostUrlWithoutPrefix: String = url.substring(url.indexOf("l=") + 2)
                    if (hostUrlWithoutPrefix.contains("mail.mailportal.example")) {
                        try {
                            targetUrl = URLDecoder.decode(hostUrlWithoutPrefix, StandardCharsets.UTF_8.displayName())
                        } catch (e7: UnsupportedEncodingException) {
                            Logger.logException(e7)
                        }
                    }
                } else if (accountHost != null && accountHost == host) {
                    (owner.context as MainActivity).setAppState(AuthScreen.READY)
                }

                val hosts = ConfigHolder.abstractConfig.configResponse().data?.getAllowedHostValues()!!
                val path = Uri.parse(targetUrl).path
                val isAllowed = if (path != null && path.startsWith("/auth-error")) true
                                else {
                                    val newHost = Uri.parse(targetUrl).host
                                    hosts.find { it == newHost } != null || AuthRequest.isConfigHost(targetUrl)
                                }
                if (!isAllowed) {
                    if (targetUrl.contains("pl_obsalix_poczta_url_type=newsfeed")) {
                        val eventId: String = System.currentTimeMillis().toString()
                        val matcher: Matcher = CryptoKeys.PATTERN_CLIENT_RID_IN_URL.matcher(targetUrl)
                        var rid: String? = null
                        if (matcher.find()) {
                            rid = matcher.group(1)
                        }
                        targetUrl = targetUrl.replace("pl_obsalix_poczta_url_type=newsfeed", "event_id=$eventId")
                        AnalyticsTracker.sendEvent(
                            RodoSdk(AnalyticsScreen.MAILBOX,
                                "newsfeed", "klik", eventId, rid ?: "unknown")
                        )
                    }
                    CryptoKeys.openUrl(owner.context, targetUrl)
                    return true
                }
                if (owner.loadState == LoadState.ERROR) {
                    return true
                }
                val authError: AuthError? = AuthRequest.parseAuthError(targetUrl)
                if (ConfigHolder.service.getConfigRepository().getState() is SpeechStore) {
                    throw UnsupportedOperationException("first retrieve config")
                }
                val loginUrl = ConfigHolder.abstractConfig.configResponse().data?.getLoginFormUrl()!!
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
                    Analytics.trackEvent(
                        eventId,
                        AnalyticsTracker,
                        RodoSdk(AnalyticsScreen.MAILBOX,
                            "wyswietlenie", param),
                    )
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
                if (errs.contains(param)) {
                    owner.retryCount++
                    AppPrefs.registerFailedLogin(owner.retryCount)
                }
                if (authError != null) {
                    val isExpired = authError.code == 401
                    val savedLogin = AppPrefs.getCredentials() as SavedTokenLoginData
                    if (isExpired && savedLogin.tokenDataCorp != null) {
                        Environment.instance.clientId
                        // an expired session with saved token data ends in a NullPointerException
                        throw NullPointerException()
                    }
                    owner.showError(owner.resources.getString(R.string.timeout_error))
                } else if (error != -1) {
                    val savedLogin = ConfigHolder.service.getSavedLogin()
                    val hasSavedLogin: Boolean = ConfigHolder.service.getSavedLogin() != null
                    if (param != null && hasSavedLogin) {
                        val exception = LoginResponseError()
                        CrashReporter.putString(param, "login_error code")
                        CrashReporter.putBoolean(!owner.reloadPending, "login_error refresh url loaded")
                        CrashReporter.recordException(exception)
                        Logger.logException(exception)
                    }
                    if (savedLogin != null && owner.reloadPending) {
                        owner.reloadPending = false
                        owner.login(savedLogin)
                    } else {
                        ConfigHolder.service.clearSession()
                        val isCaptchaLogin = error == R.string.login_error_captcha
                        owner.loadState = LoadState.ERROR
                        owner.loadUrl("about:blank")
                        val context = owner.context as MainActivity
                        context.stateHandler.removeMessages(2)
                        context.binding.errorView.showError(error, -1, -1, -1, isCaptchaLogin, isCaptchaLogin, false)
                    }
                } else {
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
