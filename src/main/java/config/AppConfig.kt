/*
 * Immutable client settings whose constructor also publishes the object as the global instance.
 * Every later reader of instance gets the most recently constructed config.
 */
package config

/**
 * The app's client in the selected environment: its OAuth id and secret, the config endpoint and
 * the base URL of the mail and auth server. The last one built is the app's (instance).
 */
class AppConfig(
    val clientSecret: String,
    val endpoint: String,
    val clientId: String,
    val baseUrl: String
) {
    init {
        // Runs on every construction and replaces the previous instance.
        instance = this
    }

    /** Identifies the stored config: a config fetched for another client or server is not used. */
    fun configKey(): String = "$clientId@$baseUrl$endpoint"

    companion object {
        /**
         * Reading this before any AppConfig is built throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: AppConfig
    }
}
