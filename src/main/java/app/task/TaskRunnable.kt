/*
 * Runs one of many unrelated background jobs chosen by an integer type code, with ob and tOb
 * carrying that job's two inputs, which each branch casts to the types it expects. The branches
 * start authentication requests, check network reachability, resolve a domain through a cache or
 * an IP dispatch query and pass the result to MahxServer, and apply token-refresh results. Others
 * queue, persist and upload app events, drive view indexing, check features, color the status bar,
 * send events to a WebView and record available hosts. A caller must pair each type with matching
 * ob and tOb types, or the casts throw ClassCastException. Shared state lives in the objects
 * passed in and in singletons such as EventQueue, EventUploader, UrlRegistry and StatusCenter.
 */
package app.task

import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import com.facebook.AccessToken
import com.facebook.login.s_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.gson.JsonObject
import com.mah.ndk.MahxServer
import com.speed.client.MainActivity

import insets.InsetsApi30
import insets.InsetsControllerCompat

import sdk.FeatureAction
import sdk.RefreshBatchCallback
import sdk.RequestBatch
import sdk.RequestCallback
import sdk.RequestResponse
import sdk.SdkState
import sdk.TokenRefresher

import appevents.AccessTokenAppId
import appevents.ActivityTracker
import appevents.AppEvent
import appevents.EventQueue
import appevents.EventStorage
import appevents.EventsLogger
import appevents.EventsStartup
import appevents.FlushBehavior
import appevents.FlushReason
import appevents.InternalLogger
import appevents.SessionEvents

import bridge.StatusBarEvent
import client.ClientCore
import collections.ArrayHelper
import crash.CrashGuard
import dispatch.DnsHelper
import dispatch.DnsRefreshTask
import dispatch.DomainGroup
import dispatch.DomainIps
import dns.DnsResult
import eventqueue.EventUploader
import executor.TaskExecutor
import indexing.EventForwarder
import indexing.ViewIndexer
import logging.LogUtil
import status.StatusCenter
import token.TokenStore
import viewtracking.RequestBuilder
import viewtracking.ViewObserver
import web.CheckState
import web.TaskHandle
import web.UrlChecker
import web.UrlRegistry

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException

import net.HostRecord
import net.NetworkCallback
import net.NetworkMonitor

import features.Feature
import features.FeatureManager
import features.HashUtils

/**
 * type selects the branch in run; any value without its own branch, including 5, falls to the else
 * branch, which treats ob as a UrlChecker and tOb as a host string.
 */
class TaskRunnable(val type: Int, val ob: Any?, val tOb: Any?) : Runnable {



    override fun run() {
        when(type){

            //客户端接口启动
            0->{
                val authTask = ob as AuthTask
                val trigger = tOb as AuthTrigger
                // When configure.isNMRestrict is set, only AUTH_START triggers go on; otherwise
                // every trigger does.
                if (!authTask.client.configure.isNMRestrict || trigger == AuthTrigger.AUTH_START) {
                    val runningTask = authTask.task
                    // The earlier scheduled task is cancelled and its request's cancelled flag is
                    // set with compareAndSet, which leaves an already-set flag as it is.
                    if (runningTask != null) {
                        runningTask.cancel()
                        authTask.authRequest.cancelled.compareAndSet(false, true)
                    }
                    // Any trigger other than a network change resets reAuthHour to 0 and clears
                    // isForbidden. A network change while forbidden sets reAuthHour to 10, and a
                    // network change while not forbidden leaves both as they were.
                    if (trigger != AuthTrigger.AUTH_NETWORK_CHANGE) {
                        authTask.reAuthHour = 0
                        authTask.isForbidden = false
                    } else if (authTask.isForbidden) {
                        authTask.reAuthHour = 10
                    }
                    // The stored failure-time list, or an empty string when the key is absent, is
                    // handed to the new request.
                    val oldFailList = authTask.db.prefs.getString("auth_fail_time_list", "")
                    val configuredApi = authTask.client.getDb().authUrl
                    // An empty configured auth URL falls back to a fixed default endpoint.
                    val authApi = if (TextUtils.isEmpty(configuredApi)) "https://api.example/frontoffice/authV2" else configuredApi
                    val request = AuthRequest(trigger, oldFailList, authApi, authTask.client, authTask.info, authTask.grpcInfo)
                    // A SharedHandler built with code 0 and authTask is attached as the request's
                    // result handler.
                    request.onResult = SharedHandler(0, authTask)
                    request.networkSecurityConfig = authTask.networkSecurityConfig
                    val configure = authTask.client.configure
                    // In restricted mode an AuthAction with code 0 is also scheduled after
                    // configure.aidlSleepTime and kept in netChangeTask.
                    if (configure.isNMRestrict) authTask.netChangeTask = TaskExecutor.shared.schedule(AuthAction(authTask, 0), configure.aidlSleepTime)
                    // The request is scheduled with a delay argument of 1; its time unit is
                    // decided by TaskExecutor.
                    authTask.task = TaskExecutor.shared.schedule(request, 1)
                    // authRequest is replaced only when schedule returned a handle. Otherwise it
                    // still refers to the earlier, cancelled request.
                    if(authTask.task !=null){
                        authTask.authRequest =request
                    }
                }
            }
            1->{
                val monitor = ob as NetworkMonitor
                val callback = tOb as NetworkCallback?
                // 三个域名都无法解析时才通知网络不可用
                if (isHostUnknown("www.baidu.com") && isHostUnknown("www.qq.com") && isHostUnknown("www.163.com") && callback != null) {
                    callback.listener.onUnreachable(callback.clientInfo)
                }
            }
            //地址解析
            2->{
                val client = ob as ClientCore
                val domain = tOb as String
                var lookup: DnsResult? = null

                // With DNS disabled in the db, only DnsHelper.localLookup is used.
                if (client.getDb().dnsEnabled) {
                    val dh = client.dns
                    val clientId = dh.core.getClientInfo().id
                    // The cache is read under its own lock. A cached entry with a non-empty IP
                    // string gives a DnsResult whose first argument is 1; a successful query below
                    // uses 0, and a parsed but empty query uses 3.
                    synchronized(dh.cache) {
                        val cached = dh.cache.get(clientId)
                        if (cached != null) {
                            val ips = cached.getIps(domain)
                            if (!TextUtils.isEmpty(ips)) {
                                lookup = DnsResult(1, domain, ips, 1)
                            }
                        }
                    }
                    if (lookup == null) {
                        val clientInfo = dh.core.getClientInfo()
                        val dispatchUrl = dh.core.getDb().dispatchUrl
                        // The comparison ignores case. The host comes from the configured dispatch
                        // URL, or from the default URL when that setting is empty, and a match is
                        // resolved through dispatchLookup instead of a group query.
                        val isDispatchDomain =
                            domain.equals(Uri.parse(if (TextUtils.isEmpty(dispatchUrl)) "https://api.example/frontoffice/ipDispatch" else dispatchUrl).host, true)
                        if (isDispatchDomain) {
                            lookup = dh.dispatchLookup(clientInfo.id, domain)
                        } else {
                            // Builds a one-entry group holding only this domain, with a HostRecord
                            // constructed with true and its host set to the domain.
                            val group = DomainGroup(
                                    clientInfo.id,
                                    clientInfo.info,
                                    HashMap<String, DomainIps>(1).also {
                                        it[domain] = DomainIps(HostRecord(true).also { a ->
                                            a.host = domain
                                        })
                                    }
                                )
                            val response = dh.query(group)
                            // success records whether merge accepted the answers, and queryResult
                            // records whether the response parsed as JSON; an empty response
                            // leaves both false.
                            var success = false
                            var queryResult = false
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    val answers = DnsHelper.parse(response).data as JSONArray?
                                    success = if (answers != null && answers.length() > 0) DnsHelper.merge(answers, group) else false
                                    queryResult = true
                                } catch (e: JSONException) {
                                    success = false
                                    queryResult = false
                                }
                            }

                            if (success) {
                                val domainIps = group.domains.get(domain)
                                if (domainIps != null) {
                                    // IPs are joined with semicolons, so two addresses become one
                                    // string like "x;y". Only a non-empty join is saved and
                                    // returned.
                                    val ips = TextUtils.join(";", domainIps.ips)
                                    if (!TextUtils.isEmpty(ips)) {
                                        dh.save(domainIps, group)
                                        lookup = DnsResult(0, domain, ips, 1)
                                    }
                                }
                                // One DnsRefreshTask is started after a successful query and kept
                                // in dh.refreshTask, so later successful queries do not start
                                // another.
                                if (dh.refreshTask == null)
                                    dh.refreshTask = TaskExecutor.shared.execute(DnsRefreshTask(dh))
                            }
                            if (lookup == null) {
                                // A parsed response with no usable IPs yields an empty result with
                                // code 3. An empty or unparseable response falls back to the local
                                // lookup.
                                lookup = if (queryResult) DnsResult(3, domain, "", 1) else DnsHelper.localLookup(domain)
                            }
                        }
                    }
                } else {
                    lookup = DnsHelper.localLookup(domain)
                }
                val resolved = lookup!!
                // The result's host, ips and flag go to MahxServer.OooO00o; release is then
                // called, so the result must not be used after this line.
                MahxServer.OooO00o(resolved.host as String, resolved.ips as String, resolved.flag)
                resolved.release()

            }
            3->{
                val refresher = ob as TokenRefresher
                // Delegates the whole job to the refresher.
                refresher.refresh()
            }
            //回调分发
            4->{
                val callbackPairList = ob as ArrayList<Pair<RequestCallback, RequestResponse>>
                val batch = tOb as RequestBatch
                // Plain request callbacks all complete first; only then does each batch callback
                // apply its refresh result.
                for (callbackPair in callbackPairList) {
                    callbackPair.first.onCompleted(callbackPair.second)
                }
                for (callback in batch.callbacks) {
                    // Every batch callback is cast to RefreshBatchCallback, and any other type
                    // throws before the finally below is reached.
                    val batchCallback = callback as RefreshBatchCallback
                    val token = batchCallback.token
                    val refreshResult = batchCallback.refreshResult
                    val permissionsCallSucceeded = batchCallback.permissionsCallSucceeded
                    val permissions = batchCallback.permissions
                    val declinedPermissions = batchCallback.declinedPermissions
                    val expiredPermissions = batchCallback.expiredPermissions
                    val refresher = batchCallback.manager
                    val accessToken = refreshResult.accessToken
                    val expiresAt = refreshResult.expiresAt
                    val dataAccessExpirationTime = refreshResult.dataAccessExpirationTime
                    val graphDomain = refreshResult.graphDomain
                    // The finally clears the refresher's refreshing flag even when building or
                    // setting the token throws, so the flag never stays set after this callback.
                    try {
                        val tokenStore = TokenRefresher.tokenStore
                        if (tokenStore.getManager().currentToken != null) {
                            val current = tokenStore.getManager().currentToken
                            // The token is replaced only if the current token's w equals the
                            // refreshed token's w and the refresh brought something: a successful
                            // permissions call, a new access token, or a nonzero expiresAt.
                            if (current?.w == token.w && (permissionsCallSucceeded.get() || accessToken != null || expiresAt != 0)) {
                                // Expiry choice: an absolute expiresAt in seconds wins; otherwise
                                // expiresIn seconds are added to the current time; otherwise the
                                // old a is kept. For example, expiresIn 3600 gives now plus
                                // 3,600,000 ms.
                                var expires = token.a
                                if (refreshResult.expiresAt != 0) {
                                    expires = Date(refreshResult.expiresAt * 1000L)
                                } else if (refreshResult.expiresIn != 0) {
                                    expires = Date(refreshResult.expiresIn * 1000L + Date().time)
                                }
                                // Each field takes the refreshed value when present and otherwise
                                // keeps the old token's. Permission sets change only if the
                                // permissions call succeeded, and the ninth argument is the
                                // current time.
                                val newToken = AccessToken(
                                    accessToken ?: token.e,
                                    token.v,
                                    token.w,
                                    if (permissionsCallSucceeded.get()) permissions else token.b,
                                    if (permissionsCallSucceeded.get()) declinedPermissions else token.c,
                                    if (permissionsCallSucceeded.get()) expiredPermissions else token.d,
                                    token.i,
                                    expires,
                                    Date(),
                                    if (dataAccessExpirationTime != null) Date(dataAccessExpirationTime * 1000L) else token.C,
                                    graphDomain ?: token.H
                                )
                                // The second argument true is passed with the new token to
                                // setCurrentToken.
                                tokenStore.getManager().setCurrentToken(newToken, true)
                            }
                        }
                    } finally {
                        refresher.refreshing.set(false)
                    }
                }
            }
            6->{
                logAppEvent()
            }
            7->{
                val accessTokenAppId = ob as AccessTokenAppId
                val events = tOb as SessionEvents
                // The job is skipped while CrashGuard reports EventQueue as crashing. A throw from
                // persist is passed to CrashGuard and not rethrown; cases 9, 11, 12, 13 and 15
                // follow the same pattern with their own classes.
                if (CrashGuard.isCrashing(EventQueue::class.java)) return
                try {
                    EventStorage.persist(accessTokenAppId, events)
                } catch (t: Throwable) {
                    CrashGuard.handle(EventQueue::class.java, t)
                }
            }
            8->{
                val context = ob  as Context
                val logger = tOb as InternalLogger
                val params: Bundle = Bundle()
                val kitsToCheck = arrayOf(
                    "com.facebook.core.Core",
                    "com.facebook.login.Login",
                    "com.facebook.share.Share",
                    "com.facebook.places.Places",
                    "com.facebook.messenger.Messenger",
                    "com.facebook.applinks.AppLinks",
                    "com.facebook.marketing.Marketing",
                    "com.facebook.gamingservices.GamingServices",
                    "com.facebook.all.All",
                    "com.android.billingclient.api.BillingClient",
                    "com.android.vending.billing.IInAppBillingService"
                )
                val paramNames = arrayOf(
                    "core_lib_included",
                    "login_lib_included",
                    "share_lib_included",
                    "places_lib_included",
                    "messenger_lib_included",
                    "applinks_lib_included",
                    "marketing_lib_included",
                    "gamingservices_lib_included",
                    "all_lib_included",
                    "billing_client_lib_included",
                    "billing_service_lib_included"
                )
                // Bit i is set when class kitsToCheck[i] loads, and paramNames[i] is then put as
                // 1, so both arrays must keep the same length and order. For example, if only the
                // first and third classes load, the mask is 1 or 4, which is 5.
                var kitsBitmask = 0
                for (i in kitsToCheck.indices) {
                    val kitName = kitsToCheck[i]
                    val paramName = paramNames[i]
                    try {
                        // A missing class throws ClassNotFoundException, which is ignored, leaving
                        // its bit clear and its parameter absent.
                        Class.forName(kitName)
                        params.putInt(paramName, 1)
                        kitsBitmask =
                            kitsBitmask or (1 shl i)
                    } catch (e: ClassNotFoundException) {
                    }
                }
                val preferences: SharedPreferences = context.getSharedPreferences(
                   "com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE
                )
                val previousBitmask = preferences.getInt("kitsBitmask", 0)
                // The event is logged only when the mask differs from the stored one, which
                // defaults to 0. A first run that finds no kits therefore logs nothing, and a
                // later change in either direction logs again.
                if (previousBitmask != kitsBitmask) {
                    preferences.edit().putInt("kitsBitmask", kitsBitmask).apply()
                    logger.logEvent("fb_sdk_initialize", params)
                }
            }
            9->{
                val   view = ob  as View
                val observer = tOb as ViewObserver
                if (CrashGuard.isCrashing(ViewObserver::class.java)) return
                try {
                    // Only EditText views reach the observer; other views are ignored.
                    if (view is EditText) {
                        observer.process(view)
                    }
                } catch (e: Throwable) {
                    CrashGuard.handle(ViewObserver::class.java, e)
                }

            }
            10->{
                val responseCode = ob  as Int?
                val processedEvents = tOb as List<Nothing>
                // A response code in completedStates leaves everything as is. A code in
                // retryStates re-queues the events, and a code in neither set also leaves the
                // pending list untouched. responseCode may be null and is passed to contains as
                // is.
                if (!ArrayHelper.contains(EventUploader.completedStates, responseCode)) {
                    if (ArrayHelper.contains(EventUploader.retryStates, responseCode)) {
                        // 重试达到 5 次后丢弃缓存的事件
                        if(EventUploader.retryCount >= 5){
                            EventUploader.pendingEvents().run {
                                clear()
                            }
                            EventUploader.retryCount = 0
                        }else{
                            EventUploader.pendingEvents().run {
                                // Inserting at index 0 keeps the retried events ahead of any
                                // queued since.
                                addAll(0,processedEvents)
                            }
                            EventUploader.retryCount++
                        }
                    }
                }
            }
            11->{
                val eventName = ob as String
                val parameters = tOb  as Bundle
                if (CrashGuard.isCrashing(EventForwarder::class.java)) return
                try {
                    val context = SdkState.getContext()
                    // A new EventsLogger is built from the SDK context for each forwarded event.
                    EventsLogger(context).loggerImpl.logEvent(eventName, parameters)
                } catch (e: Throwable) {
                    CrashGuard.handle(EventForwarder::class.java, e)
                }
            }
            12->{
                val indexer = ob  as ViewIndexer
                val indexingTask = tOb as TimerTask
                if (CrashGuard.isCrashing(ViewIndexer::class.java)) return
                try {
                    try {
                        // Cancelling the old timer and clearing lastTreeHash makes the next tree
                        // send even if it matches the last one. The new task runs at once and then
                        // every second.
                        indexer.indexingTimer?.cancel()
                        indexer.lastTreeHash = null

                        val indexTimer = Timer()
                        indexTimer.scheduleAtFixedRate(
                            indexingTask,
                            0,
                            TimeUnit.SECONDS.toMillis(1)
                        )
                        indexer.indexingTimer = indexTimer
                    } catch (ex: Exception) {
                        // Ordinary exceptions are only logged here; other throwables reach the
                        // outer catch and CrashGuard.
                        Log.e(ViewIndexer.TAG, "Error scheduling indexing job", ex)
                    }
                } catch (e: Throwable) {
                    CrashGuard.handle(ViewIndexer::class.java, e)
                }
            }
            13->{
                val json = ob  as String
                val indexer = tOb as ViewIndexer

                if (CrashGuard.isCrashing(ViewIndexer::class.java)) return
                try {
                    // The tree JSON is hashed with MD5 over its UTF-8 bytes. The tree is sent when
                    // hashing returned null or the hash differs from lastTreeHash, and the digest
                    // goes to sendTree along with the request.
                    val digest = HashUtils.hash("MD5",json.toByteArray(Charsets.UTF_8))
                    val accessToken = TokenStore.current()
                    if (digest == null || digest != indexer.lastTreeHash) {
                        indexer.sendTree(RequestBuilder.buildTreeRequest(json, accessToken, SdkState.getApplicationId()), digest)
                    }
                } catch (e: Throwable) {
                    CrashGuard.handle(ViewIndexer::class.java, e)
                }

            }
            14->{
                val startup = ob  as EventsStartup
                // Each feature is paired with its own FeatureAction code, from 6 to 20, and
                // checked in the listed order, which is not numeric order.
                FeatureManager.checkFeature(FeatureAction(6),Feature.AAM)
                FeatureManager.checkFeature(FeatureAction(12),Feature.RestrictiveDataFiltering)
                FeatureManager.checkFeature(FeatureAction(13),Feature.PrivacyProtection)
                FeatureManager.checkFeature(FeatureAction(14),Feature.EventDeactivation)
                FeatureManager.checkFeature(FeatureAction(15),Feature.BannedParamFiltering)
                FeatureManager.checkFeature(FeatureAction(16),Feature.IapLogging)
                FeatureManager.checkFeature(FeatureAction(17),Feature.StdParamEnforcement)
                FeatureManager.checkFeature(FeatureAction(18),Feature.ProtectedMode)
                FeatureManager.checkFeature(FeatureAction(19),Feature.MACARuleMatching)
                FeatureManager.checkFeature(FeatureAction(20),Feature.BlocklistEvents)
                FeatureManager.checkFeature(FeatureAction(7),Feature.FilterRedactedEvents)
                FeatureManager.checkFeature(FeatureAction(8),Feature.FilterSensitiveParams)
                FeatureManager.checkFeature(FeatureAction(9),Feature.CloudBridge)
                FeatureManager.checkFeature(FeatureAction(10),Feature.GPSARATriggers)
                FeatureManager.checkFeature(FeatureAction(11),Feature.GPSPACAProcessing)
            }
            15->{
                val loginLogger = ob as s_2
                val params = tOb as Bundle
                if (CrashGuard.isCrashing(s_2::class.java)) return
                try {
                    // The heartbeat event name and params are passed to loginLogger.b.b inside the
                    // crash guard.
                    loginLogger.b.b("fb_mobile_login_heartbeat", params)
                } catch (e: Throwable) {
                    CrashGuard.handle(s_2::class.java, e)
                }
                return
            }
            16->{
                // Passes the service and job parameters to JobInfoSchedulerService.a.
                JobInfoSchedulerService.a(ob  as JobInfoSchedulerService,tOb as JobParameters)
            }
            17->{
                val textView = ob  as TextView
                val state = tOb as CheckState
                // Shows the state's label, a space and the current progress, so label "Checking"
                // with progress 40 shows "Checking 40%".
                textView.text = state.label+" "+StatusCenter.instance.progress+"%"
            }
            18->{
                val handle = ob as TaskHandle
                // The event's string form is placed inside the script text. Nothing runs when
                // target is null, and evaluateJavascript must be called on the WebView's thread.
                val event = tOb as JsonObject
                (handle.target as WebView?)?.evaluateJavascript("javascript:window.jsBridge.onWebviewEvents($event)",null)
            }
            19->{
                val jsonObject = ob  as JsonObject?
                val event = tOb as StatusBarEvent
                try {
                    LogUtil.debug("UpdateStatusBarColorEvent", "handleEvents")
                    // A missing themeColor gives null, so Color.parseColor below throws, the catch
                    // prints the stack trace, and the status bar is left unchanged.
                    val color = jsonObject?.get("themeColor")?.asString
                    val activity = ActivityTracker.currentActivity()
                    val decorView = activity.window.decorView
                    var insetsController: InsetsControllerCompat? = null
                    val sdkInt = Build.VERSION.SDK_INT
                    // On API 30 and up the controller comes from InsetsApi30. Below that, it wraps
                    // the window of the decor view's context, but only when that context is an
                    // Activity with a window.
                    if (sdkInt >= Build.VERSION_CODES.R) {
                        insetsController = InsetsApi30.getController(decorView)
                    } else {
                        val context = decorView.context
                        if (context is Activity) {
                            val window = context.window
                            if (window != null) {
                                if (sdkInt >= Build.VERSION_CODES.R) {
                                    val controller = window.insetsController
                                    if (controller != null) {
                                        insetsController = InsetsControllerCompat(controller)
                                    }
                                } else {
                                    insetsController = InsetsControllerCompat(window)
                                }
                            }
                        }
                    }
                    val windowColor = Color.parseColor(color)
                    insetsController?.apply {
                        // 亮度大于 0.8 时视为亮色
                        val hsv = FloatArray(3)
                        Color.colorToHSV(windowColor, hsv)
                        // A color counts as light when its HSV value is above 0.8; white has value
                        // 1.0 and black 0. Light status bars make the platform draw dark icons.
                        val isLightColor = hsv[2] > 0.8
                        impl.setLightStatusBars(isLightColor)
                    }
                    // The bar color is applied even when no insets controller was found.
                    activity.window.statusBarColor = windowColor
                }catch ( e:Exception){
                    e.printStackTrace()
                }

            }

            else->{
                val checker = ob  as UrlChecker
                val host = tOb as String
                // Every reported host is added to availableHosts, but only the first, while
                // isFirst is true, notifies listeners and marks the check done.
                UrlRegistry.getInstance().availableHosts.add(host)
                if (checker.isFirst  == true) {
                    checker.isFirst =false
                    LogUtil.debug("UrlDetect", "找到可用域名: " + host)
                    for (callback in checker.listeners) {
                        (callback as MainActivity).onUrlReady()
                    }
                    StatusCenter.instance.update(CheckState.CHECK_DONE)
                }
            }
        }
    }

    /**
     * Adds the event to its session under the store's lock; when no session exists for the id, the
     * ?. drops the event. Then it flushes at once if more than 100 events are stored and flush
     * behavior is not explicit-only, so the 101st event triggers an immediate flush. Otherwise it
     * schedules a flush in 15 seconds unless one is already scheduled.
     */
    private fun logAppEvent() {
        val accessTokenAppId = ob as AccessTokenAppId
        val appEvent = tOb as AppEvent
        if (CrashGuard.isCrashing(EventQueue::class.java)) return
        try {
            val store = EventQueue.store
            synchronized(store) {
                store.getSessionEvents(accessTokenAppId)?.add(appEvent)
            }

            if (EventsLogger.getFlushBehavior() != FlushBehavior.EXPLICIT_ONLY &&
               EventQueue.store.getEventCount() > 100) {
                EventQueue.flush(FlushReason.EVENT_THRESHOLD)
            } else if (EventQueue.scheduledFuture == null) {
                EventQueue.scheduledFuture = EventQueue.executor.
                        schedule(EventQueue.flushRunnable, 15, TimeUnit.SECONDS)
            }
        } catch (t: Throwable) {
            CrashGuard.handle(EventQueue::class.java, t)
        }
    }

    // 仅在域名无法解析时返回 true，其他异常视为可达
    private fun isHostUnknown(host: String): Boolean {
        return try {
            // Blocks until the system resolver answers or fails.
            InetAddress.getByName(host)
            false
        } catch (e: UnknownHostException) {
            true
        } catch (e: Throwable) {
            false
        }
    }

}
