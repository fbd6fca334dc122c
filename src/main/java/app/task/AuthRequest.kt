/*
 * Builds a JSON body from the trigger name, fail times, client id and both info strings, posts it
 * to api and passes the response to onResult. The optional socket factory is used only for HTTPS.
 * api must be non-null.
 */
package app.task

import client.ClientCore
import net.Http
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLSocketFactory

// One auth call to the auth endpoint; its response goes to onResult.
class AuthRequest(val trigger: AuthTrigger, val failTimes: String?, val api: String?, val client: ClientCore, val info: String?, val grpcInfo: String?) : Runnable {
    var onResult: SharedHandler? = null
    var networkSecurityConfig: SSLSocketFactory? = null
    val cancelled = AtomicBoolean()

    override fun run() {
        // Checked only once, before the post, so a cancel after this point does not stop the call.
        if (cancelled.get()) return
        val json = JSONObject().put("trigger", trigger.name).put("failTimes", failTimes)
            .put("clientId", client.getClientInfo().id).put("info", info).put("grpcInfo", grpcInfo)
        onResult?.onResult(Http.post(api!!, json.toString(), networkSecurityConfig))
    }
}
