package account

import java.security.MessageDigest

/** Turns a login into the anonymous account id that analytics and crash reports get. */
object AccountId {

    /** SHA-256 of the lower-cased login, as hex. */
    @JvmStatic
    fun hash(login: String): String =
        MessageDigest.getInstance("SHA-256").digest(login.trim().lowercase().toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** The account id for a login, or null when there is no login. */
    @JvmStatic
    fun accountIdFor(login: String): String? = if (login.isEmpty()) null else hash(login)
}
