package sdk

import net.ClientProvider
import pl.obsalix.poczta.auth.pref.Pref

/** The auth config service: the config stored in Pref, fetched through the client. */
class PrefsBinding(val kind: Int) {
    lateinit var client: ClientProvider
    lateinit var pref: Pref
}
