/*
 * Wraps an InternalLogger and holds one flush behavior for the whole process, AUTO until changed.
 */
package appevents

import android.content.Context

class EventsLogger(context: Context) {
    val loggerImpl = InternalLogger(context)

    companion object {
        private var flushBehavior = FlushBehavior.AUTO

        fun getFlushBehavior() = flushBehavior

        fun setFlushBehavior(behavior: FlushBehavior) {
            flushBehavior = behavior
        }
    }
}
