/*
 * Robolectric tests of the login flow in MainActivity. Each test fills the form, checks the
 * request the web view would send, then sends it to AppRun.server and feeds the redirect and
 * cookies back. playRequest and renderMailbox play the parts of the web view and the mailbox page.
 * The form's messages, AppState changes, failed-login counter, captcha, saved refresh token,
 * auto-login and logout are asserted along the way.
 */
package app.login

import testing.AppTest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.CookieManager
import app.attachment.AppPrefs
import app.main.AuthScreen
import app.main.MainActivity
import app.webapp.LoadState
import app.webapp.Mailbox
import app.webapp.WebAppInterface
import auth.AuthMethod
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import config.AppConfig
import config.ConfigHolder
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import json.GsonHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.IntLauncherActivity
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import pl.obsalix.poczta.view.ValidableEditText
import testing.AppRun

/** The login form through the app's own classes, against the stand-in server's /auth, captcha and refresh URL. */
class LoginTest : AppTest() {

    companion object {
        const val LOGIN = "jan.kowalski@poczta.test"
        const val PASSWORD = "Tajne.Haslo1"
    }

    /**
     * Stops waiting at LOGIN or ERROR, so a failed start ends the wait instead of timing out.
     */
    private fun loginForm(): MainActivity = AppRun.launch().also { AppRun.runUntil(it, AuthScreen.LOGIN, AuthScreen.ERROR) }

    private fun form(activity: MainActivity) = activity.binding.loginView.binding

    /**
     * Fills both fields and clicks submit; captcha text is typed only when given.
     */
    private fun submit(activity: MainActivity, login: String, password: String, captcha: String? = null) {
        form(activity).emailField.text = login
        form(activity).passwordField.text = password
        captcha?.let { form(activity).captchaView.binding.captchaText.text = it }
        form(activity).submitButton.performClick()
    }

    /** The form's summary message: the e-mail field's caption or the separate error label. */
    private fun message(activity: MainActivity): String = with(form(activity)) {
        // Reads the error label when it is visible, else the e-mail field's caption.
        if (emailError.visibility == View.VISIBLE) emailError.text.toString() else emailField.binding.captionText.text.toString()
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Plays the web view: sends its request with its cookies, keeps the answer's cookies, hands the redirect to its client. */
    private fun playRequest(activity: MainActivity): String {
        val webView = activity.requireWebView()
        val request = webView.currentRequest!!
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        // Sends cookies only when some exist, because one test removes them all before sending.
        CookieManager.getInstance().getCookie(request.url)?.let { connection.setRequestProperty("Cookie", it) }
        // Only POST requests carry a body; the refresh request is a GET.
        if (request.method == AuthMethod.POST) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // The body is form-encoded, so for example "@" in the login travels as %40.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(request.postData!!) }
        }
        // Every step here answers with a redirect; any other status fails the test at this point.
        assertEquals(302, connection.responseCode)
        connection.headerFields.filterKeys { "Set-Cookie".equals(it, true) }.values.flatten()
            .forEach { CookieManager.getInstance().setCookie(request.url, it) }
        // The Location decides what the app does next: /mailbox, the login form with a b code, or
        // auth-error.
        val location = connection.getHeaderField("Location")
        Mailbox.redirect(activity, location)
        AppRun.idle()
        return location
    }

    /** The mailbox page's script: it sends the session's tokens and reports it rendered. */
    private fun renderMailbox(activity: MainActivity) {
        // The tokens are the acn and arn cookie values the server set during login.
        Mailbox.bridge(activity).initData("""{"acnToken":"${cookie("acn")}","arnToken":"${cookie("arn")}"}""")
        Mailbox.bridge(activity).renderReady(0)
        AppRun.runUntil(activity, AuthScreen.READY)
    }

    /**
     * Splits the "a=1; b=2" cookie header for the base URL and returns the value of the named
     * cookie; first throws if it is absent.
     */
    private fun cookie(name: String) = CookieManager.getInstance().getCookie(AppRun.server.baseUrl())
        .split(";").map { it.trim() }.first { it.startsWith("$name=") }.substringAfter("=")

    @Test
    fun logInWithAddressAndPassword() {
        val activity = loginForm()
        submit(activity, LOGIN, PASSWORD)
        // The state is LOADING right after submit, before any server answer.
        assertEquals(AuthScreen.LOADING, activity.appState)
        val request = activity.requireWebView().currentRequest!!
        assertEquals(AuthMethod.POST, request.method)
        assertEquals(AppRun.server.baseUrl() + "auth", request.url)
        // The login's "@" is URL-encoded in the body.
        assertTrue(String(request.postData!!).contains("login=jan.kowalski%40poczta.test"))
        assertTrue(playRequest(activity).endsWith("/mailbox"))
        assertEquals(AuthScreen.LOADING, activity.appState) // until the mailbox page reports it rendered
        renderMailbox(activity)
        assertEquals(AuthScreen.READY, activity.appState)
        assertEquals(listOf(LOGIN), AppPrefs.getSeenMessageIds().toList()) // the login handling ran
    }

    @Test
    fun aTextSharedAtStartReachesTheMailboxAfterALogin() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bilety 2 szt")
            .setClass(RuntimeEnvironment.getApplication(), IntLauncherActivity::class.java)
        val activity = AppRun.launch(share).also { AppRun.runUntil(it, AuthScreen.LOGIN) }
        submit(activity, LOGIN, PASSWORD)
        playRequest(activity)
        renderMailbox(activity)
        // The shared text reaches the page only after login and render.
        assertEquals("javascript:newCompositionBody('Bilety 2 szt')", shadowOf(activity.requireWebView()).lastLoadedUrl)
        assertEquals(Intent.ACTION_VIEW, activity.intent.action) // handled: the page's next attachment pick is the picker's
    }

    @Test
    fun fieldChecks() {
        val activity = loginForm()
        val email = form(activity).emailField.binding.btnNeutral
        // An empty e-mail sets both the field's own error text and the summary message.
        submit(activity, "", PASSWORD)
        assertEquals(text(R.string.login_email_empty), email.text.toString())
        assertEquals(text(R.string.login_error), message(activity))
        // Two "@" signs fail the format check.
        submit(activity, "jan.kowalski@poczta.test@x", PASSWORD)
        assertEquals(text(R.string.login_email_invalid), email.text.toString())
        // A domain outside the supported list gets the domain message.
        submit(activity, "jan@gmail.test", PASSWORD)
        assertEquals(text(R.string.login_email_domain_error), message(activity))
        // A password of only spaces counts as empty.
        submit(activity, LOGIN, "  ")
        assertEquals(text(R.string.login_password_empty), form(activity).passwordField.binding.btnNeutral.text.toString())
        assertEquals(AuthScreen.LOGIN, activity.appState)
        // None of the rejected submits created a request.
        assertNull(activity.requireWebView().currentRequest)
        assertNull(ValidableEditText(activity, null).binding.dropdownField.hint) // a field made in code, without attributes, has no hint
    }

    @Test
    fun oneSupportedDomain() {
        // a config with one domain, kept from an earlier start
        val json = GsonHelper.fromJson(File("stubs/server/data/config.json").readText(), JsonObject::class.java)
        val config = json.getAsJsonObject("config").apply { add("supportedDomains", JsonArray().apply { add("poczta.test") }) }
        ConfigHolder.authConfig.pref.saveConfig(GsonHelper.gson.fromJson(config, SConfigData::class.java), AppConfig.instance.configKey(), "2.11.6")
        val activity = loginForm()
        // With one domain, the e-mail field shows the fixed "@domain" suffix as its title.
        assertEquals("@poczta.test", form(activity).emailField.binding.titleText.text.toString())
        submit(activity, "jan@poczta.test", PASSWORD)
        // With one domain, typing "@" counts as an invalid character in the login part.
        assertEquals(text(R.string.login_login_chars), form(activity).emailField.binding.btnNeutral.text.toString())
        submit(activity, "jan.kowalski", PASSWORD)
        // A bare login gets the single domain appended before it is sent.
        assertTrue(String(activity.requireWebView().currentRequest!!.postData!!).contains("login=jan.kowalski%40poczta.test"))
    }

    @Test
    fun domainHelperAndPasswordToggle() {
        val activity = loginForm()
        val field = form(activity).emailField.binding.dropdownField
        field.setText("jan.kowalski")
        // Losing focus completes a bare login with the default domain.
        field.onFocusChangeListener.onFocusChange(field, false)
        assertEquals("jan.kowalski@poczta.test", field.text.toString())
        val password = form(activity).passwordField
        // On the password field, errorText works as the visibility toggle; each click flips the
        // transformation.
        password.binding.errorText.performClick()
        assertFalse(password.binding.inputField.transformationMethod is PasswordTransformationMethod)
        password.binding.errorText.performClick()
        assertTrue(password.binding.inputField.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun captchaAfterRepeatedFailures() {
        val activity = loginForm()
        // Three failures with a wrong password still leave the captcha hidden.
        repeat(3) {
            submit(activity, "anna.nowak@skrzynka.test", "wrong")
            playRequest(activity)
        }
        assertEquals(View.GONE, form(activity).captchaView.visibility)
        // The fourth attempt, even with the right password, is answered with b=10, which shows the
        // captcha.
        submit(activity, "anna.nowak@skrzynka.test", "Kwiecien#2026")
        assertTrue(playRequest(activity).endsWith("?b=10"))
        val captcha = form(activity).captchaView
        assertEquals(View.VISIBLE, captcha.visibility)
        // The captcha image loads asynchronously, so the test waits for a bitmap.
        AppRun.until { captcha.binding.captchaImage.drawable is BitmapDrawable }
        val first = captcha.response!!.uid!!
        // Reloading fetches a new captcha with a new uid.
        captcha.binding.captchaReload.performClick()
        AppRun.until { captcha.response!!.uid != first }
        val uid = captcha.response!!.uid!!
        // Types the server's answer for that uid; the form then sends the uid as captcha_id.
        submit(activity, "anna.nowak@skrzynka.test", "Kwiecien#2026", AppRun.server.captchaText(uid))
        assertTrue(String(activity.requireWebView().currentRequest!!.postData!!).contains("captcha_id=$uid"))
        assertTrue(playRequest(activity).endsWith("/mailbox"))
    }

    @Test
    fun links() {
        val activity = loginForm()
        val config = ConfigHolder.authConfig.configData().sConfigData!!
        // Each click must start a VIEW intent; opened() takes it off the queue and returns its
        // URL.
        fun opened() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString }
        // The control names do not match their jobs: cancel opens account creation, closeImage the
        // privacy page, titleText the help page, and passwordError the forgot-password screen.
        form(activity).cancelButton.performClick()
        assertEquals(config.createAccountUrl, opened())
        form(activity).closeImage.performClick()
        assertEquals(text(R.string.login_privacy_url), opened())
        form(activity).titleText.performClick()
        assertEquals(config.settingsHelpUrl, opened())
        form(activity).passwordError.performClick()
        assertEquals(AuthScreen.FORGET_PASSWORD, activity.appState)
        activity.binding.forgetPasswordView.binding.primaryButton.performClick()
        assertEquals("https://poczta.invalid/password", opened())
    }

    @Test
    fun outcomeOfTheLoginRequest() {
        val activity = loginForm()
        submit(activity, LOGIN, "wrong")
        // b=11 is the bad-credentials answer, counted as one failure.
        assertTrue(playRequest(activity).endsWith("/login?b=11"))
        assertEquals(AuthScreen.LOGIN, activity.appState)
        assertEquals(text(R.string.login_error_credentials), message(activity))
        assertEquals(1, AppPrefs.getFailedLoginCount())
        val webView = activity.requireWebView()
        // Sets READY before the finished-page callback, so the auth-error URL is handled as a
        // loaded page.
        webView.loadState = LoadState.READY
        // A 401 with invalid_grant maps to the session-expired message.
        webView.webViewClient.onPageFinished(webView, AppRun.server.baseUrl() + "auth-error?code=401&error=invalid_grant")
        assertEquals(text(R.string.session_expired), message(activity))
        // the verifier cookie is lost before the form reaches the server: it refuses the PKCE pair
        submit(activity, LOGIN, PASSWORD)
        CookieManager.getInstance().removeAllCookies(null)
        // Code 400 maps to the timeout message.
        assertTrue(playRequest(activity).contains("/auth-error?code=400"))
        assertEquals(text(R.string.timeout_error), message(activity))
        submit(activity, LOGIN, PASSWORD)
        @Suppress("DEPRECATION")
        webView.webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", webView.currentRequest!!.url)
        assertEquals(AuthScreen.ERROR, activity.appState)
        assertEquals(LoadState.ERROR, webView.loadState)
    }

    @Test
    fun errorCodesMapToMessages() {
        val activity = loginForm()
        val webView = activity.requireWebView()
        val loginForm = ConfigHolder.authConfig.configData().sConfigData!!.loginFormUrl
        fun shown(code: String): String {
            // Resets to LOADING before each call, so every override is handled as the answer to a
            // login attempt.
            webView.loadState = LoadState.LOADING
            // The codes arrive as the b parameter of the login form URL.
            webView.webViewClient.shouldOverrideUrlLoading(webView, "$loginForm?b=$code")
            return message(activity)
        }
        assertEquals(text(R.string.login_account_blocked), shown("94"))
        assertEquals(text(R.string.login_error_password_expired), shown("97"))
        // An unknown code gives the generic message and is not counted as a failure.
        assertEquals(text(R.string.login_error), shown("1234"))
        assertEquals(0, AppPrefs.getFailedLoginCount())
        shown("-3")
        shown("12")
        // Codes -3 and 12 each count one failure, while 94, 97 and 1234 counted none, giving 2.
        assertEquals(2, AppPrefs.getFailedLoginCount())
        // Code 10 gives the captcha message and shows the captcha.
        assertEquals(text(R.string.login_error_captcha), shown("10"))
        assertEquals(View.VISIBLE, form(activity).captchaView.visibility)
    }

    @Test
    fun autoLoginWithTheSavedToken() {
        val first = loginForm()
        submit(first, LOGIN, PASSWORD)
        playRequest(first)
        // Only initData is called, because the refresh token is stored at that point, without a
        // render.
        val page = shadowOf(first.requireWebView()).getJavascriptInterface("MobileAppConnector") as WebAppInterface
        page.initData("""{"acnToken":"${cookie("acn")}","arnToken":"${cookie("arn")}"}""")
        AppRun.idle()
        // The saved refresh token is the arn cookie value.
        assertEquals(cookie("arn"), ConfigHolder.session.getLoginData()!!.tokenData!!.refreshToken)
        first.finish()
        val activity = AppRun.launch()
        // The second launch finds the saved token and goes to LOADING instead of LOGIN.
        AppRun.runUntil(activity, AuthScreen.LOADING, AuthScreen.LOGIN, AuthScreen.ERROR)
        assertEquals(AuthScreen.LOADING, activity.appState)
        val request = activity.requireWebView().currentRequest!!
        assertEquals(AuthMethod.GET, request.method)
        // Auto-login is a GET to auth/refresh with a clientId query.
        assertTrue(request.url, request.url.startsWith(AppRun.server.baseUrl() + "auth/refresh?clientId="))
        assertTrue(playRequest(activity).endsWith("/mailbox"))
        renderMailbox(activity)
        assertEquals(AuthScreen.READY, activity.appState)
        // The e-mail field is filled from the saved session.
        assertEquals(LOGIN, form(activity).emailField.text)
    }

    @Test
    fun editAccountAndLogout() {
        val activity = loginForm()
        submit(activity, LOGIN, PASSWORD)
        playRequest(activity)
        // EDIT_ACCOUNT shows the login view with the password toggle hidden.
        activity.setAppState(AuthScreen.EDIT_ACCOUNT)
        assertEquals(View.VISIBLE, activity.binding.loginView.visibility)
        assertEquals(View.INVISIBLE, form(activity).passwordField.binding.errorText.visibility)
        // Logout clears the session and the pending request, empties the e-mail field and shows
        // the toggle again.
        activity.logout(false, false)
        assertEquals(AuthScreen.LOGIN, activity.appState)
        assertNull(ConfigHolder.session.getLoginData())
        assertNull(activity.requireWebView().currentRequest)
        assertEquals("", form(activity).emailField.text)
        assertEquals(View.VISIBLE, form(activity).passwordField.binding.errorText.visibility)
    }
}
