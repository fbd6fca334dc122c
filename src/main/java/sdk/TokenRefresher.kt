/*
 * Keeps the current access token and refreshes it with one batch of two requests. The first looks
 * up permissions and sorts each one into the granted, declined or expired set. The second
 * exchanges the token and fills the refresh result. Both answers land in one RefreshBatchCallback,
 * which the batch also carries in its callbacks list.
 */
package sdk

import com.facebook.AccessToken
import org.json.JSONObject
import token.TokenStore
import java.util.concurrent.atomic.AtomicBoolean

class TokenRefresher {
    var currentToken: AccessToken? = null
        private set
    val refreshing = AtomicBoolean()

    fun setCurrentToken(token: AccessToken?, save: Boolean) {
        currentToken = token
        // With save false only memory changes; with save true the token string is stored, or null
        // for a null token.
        if (save) TokenStore.save(token?.e)
    }

    fun refresh() {
        val token = currentToken ?: return
        // Only one refresh can start while the flag is set; a second call returns at once.
        if (!refreshing.compareAndSet(false, true)) return
        val callback = RefreshBatchCallback(token, this)
        val params = JSONObject().put("access_token", token.e)
        val permissions = RequestBatch.Request("/me/permissions", params, RequestCallback { response ->
            if (response.code != 200) return@RequestCallback
            val data = JSONObject(response.body!!).getJSONArray("data")
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                // Statuses other than granted, declined and expired are ignored.
                when (item.getString("status")) {
                    "granted" -> callback.permissions
                    "declined" -> callback.declinedPermissions
                    "expired" -> callback.expiredPermissions
                    else -> null
                }?.add(item.getString("permission"))
            }
            callback.permissionsCallSucceeded.set(true)
        })
        val accessToken = RequestBatch.Request("/oauth/access_token", params, RequestCallback { response ->
            if (response.code != 200) return@RequestCallback
            val json = JSONObject(response.body!!)
            val result = callback.refreshResult
            // An absent or empty field becomes null.
            result.accessToken = json.optString("access_token").ifEmpty { null }
            result.expiresAt = json.optInt("expires_at")
            result.expiresIn = json.optInt("expires_in")
            // Null when the key is absent; getLong throws if the value is present but not a
            // number.
            result.dataAccessExpirationTime = if (json.has("data_access_expiration_time")) json.getLong("data_access_expiration_time") else null
            result.graphDomain = json.optString("graph_domain").ifEmpty { null }
        })
        val batch = RequestBatch(permissions, accessToken)
        batch.callbacks.add(callback)
        batch.executeAsync()
    }

    companion object {
        val tokenStore = TokenStore
    }
}
