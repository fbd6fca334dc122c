/*
 * A first-run flag that starts true, and a list of listeners.
 */
package web

class UrlChecker {
    var isFirst: Boolean? = true
    val listeners = ArrayList<Any>()
}
