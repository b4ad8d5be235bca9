/*
 * Kotpref-backed preferences holding the last dynamic message as a Gson JSON string, plus an
 * integer accepted id.
 */
package pl.obsalix.rodo.dynamic.pref

import com.chibatching.kotpref.KotprefModel
import json.GsonHelper
import pl.obsalix.rodo.dynamic.DynamicMessageData

object BoardPref : KotprefModel() {

    /**
     * Stored as JSON (Gson), read back into the data class.
     */
    private var prefDynamicMessageData by nullableStringPref()

    /**
     * Parsed from the stored JSON on each read, and null when nothing is stored.
     */
    var dynamicMessageData: DynamicMessageData?
        get() = prefDynamicMessageData?.let { GsonHelper.fromJson(it, DynamicMessageData::class.java) }
        set(value) {
            prefDynamicMessageData = value?.let { GsonHelper.toJson(it) }
        }

    /**
     * Defaults to 0 and is stored under an explicit preference key.
     */
    var acceptedId by intPref(0, "sDynamicBoardDataAcceptedId")
}
