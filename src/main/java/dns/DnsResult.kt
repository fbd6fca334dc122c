package dns

// Flags: 0 fresh query, 1 cache, 2 local resolver, 3 empty answer.
class DnsResult(val flag: Int, var host: String?, var ips: String?, private var refs: Int) {
    fun release() {
        if (--refs <= 0) {
            host = null
            ips = null
        }
    }
}
