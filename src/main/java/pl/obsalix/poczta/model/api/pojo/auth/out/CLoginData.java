/*
 * Carries login request fields under the snake_case JSON keys named in @SerializedName. Only the
 * builder presets grantType to "password" and scope to "basic email"; the no-argument constructor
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
public class CLoginData {

    /**
     * clientId, username and password have no defaults, so they stay null unless the builder sets
     * them.
     */
    @SerializedName("client_id") public String clientId;
    @SerializedName("grant_type") public String grantType;
    @SerializedName("username") public String username;
    @SerializedName("password") public String password;
    @SerializedName("scope") public String scope;

    // Lombok fills in the rest of the builder; these fields carry its defaults.
    @Keep
    public static class CLoginDataBuilder {
        @Keep
        private String grantType = "password";
        @Keep
        private String scope = "basic email";
    }
}
