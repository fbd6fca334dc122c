/*
 * Holds the event store, one daemon thread for event work and the pending timed flush. flush moves
 * every stored event into the uploader's pending list, then uploads.
 */
package appevents

import eventqueue.EventUploader
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture

object EventQueue {
    val store = EventStorage()
    val executor = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
    var scheduledFuture: ScheduledFuture<*>? = null
    val flushRunnable = Runnable {
        // Cleared before flushing, so the field no longer points at the timer that fired.
        scheduledFuture = null
        flush(FlushReason.TIMER)
    }

    fun flush(reason: FlushReason) {
        val events = synchronized(store) { store.takeAll() }
        synchronized(EventUploader) { EventUploader.pendingEvents().addAll(events) }
        EventUploader.upload()
    }
}
