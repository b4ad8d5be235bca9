package pl.obsalix.rodo.dynamic.pref

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import config.DebugFlags
import gsonpref.GsonPreference
import pl.obsalix.rodo.dynamic.DynamicMessageData
import app.prefs.delegate.IntPreference
import preferences.BasePreferences

object BoardPref : BasePreferences() {

    /**
     * Stored as JSON; the TypeToken gives Gson the full generic type to rebuild it.
     */
    var prefDynamicMessageData: DynamicMessageData by GsonPreference<DynamicMessageData>(
        object : TypeToken<DynamicMessageData>() {}.type)

    /**
     * Reads as 0 until a board id is saved under this key.
     */
    var prefBoardDataAcceptedId: Int by IntPreference(0, "sDynamicBoardDataAcceptedId", false)

    // Gson instance used to (de)serialize the JSON-backed preference
    init {
        // Runs once, when the object is first used, before any preference read.
        DebugFlags.gson = Gson()
    }
}
