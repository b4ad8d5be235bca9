package pl.obsalix.poczta.auth.api.pojo.out

import com.google.gson.annotations.SerializedName

/** The captcha answer sent with a login: the captcha's id and the text the user typed. */
data class CCaptchaData(
    @SerializedName("uid") val uid: String,
    @SerializedName("answer") val answer: String
)
