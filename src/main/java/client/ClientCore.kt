/*
 * Bundles a client's identity, its runtime flags, its DNS helper and a private preferences file
 * named client. Db reads the auth URL, the dispatch URL and the DNS switch on every access, so
 * edits to the prefs take effect at once. The DNS switch defaults to true.
 */
package client

import android.content.Context
import android.content.SharedPreferences
import dispatch.DnsHelper
import net.ClientInfo

class ClientCore(context: Context, private val clientInfo: ClientInfo) {
    val configure = Configure()
    val dns = DnsHelper(this)
    private val db = Db(context.getSharedPreferences("client", Context.MODE_PRIVATE))

    fun getDb() = db

    fun getClientInfo() = clientInfo

    class Configure {
        var isNMRestrict = false
        var aidlSleepTime: Long = 0
    }

    // The settings that point the app at its servers.
    class Db(val prefs: SharedPreferences) {
        val authUrl: String? get() = prefs.getString("auth_url", null)
        val dispatchUrl: String? get() = prefs.getString("dispatch_url", null)
        val dnsEnabled: Boolean get() = prefs.getBoolean("dns_enabled", true)
    }
}
