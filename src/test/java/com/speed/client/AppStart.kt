/*
 * Starts the app against a loopback StandInServer and prints what it received. The auth and
 * dispatch URLs are written to the "client" preferences before MainActivity is built, then the
 * test waits for the start-up auth request. Job 20 then reports "localhost" as a usable host to
 * the activity, and the main looper is idled so the resulting page load lands.
 */
package com.speed.client

import android.os.Looper
import app.task.TaskRunnable
import app.task.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import web.UrlChecker

// The start command: runs the app against the stand-in server and prints what happened.
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = StandInServer()
        // The activity reads these URLs at start-up, so they must be committed before it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("client", 0).edit()
            .putString("auth_url", server.url + StandInServer.AUTH)
            .putString("dispatch_url", server.url + StandInServer.DISPATCH).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This waits until start-up has reached the auth endpoint, failing after 5 s.
        waitFor { server.received.any { it.first == StandInServer.AUTH } }
        TaskRunnable(20, UrlChecker().apply { listeners.add(activity) }, "localhost").run()
        shadowOf(Looper.getMainLooper()).idle()
        // Each request is printed with its path and body in the order received, followed by the
        // URL the WebView ended on.
        server.received.forEach { println("stand-in received ${it.first} ${it.second}") }
        println("WebView loaded ${shadowOf(activity.webView).lastLoadedUrl}")
        server.stop()
    }
}
