/*
 * Sends its requests one after another on a shared pool thread and pairs each response with its
 * callback. A request without a callback is still sent but not paired.
 */
package sdk

import android.util.Pair
import app.task.TaskRunnable
import executor.TaskExecutor
import net.Http
import org.json.JSONObject

class RequestBatch(vararg val requests: Request) {
    /**
     * Objects carried along with the batch; TokenRefresher adds its result holder here.
     */
    val callbacks = ArrayList<Any>()

    // Sends each request, then dispatches the callbacks (TaskRunnable type 4).
    fun executeAsync() = TaskExecutor.shared.execute {
        val pairs = ArrayList<Pair<RequestCallback, RequestResponse>>()
        for (request in requests) {
            val response = request.send()
            request.callback?.let { pairs.add(Pair(it, response)) }
        }
        TaskRunnable(4, pairs, this).run()
    }

    class Request(val path: String, val params: JSONObject, val callback: RequestCallback? = null) {
        /**
         * The path is appended to graphUrl, for example "/me/permissions".
         */
        fun send() = Http.post(SdkState.graphUrl + path, params.toString())
    }
}
