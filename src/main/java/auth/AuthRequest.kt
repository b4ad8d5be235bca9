package auth

import android.net.Uri
import android.util.Base64
import app.auth.api.AnalyticsProvider
import app.config.ConfigData
import app.main.Analytics
import app.webapp.MailboxErrorData
import config.ConfigHolder
import environment.Environment
import iwa.sdk.IwaSdk
import json.GsonHelper
import logging.Logger
import login.Credentials
import pl.obsalix.poczta.auth.api.pojo.out.CAuthData
import util.KeyUtils
import util.StringFormatUtils
import util.StringUtils
import util.hash
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern

class AuthRequest(
    val method: HttpMethod,
    val url: String,
    postData: String?
) {
    /**
     * Encoded with the platform default charset; stays null when no body is given.
     */
    val postData: ByteArray? = postData?.toByteArray(Charset.defaultCharset())

    companion object {
        @JvmField
        val errorMessages = HashMap<String, Int>()

        init {
            // Filled once when the companion is initialized; keys are error codes as text.
            StringFormatUtils.putMessages(2131886278, errorMessages, "-3", 2131886275, "10")
            StringFormatUtils.putMessages(2131886276, errorMessages, "11", 2131886277, "12")
            StringFormatUtils.putMessages(2131886270, errorMessages, "81", 2131886273, "82")
            StringFormatUtils.putMessages(2131886271, errorMessages, "94", 2131886272, "95")
            StringFormatUtils.putMessages(2131886279, errorMessages, "96", 2131886281, "97")
            StringFormatUtils.putMessages(2131886280, errorMessages, "98", 2131886285, "99")
            StringFormatUtils.putMessages(2131886288, errorMessages, "111", 2131886282, "113")
        }

        @JvmStatic
        fun isConfigHost(url: String): Boolean {
            val configData = ConfigHolder.abstractConfig.getConfigData()
            // Prefers the main config's upload host and falls back to the corporate one; throws if
            // neither config is present.
            val uploadHost = configData.sConfigData?.uploadHost
                ?: configData.sConfigDataCorp!!.uploadHost
            // Only the host is compared, so scheme, port and path do not matter.
            return uploadHost == Uri.parse(url).host
        }

        @JvmStatic
        fun build(loginData: Credentials, persistentLogin: Int): AuthRequest {
            val clientId = Environment.current.clientId
            val iwaGlobalAppId = IwaSdk.globalAppId
            val configHolder = ConfigHolder
            configHolder.ensureInitialized()
            val apiService = configHolder.apiService!!
            val savedRefreshToken = apiService.savedLoginData()?.tokenData?.refreshToken
            // With a saved refresh token the refresh URL is used; otherwise the provider's base
            // URL with "auth" appended.
            val refreshTokenUrl = (if (savedRefreshToken != null) {
                val configData: ConfigData = apiService.configDataHolder().config() as ConfigData
                val sConfigData = configData.sConfigData
                sConfigData?.refreshTokenUrl + "?clientId=" + clientId + "&isMobile=1&deviceUuid=" + iwaGlobalAppId
            } else {
                null
            } ?: Analytics.appendPath((apiService.api.provider as AnalyticsProvider).endpoint.baseUrl, "auth"))!!

            configHolder.ensureInitialized()
            val loginApiService = configHolder.apiService!!
            val savedRefreshToken2 = loginApiService.savedLoginData()?.tokenData?.refreshToken
            // A body is built only when no refresh token is saved; otherwise postData stays empty
            // and a GET follows.
            val postData = if (savedRefreshToken2 == null) {
                val configData: ConfigData = loginApiService.configDataHolder().config() as ConfigData
                val sConfigData = configData.sConfigData
                val redirectUrl = sConfigData?.redirectUrl ?: configData.sConfigDataCorp!!.redirectUrl
                val gson = GsonHelper.gson
                val codeVerifier = loginApiService.codeVerifier
                val codeChallenge = try {
                    // PKCE challenge: SHA-256 of the verifier, URL-safe Base64.
                    val messageDigest = MessageDigest.getInstance("SHA-256").also {
                        it.update(codeVerifier.toByteArray())
                    }
                    val s = Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE)
                    // Padding is stripped and trim drops the trailing newline Base64 adds without
                    // NO_WRAP; a 32-byte digest gives 44 characters, then 43.
                    Pattern.compile("=").matcher(s).replaceAll("").trim()
                } catch (e: NoSuchAlgorithmException) {
                    // If SHA-256 is unavailable the error is logged and an empty challenge is
                    // sent.
                    Logger.instance.logException(e)
                    ""
                }
                val combined = StringFormatUtils.format("poczta", hash("YOUR_SIGNATURE_SALT"), ".portal.example")
                val encrypt = StringUtils.encrypt(hash(redirectUrl + combined), KeyUtils.part(0, 16))
                val authData = CAuthData(
                    clientId,
                    codeChallenge,
                    loginData.login,
                    loginData.password,
                    redirectUrl,
                    encrypt,
                    persistentLogin.toString(),
                    loginData.captchaData?.captchaId,
                    loginData.captchaData?.captchaAnswer
                )
                val json = gson.toJson(authData)
                val builder = Uri.Builder()
                // Round-trips through JSON so the query keys match CAuthData's serialized field
                // names.
                val map = GsonHelper.gson.fromJson(json, Map::class.java)
                for ((key, value) in map!!) {
                    builder.appendQueryParameter(key as String, value.toString())
                }
                builder.build().encodedQuery!!
            } else {
                ""
            }

            // The method depends only on the body: non-empty means POST, empty means GET.
            return if (!postData.isEmpty()) {
                Logger.instance.logFormat("url: %s, POST", *arrayOf(refreshTokenUrl))
                AuthRequest(HttpMethod.POST, refreshTokenUrl, postData)
            } else {
                Logger.instance.logFormat("url: %s, GET", *arrayOf(refreshTokenUrl))
                AuthRequest(HttpMethod.GET, refreshTokenUrl, null)
            }
        }

        @JvmStatic
        fun parseAuthError(s: String): MailboxErrorData? {
            val parsedUri = Uri.parse(s)
            val path = parsedUri.path
            if (path != null && path.startsWith("/auth-error")) {
                val uri = Uri.parse(s)
                // Throws if "code" is missing or not an integer; "error" may be null.
                return MailboxErrorData(uri.getQueryParameter("code")!!.toInt(), uri.getQueryParameter("error"))
            }
            return null
        }
    }
}
