package pl.obsalix.poczta.auth.api.pojo.out

import com.google.gson.annotations.SerializedName

/**
 * The login form sent to POST /auth (AuthRequest sends it form-encoded under these names): the
 * client, the PKCE challenge, the credentials, where to go after the login, the request's
 * signature, the persistent-login count and, once shown, the captcha's id and answer.
 */
data class CAuthData(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("code_challenge") val codeChallenge: String,
    @SerializedName("login") val login: String,
    @SerializedName("password") val password: String?,
    @SerializedName("redirect_uri") val redirectUrl: String,
    @SerializedName("signature") val signature: String,
    @SerializedName("persistent") val persistent: String,
    @SerializedName("captcha_id") val captchaId: String?,
    @SerializedName("captcha_answer") val captchaAnswer: String?
)
