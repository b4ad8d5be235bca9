/*
 * Holds an integer "code" that Gson reads from JSON, left null when the key is absent; Lombok
 * supplies accessors, equals, hashCode and toString.
 */
package pl.obsalix.poczta.model.api.pojo.auth.in;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Keep
@NoArgsConstructor
class DataPart {

    @SerializedName("code") private Integer code;
}
