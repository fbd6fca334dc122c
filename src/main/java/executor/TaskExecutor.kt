/*
 * Wraps a two-thread scheduled pool of daemon threads in one shared instance. Each submission
 * returns a Task whose cancel never interrupts a job already running.
 */
package executor

import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

// The app's shared scheduled pool of daemon threads.
class TaskExecutor {
    private val pool = Executors.newScheduledThreadPool(2) { Thread(it).apply { isDaemon = true } }

    fun execute(runnable: Runnable) = Task(pool.submit(runnable))

    /**
     * The delay is in whole seconds; DnsRefreshTask passes 300.
     */
    fun schedule(runnable: Runnable, seconds: Long): Task? = Task(pool.schedule(runnable, seconds, TimeUnit.SECONDS))

    class Task(val future: Future<*>) {
        fun cancel() {
            future.cancel(false)
        }
    }

    companion object {
        val shared = TaskExecutor()
    }
}
