/*
 * A host name, set after construction, plus a flag; DnsHelper sets the flag to true.
 */
package net

class HostRecord(val flag: Boolean) {
    var host: String? = null
}
