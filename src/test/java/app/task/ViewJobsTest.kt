/*
 * Tests the view-tracking, indexing and scheduling jobs of TaskRunnable against a loopback
 * StandInServer set as the graph URL. Job 9 records EditText contents in a ViewObserver, and job
 * 12 schedules a repeating indexing timer on a ViewIndexer. Job 13 uploads a view tree only when
 * its MD5 hash changes. Job 14 records which features are enabled, and job 16 finishes a scheduler
 * job. The last test shows that CrashGuard stops calling into a class once it has thrown, which is
 * why it must run last.
 */
package app.task

import android.app.job.JobParameters
import android.widget.EditText
import android.widget.TextView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import appevents.EventsStartup
import crash.CrashGuard
import features.Feature
import features.HashUtils
import indexing.ViewIndexer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.FeatureAction
import sdk.SdkState
import standin.StandInServer
import token.TokenStore
import viewtracking.ViewObserver
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// Named in order: the last test leaves ViewObserver flagged by CrashGuard.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ViewJobsTest {
    private val server = StandInServer()
    private val context = RuntimeEnvironment.getApplication()

    init {
        SdkState.init(context)
        // Job 13's uploads go to this URL, so the server records them.
        SdkState.graphUrl = server.url
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun job09KeepsEditTextsOnly() {
        val observer = ViewObserver()
        TaskRunnable(9, EditText(context).apply { id = 7; setText("hi") }, observer).run()
        TaskRunnable(9, TextView(context).apply { id = 8; text = "no" }, observer).run()
        // Only the EditText is kept, keyed by its view id; the TextView is dropped.
        assertEquals(mapOf(7 to "hi"), observer.texts)
    }

    @Test
    fun job12RunsEverySecondAndRestarts() {
        // Starting from a non-null hash shows that job 12 clears it when it starts.
        val indexer = ViewIndexer().apply { lastTreeHash = "old" }
        // Two ticks within 3 s prove that the task repeats, not just that it runs once.
        val ticks = CountDownLatch(2)
        val task = object : TimerTask() {
            override fun run() = ticks.countDown()
        }
        TaskRunnable(12, indexer, task).run()
        assertTrue(ticks.await(3, TimeUnit.SECONDS))
        assertNull(indexer.lastTreeHash)
        val old = indexer.indexingTimer!!
        TaskRunnable(12, indexer, task).run()
        // Restarting cancels the previous Timer, and java.util.Timer throws IllegalStateException
        // when a cancelled timer is asked to schedule.
        assertThrows(IllegalStateException::class.java) { old.schedule(task, 0) }
    }

    @Test
    fun job13SendsChangedTreesOnly() {
        // Job 13 reads this token into the access_token field of the upload.
        TokenStore.save("token-1")
        val indexer = ViewIndexer()
        TaskRunnable(13, "tree-1", indexer).run()
        // The same tree gives the same MD5 hash, so the second run sends nothing and only one
        // request arrives.
        TaskRunnable(13, "tree-1", indexer).run()
        assertEquals("/${context.packageName}/app_indexing", server.received.single().first)
        assertEquals("token-1", JSONObject(server.received.single().second).getString("access_token"))
        assertEquals(HashUtils.hash("MD5", "tree-1".toByteArray()), indexer.lastTreeHash)
        // With a 500 reply the upload is still sent, but the stored hash stays at tree-1, so the
        // tree counts as unsent.
        server.status = 500
        TaskRunnable(13, "tree-2", indexer).run()
        assertEquals(2, server.received.size)
        assertEquals(HashUtils.hash("MD5", "tree-1".toByteArray()), indexer.lastTreeHash)
    }

    @Test
    fun job14ChecksAllFeatures() {
        // commit writes the preference synchronously, so job 14 sees the disabled feature.
        SdkState.prefs().edit().putStringSet("disabled_features", setOf(Feature.AAM.name)).commit()
        FeatureAction.enabledActions.clear()
        TaskRunnable(14, EventsStartup(), null).run()
        // An entry is recorded for each of 15 features, and the single false entry sits at key 6.
        assertEquals(15, FeatureAction.enabledActions.size)
        assertEquals(false, FeatureAction.enabledActions[6])
        assertEquals(14, FeatureAction.enabledActions.values.count { it })
    }

    @Test
    fun job16FinishesWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        val params = JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)
        TaskRunnable(16, service, params).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun zCrashGuardSkipsAClassAfterItThrew() {
        val observer = ViewObserver()
        TaskRunnable(9, object : EditText(context) {
            // Throwing from getId makes job 9 fail inside ViewObserver, which CrashGuard then
            // flags.
            override fun getId(): Int = throw IllegalStateException()
        }, observer).run()
        assertTrue(CrashGuard.isCrashing(ViewObserver::class.java))
        // Once the class is flagged, job 9 skips even a normal EditText, so nothing is recorded.
        TaskRunnable(9, EditText(context).apply { id = 7 }, observer).run()
        assertTrue(observer.texts.isEmpty())
    }
}
