package app.task

import client.ClientCore
import executor.TaskExecutor
import net.ClientInfo
import net.NetworkListener
import javax.net.ssl.SSLSocketFactory

// A client's auth state: the pending request and the forbidden / re-auth flags.
class AuthTask(val client: ClientCore, val info: String?, val grpcInfo: String?, val networkSecurityConfig: SSLSocketFactory? = null) : NetworkListener {
    val db = client.getDb()
    var task: TaskExecutor.Task? = null
    var netChangeTask: TaskExecutor.Task? = null
    lateinit var authRequest: AuthRequest
    var reAuthHour = 0
    var isForbidden = false

    // No network, no auth: the pending request is dropped.
    override fun onUnreachable(info: ClientInfo) {
        task?.cancel()
    }
}
