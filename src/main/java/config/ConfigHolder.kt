/*
 * Process-wide slots for the prefs and session bindings. They must be assigned before first use,
 * and the two getters expose them under their roles.
 */
package config

import sdk.PrefsBinding
import session.SessionBinding

/** Holds the config and session services that NextApplication builds at start. */
object ConfigHolder {
    /**
     * Each of these throws UninitializedPropertyAccessException if it is read before assignment.
     * The session getter reads sessionBinding only.
     */
    lateinit var prefsBinding: PrefsBinding
    lateinit var sessionBinding: SessionBinding
    lateinit var sessionSource: SessionBinding

    /** The session: saved login and token. */
    val session: SessionBinding get() = sessionBinding

    /** The auth config: stored or fetched from the server. */
    val authConfig: PrefsBinding get() = prefsBinding
}
