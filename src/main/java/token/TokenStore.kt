/*
 * Reads and writes the access token string in the SDK prefs, and owns one TokenRefresher.
 */
package token

import sdk.SdkState
import sdk.TokenRefresher

object TokenStore {
    private val manager = TokenRefresher()

    fun getManager() = manager

    fun current(): String? = SdkState.prefs().getString("access_token", null)

    fun save(token: String?) {
        SdkState.prefs().edit().putString("access_token", token).apply()
    }
}
