/*
 * Builds one fixed 128-bit AES key from the first 16 bytes of a SHA-256 digest of a constant
 * string.
 */
package util

import java.security.MessageDigest
import javax.crypto.spec.SecretKeySpec

/** The AES key of the password that older versions stored (AppPrefs.getCredentials reads it). */
object CryptoKeys {
    @JvmStatic
    val secretKey = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("pl.obsalix.poczta".toByteArray()).copyOf(16),
        "AES"
    )
}
