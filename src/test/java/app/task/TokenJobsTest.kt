/*
 * Tests TaskRunnable jobs 3 and 4, which refresh the current access token held by the TokenStore
 * manager. The init block points SdkState at a loopback StandInServer and installs an old token
 * before each test. Job 3 is run end to end: it queries the server for permissions and a new
 * token, then swaps the token in on its own thread, so the test polls for the swap. Job 4 is
 * driven through dispatch, which hands it one request callback and a batch holding a
 * RefreshBatchCallback. Each job must finish with the manager's refreshing flag cleared.
 */
package app.task

import android.util.Pair
import com.facebook.AccessToken
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.RefreshBatchCallback
import sdk.RequestBatch
import sdk.RequestCallback
import sdk.RequestResponse
import sdk.SdkState
import standin.StandInServer
import token.TokenStore
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TokenJobsTest {
    private val server = StandInServer()
    private val manager = TokenStore.getManager()
    /**
     * The zero dates let a refreshed value be told from the old one, while user, app, Date(5000)
     * and "graph" are the values the refresh tests expect to carry over.
     */
    private val token = AccessToken("old", "app", "user", setOf("old"), setOf(), setOf(), "src", Date(0), Date(0), Date(5000), "graph")

    init {
        SdkState.init(RuntimeEnvironment.getApplication())
        SdkState.graphUrl = server.url
        // Cleared so that job 3 is not skipped: the second test shows that job 3 does nothing
        // while this flag is true.
        manager.refreshing.set(false)
        manager.setCurrentToken(token, false)
    }

    @After
    fun tearDown() = server.stop()

    // Runs job 4 for a batch whose one request callback fills the refresh result.
    private fun dispatch(refreshed: AccessToken = token, fill: (RefreshBatchCallback) -> Unit): AccessToken? {
        val callback = RefreshBatchCallback(refreshed, manager)
        val batch = RequestBatch().also { it.callbacks.add(callback) }
        // The callback fills the refresh result only when it is called, so the outcome shows
        // whether job 4 ran it before applying the result.
        val pairs = arrayListOf(Pair(RequestCallback { fill(callback) }, RequestResponse(200, "{}")))
        // Marked as a refresh in progress, so the assertion below proves that job 4 clears the
        // flag.
        manager.refreshing.set(true)
        TaskRunnable(4, pairs, batch).run()
        assertFalse(manager.refreshing.get())
        return manager.currentToken
    }

    @Test
    fun job3RefreshesTheCurrentToken() {
        server.permissions.putAll(mapOf("email" to "granted", "friends" to "declined", "ads" to "expired"))
        TaskRunnable(3, manager, null).run()
        // Job 3 finishes asynchronously, so the test waits until the token instance changes and
        // the flag drops.
        waitFor { manager.currentToken !== token && !manager.refreshing.get() }
        val fresh = manager.currentToken!!
        // Permissions are fetched before the token exchange.
        assertEquals(listOf("/me/permissions", "/oauth/access_token"), server.received.map { it.first })
        // The server names the token after its request count, so this second request yields
        // "token-2".
        assertTrue(fresh.e.startsWith("token-"))
        assertEquals(fresh.e, TokenStore.current())
        // Each permission status is sorted into its own set: granted into b, declined into c and
        // expired into d.
        assertEquals(listOf(setOf("email"), setOf("friends"), setOf("ads")), listOf(fresh.b, fresh.c, fresh.d))
        // The server's expires_in of 3600 s becomes now plus 3,600,000 ms, checked to within 5 s.
        assertEquals(System.currentTimeMillis() + 3600_000.0, fresh.a.time.toDouble(), 5000.0)
        assertEquals(listOf("user", "app", Date(5000), "graph"), listOf(fresh.w, fresh.v, fresh.C, fresh.H))
        assertTrue(fresh.lastRefresh.time > 0)
    }

    @Test
    fun job3DoesNothingWithoutTokenOrWhileRefreshing() {
        manager.refreshing.set(true)
        TaskRunnable(3, manager, null).run()
        manager.refreshing.set(false)
        manager.setCurrentToken(null, false)
        TaskRunnable(3, manager, null).run()
        // There is nothing to poll for, so the test sleeps to give any stray request time to
        // arrive.
        Thread.sleep(300)
        assertFalse(manager.refreshing.get())
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun job4RunsRequestCallbacksBeforeApplyingResult() {
        assertEquals("fresh", dispatch { it.refreshResult.accessToken = "fresh" }!!.e)
    }

    @Test
    fun unreturnedFieldsAndFailedPermissionsKeepOldValues() {
        val fresh = dispatch {
            // 2_000_000_000 s becomes Date(2_000_000_000_000 ms); the assertion shows that
            // expiresAt, not expiresIn, sets the expiry.
            it.refreshResult.expiresAt = 2_000_000_000
            it.refreshResult.expiresIn = 3600
            // Adding "email" here does not replace the granted set: the old {"old"} is kept.
            it.permissions.add("email")
        }!!
        assertEquals(Date(2_000_000_000_000L), fresh.a)
        assertEquals(listOf("old", setOf("old"), Date(5000), "graph"), listOf(fresh.e, fresh.b, fresh.C, fresh.H))
    }

    @Test
    fun tokenOfAnotherUserIsNotReplaced() {
        // A refreshed token for user "other" does not match the current "user", so the same
        // instance stays current.
        assertSame(token, dispatch(AccessToken("e", "app", "other", setOf(), setOf(), setOf(), null, Date(0), Date(0), null, null)) { it.refreshResult.accessToken = "fresh" })
    }
}
