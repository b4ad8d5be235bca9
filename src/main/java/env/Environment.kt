/*
 * Describes one server environment from a single int. It derives the stored code and the label,
 * and from the label the API URL, the client id and the analytics values. current holds the
 * environment in use, production by default.
 */
package env

/**
 * The server environment the app talks to: 0 is the test environment, 1 production. AppPrefs
 * keeps the choice under code(). Each environment's base URL is a setting: the system property
 * "poczta.api.<label>" (a run or test points it at a local server), with a placeholder default.
 */
class Environment(private val kind: Int) {

    val id: Int get() = code()

    /**
     * kind 0 gives 2; every other kind gives 1.
     */
    fun code(): Int = if (kind == 0) 2 else 1

    val label: String get() = if (kind == 0) "test" else "production"

    /**
     * Read on each access. For kind 0 it reads the property poczta.api.test and falls back to the
     * placeholder built from the label.
     */
    val apiBaseUrl: String
        get() = System.getProperty("poczta.api.$label", "https://$label.poczta.invalid/")

    /** The OAuth client of the app in this environment. */
    val clientId: String get() = "poczta-android-$label"

    /**
     * Equal to clientId, so both change together.
     */
    val analyticsAppId: String get() = clientId

    val analyticsKey: String get() = "secret-$label"

    val analyticsEndpoint: String get() = "config"

    /**
     * Equality and hash depend on kind alone.
     */
    override fun equals(other: Any?) = other is Environment && other.kind == kind

    override fun hashCode() = kind

    companion object {
        @JvmStatic
        var current = Environment(1)

        val instance: Environment get() = current
    }
}
