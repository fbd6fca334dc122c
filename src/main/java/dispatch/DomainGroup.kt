/*
 * getIps joins IPs with ";", giving null for an unknown host or an empty list.
 */
package dispatch

class DomainGroup(val id: String?, val info: String?, val domains: HashMap<String, DomainIps>) {
    fun getIps(domain: String): String? = domains[domain]?.ips?.takeIf { it.isNotEmpty() }?.joinToString(";")
}
