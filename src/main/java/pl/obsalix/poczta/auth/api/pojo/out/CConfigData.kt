package pl.obsalix.poczta.auth.api.pojo.out

import com.google.gson.annotations.SerializedName

/** The body of POST /config: which client asks for its configuration. */
data class CConfigData(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String
)
