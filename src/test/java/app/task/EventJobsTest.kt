/*
 * Exercises the event jobs. Job 6 stores an event and schedules or forces a flush, and job 7
 * appends a session to a file. Job 8 logs an init event when the kits mask changes, and job 10
 * settles an upload by its code. Jobs 11 and 15 forward events to the logger. The singletons
 * outlive a single test, so init resets them and tearDown cancels the timer.
 */
package app.task

import android.os.Bundle
import appevents.AccessTokenAppId
import appevents.AppEvent
import appevents.EventQueue
import appevents.EventsLogger
import appevents.FlushBehavior
import appevents.InternalLogger
import appevents.SessionEvents
import com.facebook.login.s_2
import eventqueue.EventUploader
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.SdkState
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EventJobsTest {
    private val server = StandInServer()
    private val context = RuntimeEnvironment.getApplication()
    private val id = AccessTokenAppId(null, "app")
    private val event = AppEvent("e", null)

    init {
        SdkState.init(context)
        SdkState.graphUrl = server.url
        // Drains events left by earlier tests in the same process.
        EventQueue.store.takeAll()
        EventUploader.pendingEvents().clear()
        EventUploader.retryCount = 0
        EventsLogger.setFlushBehavior(FlushBehavior.AUTO)
    }

    @After
    fun tearDown() {
        EventQueue.scheduledFuture?.cancel(false)
        EventQueue.scheduledFuture = null
        server.stop()
    }

    // The names of the events that reached the store through the logger.
    private fun loggedNames(): List<String> {
        // An empty task on the single event thread finishes only after the logs queued before it
        // have run.
        EventQueue.executor.submit {}.get()
        return EventQueue.store.takeAll().map { it.name }
    }

    @Test
    fun job6SchedulesOneFlushThenFlushesPast100() {
        // The first event schedules the timer flush.
        TaskRunnable(6, id, event).run()
        val flush = EventQueue.scheduledFuture
        assertNotNull(flush)
        repeat(99) { TaskRunnable(6, id, event).run() }
        // The later events reuse the same pending flush.
        assertSame(flush, EventQueue.scheduledFuture)
        assertTrue(server.received.isEmpty())
        // The 101st event passes the 100-event threshold, so all 101 are posted at once and the
        // store empties.
        TaskRunnable(6, id, event).run()
        assertEquals("/${context.packageName}/activities", server.received.single().first)
        assertEquals(101, JSONObject(server.received.single().second).getJSONArray("events").length())
        assertEquals(0, EventQueue.store.getEventCount())
    }

    @Test
    fun explicitOnlyNeverFlushesAtThreshold() {
        EventsLogger.setFlushBehavior(FlushBehavior.EXPLICIT_ONLY)
        // All 101 events stay stored and nothing is posted.
        repeat(101) { TaskRunnable(6, id, event).run() }
        assertEquals(101, EventQueue.store.getEventCount())
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun job7PersistsSessionEvents() {
        TaskRunnable(7, id, SessionEvents().apply { add(event) }).run()
        // The appended file line holds each event's JSON.
        assertTrue(File(context.filesDir, "persisted_events").readText().contains("\"_eventName\":\"e\""))
    }

    @Test
    fun job8LogsInitOnlyWhenKitsMaskChanges() {
        val prefs = SdkState.prefs()
        // The stored mask 5 differs from the current one, so job 8 logs fb_sdk_initialize and
        // stores 0. A second run sees no change and logs nothing.
        prefs.edit().putInt("kitsBitmask", 5).commit()
        TaskRunnable(8, context, InternalLogger(context)).run()
        assertEquals(0, prefs.getInt("kitsBitmask", -1))
        assertEquals(listOf("fb_sdk_initialize"), loggedNames())
        TaskRunnable(8, context, InternalLogger(context)).run()
        assertEquals(listOf<String>(), loggedNames())
    }

    @Test
    fun job10RequeuesRetriesFiveTimesThenClears() {
        val pending = EventUploader.pendingEvents()
        val newer = AppEvent("newer", null)
        pending.add(newer)
        // 200 is a completed code, so the batch is dropped and the newer pending event stays.
        TaskRunnable(10, 200, listOf(event)).run()
        assertEquals(listOf(newer), pending)
        // Each retry code puts the batch back ahead of newer events, and five retries are allowed.
        repeat(5) { TaskRunnable(10, 500, listOf(event)).run() }
        assertEquals(List(5) { event } + newer, pending)
        // The sixth retry clears the pending list and resets retryCount to 0.
        TaskRunnable(10, -1, listOf(event)).run()
        assertTrue(pending.isEmpty())
        assertEquals(0, EventUploader.retryCount)
    }

    @Test
    fun job11And15ForwardEventsToTheLogger() {
        // Job 11 logs the given name, and job 15 logs fb_mobile_login_heartbeat, in that order.
        TaskRunnable(11, "forwarded", Bundle()).run()
        TaskRunnable(15, s_2(context), Bundle()).run()
        assertEquals(listOf("forwarded", "fb_mobile_login_heartbeat"), loggedNames())
    }
}
