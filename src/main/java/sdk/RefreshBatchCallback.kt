/*
 * Gathers a token refresh batch's answers: the permissions sorted by status, whether the
 * permissions call succeeded, and the new token fields. TokenRefresher's request callbacks fill
 * them in.
 */
package sdk

import com.facebook.AccessToken
import java.util.concurrent.atomic.AtomicBoolean

// What a token refresh returned, filled by the batch's request callbacks.
class RefreshBatchCallback(val token: AccessToken, val manager: TokenRefresher) {
    val refreshResult = RefreshResult()
    val permissionsCallSucceeded = AtomicBoolean()
    val permissions = HashSet<String>()
    val declinedPermissions = HashSet<String>()
    val expiredPermissions = HashSet<String>()

    class RefreshResult {
        var accessToken: String? = null
        // Stays 0 when the answer lacks expires_at, because optInt defaults to 0.
        var expiresAt = 0
        var expiresIn = 0
        var dataAccessExpirationTime: Long? = null
        var graphDomain: String? = null
    }
}
