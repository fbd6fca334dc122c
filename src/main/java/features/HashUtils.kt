/*
 * Returns the digest as lowercase two-digit hex per byte, or null for an unknown algorithm.
 */
package features

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    fun hash(algorithm: String, bytes: ByteArray): String? = try {
        MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }
    } catch (e: NoSuchAlgorithmException) {
        null
    }
}
