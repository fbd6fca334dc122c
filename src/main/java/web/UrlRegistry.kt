/*
 * One shared, synchronized list of usable hosts; MainActivity loads the first one.
 */
package web

import java.util.Collections

class UrlRegistry {
    val availableHosts: MutableList<String> = Collections.synchronizedList(ArrayList())

    companion object {
        private val instance = UrlRegistry()

        fun getInstance() = instance
    }
}
