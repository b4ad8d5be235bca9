/*
 * Holds the "cookieDomain" string that Gson reads from JSON; it stays null when the key is absent,
 * and Lombok supplies the accessors.
 */
package pl.obsalix.poczta.model.api.pojo.auth.in;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Keep
@NoArgsConstructor
class OptionsPart {

    @SerializedName("cookieDomain") private String cookieDomain;
}
