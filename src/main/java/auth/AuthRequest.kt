/*
 * Builds the request that starts or refreshes a login and turns the server's error redirects into
 * error data. `build` reads the saved refresh token from `ConfigHolder.session`. With a token, it
 * returns a GET to the refresh-token URL with no body. Without one, it makes a PKCE code challenge
 * and a signature over the redirect URL, then form-encodes them with the credentials as a POST
 * body to the base URL's "auth" path. `errorMessages` maps server error codes to string resources,
 * `isConfigHost` checks a URL against the upload host, and `parseAuthError` reads codes back from
 * "/auth-error" URLs.
 */
package auth

import android.net.Uri
import android.util.Base64
import app.config.ConfigData
import app.main.Analytics
import app.webapp.MailboxErrorData
import config.AppConfig
import config.ConfigHolder
import credentials.Credentials
import env.Environment
import iwa.sdk.IwaSdk
import json.GsonHelper
import pl.obsalix.poczta.R
import timber.log.Timber
import util.CryptoKeys
import pl.obsalix.poczta.auth.api.pojo.out.CAuthData
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Holds the HTTP method, target URL and optional form body of one auth call; instances come from
 * `build`.
 */
class AuthRequest(
    val method: AuthMethod,
    val url: String,
    postData: String?
) {
    /**
     * The body is stored as bytes in the platform default charset; a null body (the GET case)
     * stays null.
     */
    val postData: ByteArray? = postData?.toByteArray(Charset.defaultCharset())

    companion object {
        @JvmField
        val errorMessages = HashMap<String, Int>()

        init {
            errorMessages.putAll(mapOf("-3" to R.string.login_error_credentials_unknown, "10" to R.string.login_error_captcha))
            errorMessages.putAll(mapOf("11" to R.string.login_error_credentials, "12" to R.string.login_error_credentials_repeated))
            errorMessages.putAll(mapOf("81" to R.string.login_account_already_exists, "82" to R.string.login_account_removed))
            errorMessages.putAll(mapOf("94" to R.string.login_account_blocked, "95" to R.string.login_account_inactive))
            errorMessages.putAll(mapOf("96" to R.string.login_error_domain, "97" to R.string.login_error_password_expired))
            errorMessages.putAll(mapOf("98" to R.string.login_error_locked, "99" to R.string.login_error_session))
            errorMessages.putAll(mapOf("111" to R.string.login_error_twofa, "113" to R.string.login_error_server))
        }

        @JvmStatic
        fun isConfigHost(url: String): Boolean {
            val configData = ConfigHolder.authConfig.configData()
            val uploadHost = configData.sConfigData?.uploadHost
                ?: configData.sConfigDataCorp!!.uploadHost
            return uploadHost == Uri.parse(url).host
        }

        @JvmStatic
        fun build(loginData: Credentials, persistentLogin: Int): AuthRequest {
            val clientId = Environment.current.clientId
            val iwaGlobalAppId = IwaSdk.globalAppId
            val apiService = ConfigHolder.session
            val savedRefreshToken = apiService.getLoginData()?.tokenData?.refreshToken
            // With a saved token the URL is the refresh-token URL plus
            // `?clientId=…&isMobile=1&deviceUuid=…`; with none it is the base URL with "auth"
            // appended.
            val refreshTokenUrl = (if (savedRefreshToken != null) {
                val configData: ConfigData = ConfigHolder.authConfig.config() as ConfigData
                val sConfigData = configData.sConfigData
                sConfigData?.refreshTokenUrl + "?clientId=" + clientId + "&isMobile=1&deviceUuid=" + iwaGlobalAppId
            } else {
                null
            } ?: Analytics.appendPath(AppConfig.instance.baseUrl, "auth"))!!

            // The token is read again here; when present the body is "", which the final check
            // turns into a GET.
            val savedRefreshToken2 = apiService.getLoginData()?.tokenData?.refreshToken
            val postData = if (savedRefreshToken2 == null) {
                val configData: ConfigData = ConfigHolder.authConfig.config() as ConfigData
                val sConfigData = configData.sConfigData
                val redirectUrl = sConfigData?.redirectUrl ?: configData.sConfigDataCorp!!.redirectUrl
                val codeVerifier = apiService.codeVerifier
                // PKCE S256: SHA-256 of the verifier, URL-safe Base64, '=' padding stripped, and
                // `trim` removes the trailing newline that wrapping Base64 adds. A 32-byte digest
                // gives 44 characters with one '=', so 43 remain. If SHA-256 is unavailable the
                // challenge is "". `codeVerifier` must be non-null.
                val codeChallenge = try {
                    val messageDigest = MessageDigest.getInstance("SHA-256").also {
                        it.update(codeVerifier!!.toByteArray())
                    }
                    val encoded = Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE)
                    Pattern.compile("=").matcher(encoded).replaceAll("").trim()
                } catch (e: NoSuchAlgorithmException) {
                    Timber.e(e)
                    ""
                }
                val combined = "poczta" + hash("YOUR_SIGNATURE_SALT") + ".portal.example"
                // The signature is the hex hash of the redirect URL followed by `combined`, then
                // AES-encrypted with `CryptoKeys.secretKey`.
                val signature = SignatureCipher.encrypt(hash(redirectUrl + combined), CryptoKeys.secretKey)
                val authData = CAuthData(
                    clientId,
                    codeChallenge,
                    loginData.getLogin(),
                    loginData.password,
                    redirectUrl,
                    signature,
                    persistentLogin.toString(),
                    loginData.captchaData?.uid,
                    loginData.captchaData?.answer
                )
                // The JSON round trip turns `CAuthData` into a map keyed by its serialized field
                // names, and each entry becomes one query parameter through `toString`.
                val json = GsonHelper.gson.toJson(authData)
                val builder = Uri.Builder()
                val map = GsonHelper.gson.fromJson(json, Map::class.java)
                for ((key, value) in map!!) {
                    builder.appendQueryParameter(key as String, value.toString())
                }
                // `encodedQuery` yields the percent-encoded `key=value&…` string that serves as
                // the POST body.
                builder.build().encodedQuery!!
            } else {
                ""
            }

            return if (!postData.isEmpty()) {
                Timber.d("url: %s, POST", refreshTokenUrl)
                AuthRequest(AuthMethod.POST, refreshTokenUrl, postData)
            } else {
                Timber.d("url: %s, GET", refreshTokenUrl)
                AuthRequest(AuthMethod.GET, refreshTokenUrl, null)
            }
        }

        @JvmStatic
        fun parseAuthError(url: String): MailboxErrorData? {
            val parsedUri = Uri.parse(url)
            val path = parsedUri.path
            if (path != null && path.startsWith("/auth-error")) {
                val uri = Uri.parse(url)
                return MailboxErrorData(uri.getQueryParameter("code")!!.toInt(), uri.getQueryParameter("error").orEmpty())
            }
            return null
        }
    }
}

/** SHA-256 of the text, as lower-case hex: the parts of the login request's signature. */
private fun hash(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

/** AES of the signature with the app's key, in Base64 without line breaks. */
private object SignatureCipher {
    /**
     * Each call creates its own `Cipher` with the provider's default AES mode and padding, so no
     * cipher state is shared between calls.
     */
    fun encrypt(value: String, key: SecretKeySpec): String =
        Base64.encodeToString(Cipher.getInstance("AES").apply { init(Cipher.ENCRYPT_MODE, key) }.doFinal(value.toByteArray()), Base64.NO_WRAP)
}
