/*
 * Resolves domains either through the dispatch server or through the local resolver, caching IPs
 * per client id as DomainGroup entries. query posts a group's id, info and host list. merge writes
 * returned IPs into existing entries, and save adds or replaces one host's entry. save and
 * DnsRefreshTask both synchronize on the cache map itself.
 */
package dispatch

import android.text.TextUtils
import client.ClientCore
import dns.DnsResult
import executor.TaskExecutor
import net.Http
import net.HostRecord
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.UnknownHostException

// Resolves domains through the IP dispatch server, keeping the answers per client id.
class DnsHelper(val core: ClientCore) {
    /**
     * Keyed by client id, which may be null; each value holds that client's domains.
     */
    val cache = HashMap<String?, DomainGroup>()
    /**
     * The pending refresh run, replaced each time DnsRefreshTask reschedules itself.
     */
    var refreshTask: TaskExecutor.Task? = null

    // The dispatch server's answer on 200, else null.
    fun query(group: DomainGroup): String? {
        val url = core.getDb().dispatchUrl
        val body = JSONObject().put("id", group.id).put("info", group.info).put("hosts", JSONArray(group.domains.keys))
        // A null or empty stored URL falls back to the built-in dispatch endpoint.
        val response = Http.post(if (TextUtils.isEmpty(url)) "https://api.example/frontoffice/ipDispatch" else url!!, body.toString())
        return if (response.code == 200) response.body else null
    }

    fun save(ips: DomainIps, group: DomainGroup) {
        synchronized(cache) {
            // Creates the group on first save, copying its id and info; the record's host must be
            // set.
            cache.getOrPut(group.id) { DomainGroup(group.id, group.info, HashMap()) }.domains[ips.record.host!!] = ips
        }
    }

    fun dispatchLookup(id: String?, domain: String): DnsResult {
        val result = localLookup(domain)
        // Only a non-empty local answer is cached; a failed lookup leaves the cache unchanged.
        if (!result.ips.isNullOrEmpty()) {
            // The single local address becomes a one-item IP list.
            val ips = DomainIps(HostRecord(true).also { it.host = domain }).also { it.ips = listOf(result.ips!!) }
            save(ips, DomainGroup(id, null, HashMap()))
        }
        return result
    }

    class Answer(val data: Any?)

    companion object {
        /**
         * Throws JSONException when the body is not a JSON object; a missing data key gives null
         * data.
         */
        fun parse(response: String?) = Answer(JSONObject(response).opt("data"))

        // Copies each {host, ips} into the group's entry for that host; true when any host got IPs.
        fun merge(array: JSONArray, group: DomainGroup): Boolean {
            var any = false
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                // Hosts not already in the group are skipped, so an answer never adds new hosts.
                val entry = group.domains[item.getString("host")] ?: continue
                val ips = item.getJSONArray("ips")
                entry.ips = List(ips.length()) { ips.getString(it) }
                if (entry.ips.isNotEmpty()) any = true
            }
            return any
        }

        fun localLookup(domain: String): DnsResult = try {
            // Flag 2 with the resolved address; an IP literal resolves to itself.
            DnsResult(2, domain, InetAddress.getByName(domain).hostAddress, 1)
        } catch (e: UnknownHostException) {
            // Flag 3 when the name does not resolve.
            DnsResult(3, domain, "", 1)
        }
    }
}
