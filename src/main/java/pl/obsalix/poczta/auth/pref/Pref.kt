package pl.obsalix.poczta.auth.pref

import android.app.Application
import app.config.ConfigData
import app.config.EmptyConfig
import app.config.Timestamped
import com.chibatching.kotpref.KotprefModel
import json.GsonHelper
import pl.obsalix.poczta.R
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import java.util.concurrent.TimeUnit

class Pref(app: Application): KotprefModel(app) {

    override val kotprefName: String = app.getString(R.string.pref_filename)

    private var config: Timestamped? = null

    /**
     * The config is built on the first call and cached, so later calls return the same object even
     * if the stored preferences change. With no stored JSON, an EmptyConfig is used instead.
     */
    fun getConfig(): Timestamped {
        if (config == null) {
            config = prefConfigData?.let { data ->
                ConfigData(GsonHelper.fromJson(data, SConfigData::class.java), timestamp = prefConfigTimestamp)
            } ?: EmptyConfig()
        }
        return config!!
    }

    /** Stores a fetched config under the client's config key and the app version. */
    fun saveConfig(data: SConfigData, key: String, version: String): ConfigData {
        prefConfigData = GsonHelper.toJson(data)
        prefConfigTimestamp = System.currentTimeMillis()
        configKey = key
        configVersion = version
        config = ConfigData(data, timestamp = prefConfigTimestamp)
        return config as ConfigData
    }

    /** Forgets the stored config, so the next start fetches it again. */
    fun clearConfig() {
        prefConfigData = null
        config = null
    }

    private var prefConfigData by nullableStringPref(key = "sConfigData")
    var tokenData by nullableStringPref(key = "sTokenData")
    var login by nullableStringPref(key = "sEmailData")

    var configKey by nullableStringPref(key = "sConfigDataEnv")
    /**
     * Reads as 0 when no timestamp has been stored.
     */
    private var prefConfigTimestamp: Long by longPref(0L, "sConfigDataTimestamp")
    var configVersion: String? by nullableStringPref(key = "sConfigDataVersionName")

    private var prefConfigDataCorp: String? by nullableStringPref(key = "sConfigDataCorp")
    var tokenDataCorp: String? by nullableStringPref(key = "sTokenDataCorp")

    companion object {
        @JvmField
        val CONFIG_VALIDITY = TimeUnit.HOURS.toMillis(5)
    }

}
