/*
 * Wraps one event as JSON: its name under _eventName plus each bundle entry, copied at
 * construction.
 */
package appevents

import android.os.Bundle
import org.json.JSONObject

class AppEvent(val name: String, val params: Bundle?) {
    val json: JSONObject = JSONObject().put("_eventName", name).also { json ->
        params?.keySet()?.forEach { json.put(it, params.get(it)) }
    }
}
