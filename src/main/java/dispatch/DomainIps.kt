/*
 * One host's record and its IPs, empty until merged or saved.
 */
package dispatch

import net.HostRecord

class DomainIps(val record: HostRecord) {
    var ips: List<String> = emptyList()
}
