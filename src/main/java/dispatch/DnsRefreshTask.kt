/*
 * Walks a snapshot of the cached groups and re-queries each one. Any array answer is merged back
 * under the cache lock, then the task reschedules itself on the shared pool.
 */
package dispatch

import executor.TaskExecutor
import org.json.JSONArray
import org.json.JSONException

// Re-queries every cached group every 300 s.
class DnsRefreshTask(val helper: DnsHelper) : Runnable {
    override fun run() {
        // The copy is taken under the lock, so the network queries run without holding it.
        for (group in synchronized(helper.cache) { helper.cache.values.toList() }) {
            val response = helper.query(group) ?: continue
            try {
                val data = DnsHelper.parse(response).data as JSONArray?
                if (data != null) synchronized(helper.cache) { DnsHelper.merge(data, group) }
            } catch (e: JSONException) {
            }
        }
        // Rescheduled even when every query failed.
        helper.refreshTask = TaskExecutor.shared.schedule(this, 300)
    }
}
