/*
 * Holds one Gson instance, and both helpers delegate straight to it for parsing and serializing.
 */
package json

import com.google.gson.Gson

/** The app's one Gson, for stored configs, tokens, pushes and page messages. */
object GsonHelper {
    @JvmField
    val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}
