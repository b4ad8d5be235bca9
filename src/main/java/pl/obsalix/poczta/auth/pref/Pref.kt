package pl.obsalix.poczta.auth.pref

import android.app.Application
import app.config.ConfigData
import app.config.SpeechStore
import app.config.Timestamped
import app.prefs.delegate.LongPreference
import json.GsonHelper
import pl.obsalix.poczta.R
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import preferences.PreferenceModel
import java.util.concurrent.TimeUnit

class Pref(app: Application): PreferenceModel() {

    override val fileName: String = app.getString(R.string.pref_filename)

    private var config: Timestamped? = null

    /**
     * The config is built on the first call and cached, so later calls return the same object even
     * if the stored preferences change. With no stored JSON, a SpeechStore is used instead.
     */
    fun getConfig(): Timestamped {
        if (config == null) {
            config = prefConfigData?.let { data ->
                ConfigData(data = GsonHelper.fromJson(data, SConfigData::class.java), timestamp = prefConfigTimestamp, 2)
            } ?: SpeechStore()
        }
        return config!!
    }

    private var prefConfigData by stringPreference("sConfigData")
    private var prefTokenData by stringPreference("sTokenData")
    private var prefEmailData by stringPreference("sEmailData")

    private var prefConfigEnv by stringPreference("sConfigDataEnv")
    /**
     * Reads as 0 when no timestamp has been stored.
     */
    private var prefConfigTimestamp: Long by LongPreference(0L, false, "sConfigDataTimestamp")
    private var prefConfigVersionName: String? by stringPreference("sConfigDataVersionName")

    private var prefConfigDataCorp: String? by stringPreference("sConfigDataCorp")
    private var prefTokenDataCorp: String? by stringPreference("sTokenDataCorp")

    companion object {
        private val timeoutMillis = TimeUnit.HOURS.toMillis(5)
    }

}
