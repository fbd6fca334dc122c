// Stand-in for the auth, IP-dispatch and graph servers: loopback HTTP on a free port that records each
// (path, body) and answers with its settable status.
package standin

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val received = CopyOnWriteArrayList<Pair<String, String>>()
    @Volatile var status = 200
    @Volatile var reply: String? = null
    val forbidden = HashSet<String>()
    val hosts = HashMap<String, List<String>>()
    val permissions = HashMap<String, String>()
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = exchange.requestBody.readBytes().decodeToString()
            received.add(path to body)
            val json = JSONObject(body)
            var code = status
            val answer = reply ?: when (path) {
                AUTH -> "{}".also { if (json.optString("clientId") in forbidden) code = 403 }
                DISPATCH -> {
                    val asked = json.getJSONArray("hosts")
                    val data = JSONArray()
                    for (i in 0 until asked.length()) hosts[asked.getString(i)]?.let {
                        data.put(JSONObject().put("host", asked.getString(i)).put("ips", JSONArray(it)))
                    }
                    JSONObject().put("data", data).toString()
                }
                "/me/permissions" -> JSONObject().put("data", JSONArray(permissions.map {
                    JSONObject().put("permission", it.key).put("status", it.value)
                })).toString()
                "/oauth/access_token" -> JSONObject().put("access_token", "token-${received.size}").put("expires_in", 3600).toString()
                else -> "{}"
            }
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        const val AUTH = "/frontoffice/authV2"
        const val DISPATCH = "/frontoffice/ipDispatch"
    }
}
