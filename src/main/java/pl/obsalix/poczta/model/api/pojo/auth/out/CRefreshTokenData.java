/*
 * Carries a token refresh request under snake_case JSON keys. Only values built through the
 * builder get grantType "refresh_token" and scope "basic email"; the no-argument constructor
 * leaves every field null.
 */
package pl.obsalix.poczta.model.api.pojo.auth.out;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Keep
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CRefreshTokenData {

    @SerializedName("client_id") public String clientId;
    /**
     * Has no default and must be set on the builder.
     */
    @SerializedName("refresh_token") public String refreshToken;
    @SerializedName("grant_type") public String grantType;
    @SerializedName("scope") public String scope;

    // Lombok fills in the rest of the builder; these fields carry its defaults.
    @Keep
    public static class CRefreshTokenDataBuilder {
        @Keep
        private String grantType = "refresh_token";
        @Keep
        private String scope = "basic email";
    }
}
