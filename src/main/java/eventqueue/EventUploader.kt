/*
 * Collects events waiting to upload and posts them as one JSON batch to the graph server's
 * activities path for this package. Task type 10 then settles the batch by the response code. The
 * two code arrays and retryCount hold the upload state.
 */
package eventqueue

import app.task.TaskRunnable
import appevents.AppEvent
import net.Http
import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkState

object EventUploader {
    val completedStates = arrayOf(200, 400)
    val retryStates = arrayOf(-1, 500, 503)
    var retryCount = 0
    private val pending = ArrayList<AppEvent>()

    fun pendingEvents() = pending

    // Uploads the pending events, then settles them by the answer's code (TaskRunnable type 10).
    fun upload() {
        // Takes and clears the list under the lock, so events added during the post wait for the
        // next upload.
        val taken = synchronized(this) { ArrayList(pending).also { pending.clear() } }
        val body = JSONObject().put("events", JSONArray(taken.map { it.json }))
        val code = Http.post("${SdkState.graphUrl}/${SdkState.getApplicationId()}/activities", body.toString()).code
        TaskRunnable(10, code, taken).run()
    }
}
