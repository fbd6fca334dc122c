package appevents

import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkState
import java.io.File

// The events logged since the last flush, per session.
class EventStorage {
    private val sessions = HashMap<AccessTokenAppId, SessionEvents>()

    fun getSessionEvents(id: AccessTokenAppId) = sessions.getOrPut(id) { SessionEvents() }

    fun getEventCount() = sessions.values.sumOf { it.size }

    fun takeAll(): List<AppEvent> = sessions.values.flatten().also { sessions.clear() }

    companion object {
        // Appends the session's events as one JSON line to the app's files dir.
        fun persist(id: AccessTokenAppId, events: SessionEvents) {
            val line = JSONObject().put("appId", id.applicationId).put("events", JSONArray(events.map { it.json }))
            File(SdkState.getContext().filesDir, "persisted_events").appendText("$line\n")
        }
    }
}
