/*
 * Holds the captcha data a server response describes: an identifier, an image address, a kind and
 * a question, any of which may be absent. Equality and hashing compare all four fields by value,
 * so two parsed responses with the same content match.
 */
package pl.obsalix.poczta.auth.captcha

import com.google.gson.annotations.SerializedName

// Fields are filled in by Gson through reflection.
class CaptchaResponse {

    @SerializedName(value = "uid")
    val uid: String? = null

    @SerializedName(value = "url")
    val imageUrl: String? = null

    @SerializedName(value = "type")
    val type: String? = null

    @SerializedName(value = "question")
    val question: String? = null

    override fun toString(): String {
        return "CaptchaResponse(uid=$uid, imageUrl=$imageUrl, type=$type, question=$question)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptchaResponse) return false
        if (uid != other.uid) return false
        if (imageUrl != other.imageUrl) return false
        if (type != other.type) return false
        if (question != other.question) return false
        return true
    }

    /**
     * Combines the four field hashes with multiplier 31, counting null as 0, so a response with
     * every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = uid?.hashCode() ?: 0
        result = result * 31 + (imageUrl?.hashCode() ?: 0)
        result = result * 31 + (type?.hashCode() ?: 0)
        result = result * 31 + (question?.hashCode() ?: 0)
        return result
    }
}
