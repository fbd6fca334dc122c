/*
 * Drives auth job 0 and network job 1 against a StandInServer. The tests check the posted body,
 * the fail-time list kept in prefs and the cancelling of a superseded request. They also check the
 * forbidden flag with its re-auth hour and the restriction that lifts after the sleep time. Each
 * test builds a fresh client whose auth URL points at the server.
 */
package app.task

import app.task.AuthTrigger.AUTH_NETWORK_CHANGE
import app.task.AuthTrigger.AUTH_START
import client.ClientCore
import net.ClientInfo
import net.NetworkCallback
import net.NetworkMonitor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val server = StandInServer()
    private val info = ClientInfo("client-1", "model")
    private val auth = AuthTask(ClientCore(RuntimeEnvironment.getApplication(), info), "model", null).also {
        it.db.prefs.edit().putString("auth_url", server.url + StandInServer.AUTH).commit()
    }
    private val prefs = auth.db.prefs

    @After
    fun tearDown() = server.stop()

    /**
     * Runs job 0 on the test thread; the tests wait for its HTTP effects with waitFor.
     */
    private fun trigger(trigger: AuthTrigger) = TaskRunnable(0, auth, trigger).run()

    /**
     * Parses the body of the index-th request the server received, in arrival order.
     */
    private fun request(index: Int) = JSONObject(server.received[index].second)

    @Test
    fun job0SendsAuthAndOkClearsFailList() {
        // A preset list "42" must be sent as failTimes, then cleared by the 200 answer.
        prefs.edit().putString("auth_fail_time_list", "42").commit()
        trigger(AUTH_START)
        waitFor { prefs.getString("auth_fail_time_list", null) == null }
        assertEquals("AUTH_START", request(0).getString("trigger"))
        assertEquals("client-1", request(0).getString("clientId"))
        assertEquals("42", request(0).getString("failTimes"))
    }

    @Test
    fun secondTriggerCancelsFirst() {
        trigger(AUTH_START)
        val first = auth.authRequest
        // The second trigger must mark the first request cancelled, so only one post reaches the
        // server.
        trigger(AUTH_START)
        assertTrue(first.cancelled.get())
        waitFor { server.received.isNotEmpty() }
        // Gives a late duplicate time to arrive before the count is checked.
        Thread.sleep(300)
        assertEquals(1, server.received.size)
    }

    @Test
    fun failuresAppendTimesThatTheNextRequestCarries() {
        // A 500 answer appends the current time to the fail list.
        server.status = 500
        trigger(AUTH_START)
        waitFor { !prefs.getString("auth_fail_time_list", "").isNullOrEmpty() }
        val failList = prefs.getString("auth_fail_time_list", "")
        server.status = 200
        trigger(AUTH_START)
        waitFor { prefs.getString("auth_fail_time_list", null) == null }
        // The next request carries the whole stored list, which the 200 then clears.
        assertEquals(failList, request(1).getString("failTimes"))
        // With the server stopped the post fails with code -1, which also counts as a failure.
        server.stop()
        trigger(AUTH_START)
        waitFor { !prefs.getString("auth_fail_time_list", "").isNullOrEmpty() }
    }

    @Test
    fun forbiddenAndReAuthHour() {
        // The server answers 403 for this client id, which sets isForbidden.
        server.forbidden.add("client-1")
        trigger(AUTH_START)
        waitFor { auth.isForbidden }
        // A network-change trigger while forbidden sets reAuthHour to 10 and keeps the flag.
        trigger(AUTH_NETWORK_CHANGE)
        assertEquals(10, auth.reAuthHour)
        assertTrue(auth.isForbidden)
        // An AUTH_START trigger resets both the hour and the flag.
        trigger(AUTH_START)
        assertEquals(0, auth.reAuthHour)
        assertFalse(auth.isForbidden)
    }

    @Test
    fun restrictionLiftsAfterSleep() {
        // While restricted with a sleep time of 1, a network-change trigger schedules no request.
        auth.client.configure.isNMRestrict = true
        auth.client.configure.aidlSleepTime = 1
        trigger(AUTH_NETWORK_CHANGE)
        assertNull(auth.task)
        // AUTH_START still posts, and the test waits until AuthAction lifts the restriction.
        trigger(AUTH_START)
        waitFor { !auth.client.configure.isNMRestrict && server.received.size == 1 }
        // Once the restriction is lifted, a network-change trigger posts too.
        trigger(AUTH_NETWORK_CHANGE)
        waitFor { server.received.size == 2 }
        assertEquals("AUTH_NETWORK_CHANGE", request(1).getString("trigger"))
    }

    @Test
    fun job1CancelsPendingAuthWhenHostsDoNotResolve() {
        trigger(AUTH_START)
        // Job 1 without a callback leaves the pending request alone.
        TaskRunnable(1, NetworkMonitor(), null).run()
        assertFalse(auth.task!!.future.isCancelled)
        // With a callback naming this task, job 1 calls onUnreachable, which cancels the pending
        // future.
        TaskRunnable(1, NetworkMonitor(), NetworkCallback(auth, info)).run()
        assertTrue(auth.task!!.future.isCancelled)
    }
}
