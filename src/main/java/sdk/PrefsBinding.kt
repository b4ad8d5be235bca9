/*
 * Gives access to the stored auth config and the API client; both lateinit fields must be assigned
 * before use.
 */
package sdk

import app.config.ConfigData
import app.config.Timestamped
import net.ClientProvider
import pl.obsalix.poczta.auth.pref.Pref

/** The auth config service: the config stored in Pref, fetched through the client. */
class PrefsBinding(val kind: Int) {
    /**
     * Reading client or pref before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var client: ClientProvider
    lateinit var pref: Pref

    /** The server's API services. */
    val api: ClientProvider get() = client

    /** The stored config: a ConfigData, or an EmptyConfig while none has been fetched. */
    fun config(): Timestamped = pref.getConfig()

    /** The stored config; only after config() has been checked not to be an EmptyConfig. */
    fun configData(): ConfigData = config() as ConfigData
}
