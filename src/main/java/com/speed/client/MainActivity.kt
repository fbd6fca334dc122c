/*
 * SdkState is set up before anything else, and the client is keyed by the device's ANDROID_ID. The
 * three startup jobs are only queued on the shared pool, so onCreate returns without waiting on
 * the network. onUrlReady can be called from any thread, because it moves the load to the UI
 * thread.
 */
package com.speed.client

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.webkit.WebView
import app.task.AuthTask
import app.task.AuthTrigger
import app.task.TaskRunnable
import appevents.EventsStartup
import appevents.InternalLogger
import client.ClientCore
import executor.TaskExecutor
import net.ClientInfo
import sdk.SdkState
import web.UrlRegistry

// The start: a WebView, then client auth, the kits check and the feature checks.
class MainActivity : Activity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: SdkState's context is lateinit, and the SDK prefs and events need it.
        SdkState.init(application)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        val id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val auth = AuthTask(ClientCore(this, ClientInfo(id, Build.MODEL)), Build.MODEL, null)
        TaskExecutor.shared.execute(TaskRunnable(0, auth, AuthTrigger.AUTH_START))
        TaskExecutor.shared.execute(TaskRunnable(8, applicationContext, InternalLogger(this)))
        TaskExecutor.shared.execute(TaskRunnable(14, EventsStartup(), null))
    }

    // A usable host was found.
    fun onUrlReady() {
        // Reads index 0, so it expects at least one host in the registry; the page loads over
        // HTTPS.
        runOnUiThread { webView.loadUrl("https://" + UrlRegistry.getInstance().availableHosts[0]) }
    }
}
