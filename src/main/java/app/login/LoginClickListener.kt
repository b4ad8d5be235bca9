/*
 * Handles clicks on the login screen, and the constructor's kind picks which action a click runs.
 * The login action checks the fields against the supported domains from ConfigHolder and shows any
 * errors through the LoginView. Only when every check passes does it reset the web view and start
 * the login. The other kinds open registration, the privacy URL, the forgot-password screen, or
 * the help URL from config. Config must be loaded before a login or help click, or the click
 * throws.
 */
package app.login

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import config.ConfigHolder
import app.config.EmptyConfig
import app.main.AuthScreen
import app.main.MainActivity
import app.util.openUrl
import app.webapp.LoadState
import app.login.data.MultiDomainLoginData
import app.login.data.SingleDomainLoginData
import io.reactivex.disposables.CompositeDisposable

import pl.obsalix.poczta.R
import pl.obsalix.poczta.view.ValidableEditText
import pl.obsalix.poczta.view.login.LoginView

class LoginClickListener(val view: LoginView, val kind: Int) : View.OnClickListener {
    override fun onClick(clickedView: View) {
        when (kind) {
            LOGIN -> {
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is closed first, so it does not cover the error messages shown
                // below.
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                with(view) {
                    with(domainRules) {
                        // Supported domains are read from config only once and kept in
                        // domainRules, so later clicks reuse them.
                        if (domains == null) {
                            // An EmptyConfig means config has not been fetched yet, so there is
                            // nothing to read domains from.
                            if (ConfigHolder.authConfig.config() is EmptyConfig) {
                                throw UnsupportedOperationException("first retrieve config")
                            }
                            val config = ConfigHolder.authConfig.configData()
                            // Falls back to the corporate payload; if both payloads are null the
                            // !! throws.
                            domains = config.sConfigData?.supportedDomains
                                ?: config.sConfigDataCorp!!.supportedDomains
                        }
                        val (login, password, captchaText) = fields
                        // Exactly one supported domain means the user types only the local part
                        // and the domain is added; any other count, including zero, expects a full
                        // address.
                        val domain = if (domains!!.size == 1) domains!![0] else ""
                        val captcha = binding.captchaView.getCCaptchaData()
                        val loginError = if (domain.isNotEmpty()) {
                            account = SingleDomainLoginData(login, domain, password, captcha)
                            if (login.isEmpty()) {
                                R.string.login_login_empty
                            } else {
                                val lowercaseLogin = login.lowercase()
                                // A single-domain login must not hold '@', '*' or '?', so "jan"
                                // passes but "jan@x" gets login_login_chars.
                                if (arrayOf("@", "*", "?").any { lowercaseLogin.contains(it) }) R.string.login_login_chars else 0
                            }
                        } else {
                            account = MultiDomainLoginData(login, password, captcha)
                            // Checks run in order and the first failure wins. A login is accepted
                            // when it is non-empty, splits on '@' into exactly two parts (for
                            // example "a@b", but not "a@b@c") and at least one domain is
                            // supported and the address's domain is one of them.
                            if (login.isEmpty()) {
                                R.string.login_email_empty
                            } else if (login.lowercase().split("@").dropLastWhile { it.isEmpty() }.size != 2) {
                                // trailing empty parts are ignored, so "name@" has a single part
                                R.string.login_email_invalid
                            } else if (domains!!.isEmpty()) {
                                R.string.login_error_domain
                            } else if (!domains!!.contains(login.lowercase().split("@")[1])) {
                                R.string.login_email_unsupported
                            } else {
                                0
                            }
                        }
                        // The captcha counts as shown only when the captcha view returns data for
                        // it.
                        val captchaVisible = captcha != null
                        val captchaError = if (captchaVisible && captchaText.isNullOrEmpty()) R.string.login_captcha_empty else 0
                        val passwordError = if (!password.isNullOrEmpty()) 0 else R.string.login_password_empty
                        // An unsupported domain replaces the general message with a
                        // domain-specific one. The login field gets -1, so no message is set on
                        // it, and the captcha error is not passed.
                        if (loginError == R.string.login_email_unsupported) {
                            showFieldErrors(
                                R.string.login_email_domain_error,
                                -1,
                                passwordError,
                                -1,
                                captchaVisible,
                                reloadCaptcha = false,
                                showOption = false
                            )
                        } else {
                            showFieldErrors(
                                if (loginError > 0 || passwordError > 0 || captchaError > 0) R.string.login_error else -1,
                                loginError,
                                passwordError,
                                captchaError,
                                captchaVisible,
                                reloadCaptcha = false,
                                showOption = optionVisible
                            )
                        }
                        // A login starts only when a listener is set and all three checks returned
                        // 0.
                        if (loginViewListener != null && loginError == 0 && passwordError == 0 && captchaError == 0) {
                            // The captcha input is cleared and hidden before a new attempt, so an
                            // earlier answer is not reused.
                            if (initialized) {
                                val captchaView = binding.captchaView
                                with(captchaView.binding.captchaText) {
                                    text = ""
                                    clearMessages()
                                }
                                captchaView.response = null
                                binding.captchaView.visibility = View.GONE
                                setOptionVisible(false)
                            }
                            // Both branches above assign account, so it is set by this point.
                            val loginData = account!!
                            // Assumes the listener is the MainActivity; any other type throws
                            // ClassCastException.
                            val activity = loginViewListener as MainActivity
                            with(activity.requireWebView()) {
                                // The web view is moved to blank and its pending download
                                // subscriptions are dropped, so work from an earlier session
                                // cannot affect the new login.
                                loadState = LoadState.READY
                                loadUrl("about:blank")
                                with(downloadHelper) {
                                    disposables.dispose()
                                    // A disposed CompositeDisposable takes no new disposables, so
                                    // a fresh one is needed for later downloads.
                                    disposables = CompositeDisposable()
                                }
                            }
                            // The loading screen is set before the login request goes to the web
                            // view.
                            activity.setAppState(AuthScreen.LOADING)
                            activity.requireWebView().login(loginData)
                        }
                    }
                }
            }
            REGISTRATION -> view.openRegistration()
            PRIVACY_POLICY -> openUrl(view.context, view.context.getString(R.string.login_privacy_url))
            // Does the same as REGISTRATION.
            REGISTRATION_FROM_LOGIN -> view.openRegistration()
            FORGET_PASSWORD_FROM_LOGIN -> {
                val mainActivity = view.context as MainActivity
                val forgetPasswordView = mainActivity.binding.forgetPasswordView
                // The primary button is bound again on each click, so it always opens the
                // forget-password flow.
                forgetPasswordView.binding.primaryButton.setOnClickListener { forgetPasswordView.openForgetPassword() }
                // The screen only switches when the login screen is showing, but fallbackState is
                // set either way, so a later return lands on forget-password.
                if (mainActivity.appState == AuthScreen.LOGIN) {
                    mainActivity.setAppState(AuthScreen.FORGET_PASSWORD)
                }
                mainActivity.fallbackState = AuthScreen.FORGET_PASSWORD
            }
            else -> {
                // Any kind not listed, including unknown values, opens the help URL from config.
                val context = view.context
                if (ConfigHolder.authConfig.config() is EmptyConfig) {
                    throw UnsupportedOperationException("first retrieve config")
                }
                val config = ConfigHolder.authConfig.configData()
                val url = config.sConfigData?.settingsHelpUrl
                    ?: config.sConfigDataCorp!!.settingsHelpUrl
                openUrl(context, url)
            }
        }
        return
    }

    companion object {
        /**
         * Values for the constructor's kind argument; any other value takes the help-URL branch.
         */
        private const val LOGIN = 0
        private const val REGISTRATION = 1
        private const val PRIVACY_POLICY = 2
        private const val REGISTRATION_FROM_LOGIN = 3
        private const val FORGET_PASSWORD_FROM_LOGIN = 4
    }
}
