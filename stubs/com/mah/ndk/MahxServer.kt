// Stand-in for the native engine: it keeps the IPs and flag it was handed, by host.
package com.mah.ndk

import java.util.concurrent.ConcurrentHashMap

object MahxServer {
    val resolved = ConcurrentHashMap<String, Pair<String, Int>>()

    fun OooO00o(host: String, ips: String, flag: Int) {
        resolved[host] = ips to flag
    }
}
