/*
 * A scrolling login form that inflates the login layout and shows email, password and captcha
 * inputs along with their error messages. initViews wires click listeners and prefills the email
 * only once, but every call also applies and then clears a pending two-factor email. onComplete
 * reads the auth config to set up the email domain hint and mask the password. showFieldErrors and
 * showErrorMessage clear earlier messages and put the new ones either in the email field's caption
 * or in the separate emailError label, then switch MainActivity back to AuthScreen.LOGIN. fields
 * reads the current input back, trimmed.
 */
package pl.obsalix.poczta.view.login

import app.login.data.EmptyCredentials
import app.analytics.AnalyticsTracker
import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import androidx.databinding.DataBindingUtil
import app.model.RodoSdk
import app.util.openUrl
import config.ConfigHolder
import core.LoginFields
import app.databinding.ViewLoginBinding
import app.util.setLinkedText
import timber.log.Timber
import loginview.LoginViewListener
import app.login.LinkClickListener
import app.login.LoginClickListener
import app.main.Analytics
import app.main.AuthScreen
import app.main.MainActivity
import app.main.MainListener
import pl.obsalix.poczta.R
import pl.obsalix.poczta.view.ValidableEditText
import app.attachment.AppPrefs
import app.work.tracking.DomainRules
import analytics.AnalyticsScreen
import app.config.EmptyConfig
import credentials.Credentials
import ui.validable.AutoCompleteDomainListener

/**
 * The context must be a MainActivity, because showFieldErrors and showErrorMessage cast it to
 * change the app state.
 */
class LoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    MainListener,
    ScrollView(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Becomes true once initViews has done its one-time setup; onVisibilityChanged does nothing
     * until then.
     */
    var initialized = false
    var binding: ViewLoginBinding
    val domainRules = DomainRules()
    /**
     * openRegistration casts this listener to MainActivity, so any other implementation there
     * throws ClassCastException.
     */
    var loginViewListener: LoginViewListener?  =null
    /**
     * Follows the visibility of closeImage and can only be changed through setOptionVisible.
     */
    var optionVisible = false
        private set


    /**
     * Starts as EmptyCredentials rather than null; showFieldErrors reads it only for the
     * account-already-exists error.
     */
    var account: Credentials? = EmptyCredentials()
    init {
        // Inflating with attachToParent true puts the layout inside this view before initViews
        // reads the binding.
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.view_login,
                this, true
        )

        initViews()
    }

    fun initViews() {

        // showFieldErrors and showErrorMessage call initViews again, so this guard keeps the
        // listeners and the prefilled login from being set a second time.
        if (!initialized) {

            setLinkedText(
                binding.termsText,
                context.getString(R.string.login_register_terms_of_use),
                LinkClickListener(this, 2)
            )

            binding.termsDivider.setOnClickListener(LoginClickListener(this, 3))
            binding.passwordError.setOnClickListener(LoginClickListener(this, 4))
            binding.titleText.setOnClickListener(LoginClickListener(this, 5))

            binding.submitButton.setOnClickListener(LoginClickListener(this, 0))
            binding.cancelButton.setOnClickListener(LoginClickListener(this, 1))
            binding.closeImage.setOnClickListener(LoginClickListener(this, 2))

            binding.emailField.text = (
                AppPrefs.getCredentials().displayLogin
            )

            initialized = true
        }

        // This runs on every call: a stored two-factor email replaces the email text and focus
        // moves to the password, and clearing the stored value means it is applied only once.
        AppPrefs.getTwoFAEmail()?.let { twoFAEmail ->

            binding.emailField.text = twoFAEmail
            binding.passwordField.requestFocus()
            AppPrefs.clearTwoFAEmail()
        }
    }



    override fun onComplete() {
        val emailField = binding.emailField

        // Config data prefers sConfigData and falls back to sConfigDataCorp, which must then be
        // non-null or the !! throws.
        with(ConfigHolder.authConfig.configData()) {
            (sConfigData?.supportedDomains ?: sConfigDataCorp!!.supportedDomains).run {
                // With exactly one supported domain the field shows a fixed title, so a default
                // domain of example.com gives "@example.com". With zero or several domains, a
                // focus listener on the dropdown receives the default domain instead.
                if (size == 1) {
                    val domainConfig = ConfigHolder.authConfig.configData()

                    binding.emailField.binding.titleText.text = String.format(
                        "@%s",
                        (domainConfig.sConfigData?.defaultDomain ?: domainConfig.sConfigDataCorp!!.defaultDomain)
                    )

                } else {
                    val domainConfig = ConfigHolder.authConfig.configData()

                    val dropdownListener = AutoCompleteDomainListener(
                        emailField,
                        (domainConfig.sConfigData?.defaultDomain ?: domainConfig.sConfigDataCorp!!.defaultDomain)
                    )

                    binding.emailField.binding.dropdownField.setOnFocusChangeListener(dropdownListener)
                }
            }
        }

        // The password is masked, and only a validable field lets a tap on errorText toggle its
        // visibility.
        binding.passwordField.run {

            binding.inputField.transformationMethod = PasswordTransformationMethod()

            if (validable) {

                binding.errorText.setOnClickListener { togglePasswordVisibility() }
            }
        }
    }

    fun openRegistration() {
        // Nothing happens, not even analytics, when no listener is set.
        loginViewListener?.run {
            val activity = this as MainActivity

            // Opening registration while the config state is still an EmptyConfig throws instead of
            // opening a URL.
            if (ConfigHolder.authConfig.config() is EmptyConfig)
                throw UnsupportedOperationException("first retrieve config")
            else {
                openUrl(
                    activity,
                    ConfigHolder.authConfig.configData().sConfigData?.createAccountUrl!!
                )
            }

            Analytics.sendEvent("zakladanie_konta", AnalyticsTracker, RodoSdk(AnalyticsScreen.DEFAULT, arrayOf("zakladanie_konta", "klik")))
        }
    }

    fun setOptionVisible(visible: Boolean) {
        optionVisible = visible

        binding.closeImage.apply {
            // GONE rather than INVISIBLE, so the hidden close image gives up its space in the
            // layout.
            visibility = if (visible) VISIBLE else GONE
        }
    }

    /**
     * Each Int argument is a string resource id, and a value of 0 or below means there is no
     * message of that kind. err starts as error and may be replaced by login_account_external.
     */
    fun showFieldErrors(
        error: Int,
        userName: Int,
        pass: Int,
        captcha: Int,
        showCaptcha: Boolean,
        reloadCaptcha: Boolean,
        showOption: Boolean
    ) {
        initViews()

        var err  = error

        // Every old message is cleared first, so only the errors from this call remain on screen.
        binding.emailField.clearMessages()
        binding.passwordField.clearMessages()
        binding.captchaView.binding.captchaText.clearMessages()


        // A password or captcha error also empties that field before its message is shown.
        if (pass > 0) {
            binding.passwordField.text = ""
            binding.passwordField.clearMessages()
        }

        if (captcha > 0) {
            binding.captchaView.binding.captchaText.text = ""
            binding.captchaView.binding.captchaText.clearMessages()
        }

        binding.captchaView.visibility = if (showCaptcha) VISIBLE else GONE

        if (reloadCaptcha) {
            binding.captchaView.loadCaptcha()
        }

        // INVISIBLE keeps the label's space; only setErrorLabel makes it visible again.
        binding.emailError.visibility = INVISIBLE

        if (error > 0) {

            if (error == R.string.login_account_already_exists
                && account?.hasEmail() == true) {

                val domain = account!!.getLogin().split("@")[1]

                if (domain.isNotEmpty()) {

                    // A domain is treated as known when it matches one of the rules ('*' as prefix or suffix wildcard)
                    val matched = domainRules.domains.orEmpty().any {

                        when {
                            it[0] == '*' -> {
                                Timber.d("$domain ${it.substring(1)}")
                                domain.endsWith(it.substring(1))
                            }

                            it[it.length -1] == '*' -> {
                                domain.startsWith(it.substring(0, it.length -1))
                            }

                            else -> {
                                it.equals(domain, true)
                            }
                        }
                    }

                    // A matching domain keeps the caller's showOption; otherwise the option is
                    // hidden and the error becomes login_account_external.
                    if (matched) {
                        setOptionVisible(showOption)
                    } else {
                        setOptionVisible(false)
                        err = R.string.login_account_external
                    }

                } else setOptionVisible(showOption)


            } else setOptionVisible(showOption)

            // If the email field has a top label, the error goes into its caption in red.
            // Otherwise it goes to the emailError label through setErrorLabel(Int).
            if (binding.emailField.hasTopLabel) {
                binding.emailField.binding.let {
                    if (err == R.string.login_account_external) {
                        setLinkedText(
                                it.captionText,
                                binding.emailField.context.getString(err),
                                LinkClickListener(this, 1)
                        )

                        // The analytics domain is the text after the first '@' in the dropdown, or
                        // empty when there is no '@'.
                        val domain = it.dropdownField.text.toString().let {
                            if (it.contains("@")) {
                                it.split("@")[1]
                            } else ""
                        }

                        Analytics.sendEvent("komunikat_konto_zew", AnalyticsTracker, RodoSdk(AnalyticsScreen.DEFAULT, arrayOf("komunikat", "konto_zewnetrzne", domain)))
                    } else {
                        it.captionText.setText(err)
                    }

                    it.captionText.setTextColor(binding.emailField.resources.getColor(R.color.red))
                }
            } else {
                setErrorLabel(err)
            }
        }

        if (userName > 0) {
            binding.emailField.showMessage(userName)
        }

        if (pass > 0) {
            binding.passwordField.showMessage(pass)
        }

        if (captcha > 0) {
            binding.captchaView.binding.captchaText.showMessage(captcha)
        }

        // The app state switches to LOGIN only when at least one message was shown.
        if (err > 0 || userName > 0 || pass > 0 || captcha > 0)
            (context as MainActivity).setAppState(AuthScreen.LOGIN)
    }

    /**
     * Handles a ready-made string instead of resource ids and leaves the captcha untouched. An
     * empty message only clears the old messages and does not change the app state.
     */
    fun showErrorMessage(message: String) {
        initViews()

        binding.emailField.clearMessages()
        binding.passwordField.clearMessages()
        binding.emailError.visibility = INVISIBLE

        if (message.isNotEmpty()) {

            if (binding.emailField.hasTopLabel) {
                binding.emailField.binding.let {
                    it.captionText.text = message
                    it.captionText.setTextColor(binding.emailField.resources.getColor(R.color.red))
                }
            } else {
                setErrorLabel(message)
            }

            (context as MainActivity).setAppState(AuthScreen.LOGIN)
        }
    }

    /**
     * Used for string messages, whose text may carry links handled by LinkClickListener with code
     * 0.
     */
    private fun setErrorLabel(errorMessage: String) {
        binding.emailError.run {
            setLinkedText(this, errorMessage, LinkClickListener(this@LoginView, 0))

            visibility = VISIBLE
        }
    }

    /**
     * The external-account message gets links (code 1) and an analytics event carrying the email
     * domain, while any other id is set as plain text. In both cases the label ends up visible
     * with clickable links.
     */
    private fun setErrorLabel(errorRes: Int) {
        if (errorRes == R.string.login_account_external) {
            val errorText = this@LoginView.context.getString(R.string.login_account_external)
            setLinkedText(this.binding.emailError, errorText, LinkClickListener(this,1))
            val domain = binding.emailField.text.let {
                when {
                    it.contains("@") -> it.split("@")[1]
                    else -> ""
                }
            }

            Analytics.sendEvent(
                "komunikat_konto_zew",
                AnalyticsTracker,
                RodoSdk(
                    AnalyticsScreen.DEFAULT, arrayOf(
                    "komunikat",
                    "konto_zewnetrzne",
                    domain)
                )
            )
        } else {
            binding.emailError.setText(errorRes)
        }

        binding.emailError.run {
            visibility = VISIBLE
            linksClickable = true
        }
    }

    /**
     * Built fresh on every read. All three values are trimmed, so " user@x " becomes "user@x", and
     * a password also loses any leading or trailing spaces.
     */
    val fields: LoginFields
        get() {

            val login = binding.emailField.text.trim()
            val password = binding.passwordField.text.trim()
            val captcha = binding.captchaView.text.trim()

            return LoginFields(login, password, captcha)
        }



    fun setEdit(enabled: Boolean) {
        binding.passwordField.run {
            if (enabled) setShowPasswordVisibility(true)
            else setShowPasswordVisibility(false)
        }
    }

    /**
     * After setup, every visibility change of a validable password field masks it again, resets
     * the toggle label to show_password and clears passwordVisible, so the password is hidden
     * whenever the view comes back.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (initialized) {

            binding.passwordField.run {
                if (validable) {

                    binding.inputField.transformationMethod = PasswordTransformationMethod()
                    binding.errorText.setText(R.string.show_password)

                    passwordVisible = false
                }
            }
        }
    }



}
