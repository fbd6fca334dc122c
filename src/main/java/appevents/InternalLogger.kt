/*
 * Tags each event with the stored token and the package name, then queues it as task type 6 on the
 * event thread.
 */
package appevents

import android.content.Context
import android.os.Bundle
import app.task.TaskRunnable
import token.TokenStore

class InternalLogger(val context: Context) {
    fun logEvent(name: String, params: Bundle?) {
        val id = AccessTokenAppId(TokenStore.current(), context.packageName)
        EventQueue.executor.execute(TaskRunnable(6, id, AppEvent(name, params)))
    }
}
