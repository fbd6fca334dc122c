/*
 * Checks the order in which job 2 resolves a domain. An answer from the dispatch server comes
 * first with flag 0, and a repeat lookup comes from the cache with flag 1. When the server gives
 * no usable answer, the local resolver is used, with flag 2, or 3 when nothing resolves. Each
 * result is read from MahxServer.resolved as an IPs-and-flag pair.
 */
package app.task

import client.ClientCore
import com.mah.ndk.MahxServer
import dns.DnsResult
import net.ClientInfo
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class DnsJobTest {
    private val server = StandInServer()
    private val core = ClientCore(RuntimeEnvironment.getApplication(), ClientInfo("c1", "model")).also {
        it.getDb().prefs.edit().putString("dispatch_url", server.url + StandInServer.DISPATCH).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun resolve(domain: String): Pair<String, Int>? {
        // Removes any old result so the returned pair comes from this run.
        MahxServer.resolved.remove(domain)
        TaskRunnable(2, core, domain).run()
        return MahxServer.resolved[domain]
    }

    @Test
    fun job2ResolvesThroughDispatchThenCache() {
        server.hosts["a.test"] = listOf("1.2.3.4", "5.6.7.8")
        server.hosts["b.test"] = listOf("9.9.9.9")
        assertEquals("1.2.3.4;5.6.7.8" to 0, resolve("a.test"))
        // The first dispatch answer starts the refresh task.
        val started = core.dns.refreshTask!!
        assertEquals("1.2.3.4;5.6.7.8" to 1, resolve("a.test"))
        // The refresh task's first run ends by scheduling itself again in 300 s.
        waitFor { core.dns.refreshTask !== started }
        val scheduled = core.dns.refreshTask
        // A new domain is answered by the server with flag 0 and starts no second refresh task.
        assertEquals("9.9.9.9" to 0, resolve("b.test"))
        assertSame(scheduled, core.dns.refreshTask)
    }

    @Test
    fun parsedAnswerWithoutIpsSkipsLocalResolver() {
        // The server answers without IPs for localhost, so job 2 returns flag 3 without asking the
        // local resolver, and no refresh starts.
        assertEquals("" to 3, resolve("localhost"))
        assertNull(core.dns.refreshTask)
    }

    @Test
    fun missingOrBadAnswerFallsBackToLocalResolver() {
        // A 500 gives no answer, so localhost resolves locally with flag 2 and an unknown name
        // gets flag 3.
        server.status = 500
        assertEquals("127.0.0.1" to 2, resolve("localhost"))
        assertEquals("" to 3, resolve("unknown.invalid"))
        server.status = 200
        // A body that is not JSON also falls back to the local resolver.
        server.reply = "not json"
        assertEquals("127.0.0.1" to 2, resolve("localhost"))
    }

    @Test
    fun disabledDnsUsesOnlyLocalResolver() {
        // With dns_enabled false the server is never asked, even for a host it knows.
        core.getDb().prefs.edit().putBoolean("dns_enabled", false).commit()
        server.hosts["localhost"] = listOf("9.9.9.9")
        assertEquals("127.0.0.1" to 2, resolve("localhost"))
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun dispatchHostIsLookedUpLocallyAndCached() {
        // The dispatch server's own host is resolved locally without a post, and its second lookup
        // is served from the cache with flag 1.
        assertEquals("127.0.0.1" to 2, resolve("127.0.0.1"))
        assertEquals("127.0.0.1" to 1, resolve("127.0.0.1"))
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun releaseClearsAtZeroReferences() {
        // Two references: the first release keeps the fields and the second clears them.
        val result = DnsResult(0, "a.test", "1.2.3.4", 2).apply { release() }
        assertEquals("a.test", result.host)
        result.release()
        assertNull(result.ips)
    }
}
