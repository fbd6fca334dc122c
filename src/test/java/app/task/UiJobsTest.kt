/*
 * Tests the UI jobs of TaskRunnable under Robolectric. Job 17 writes a check label and progress
 * into a TextView, and job 18 forwards a JSON event to a WebView's page. Job 19 colours the
 * activity's status bar and sets the icon contrast to suit the colour. Job 20 reports a host from
 * UrlChecker to its listeners. Several tests reset the shared StatusCenter and UrlRegistry state
 * first, because that state outlives a single test.
 */
package app.task

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import android.webkit.WebView
import android.widget.TextView
import bridge.StatusBarEvent
import com.google.gson.JsonObject
import com.speed.client.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.SdkState
import status.StatusCenter
import web.CheckState
import web.TaskHandle
import web.UrlChecker
import web.UrlRegistry

@RunWith(RobolectricTestRunner::class)
class UiJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun job17ShowsLabelAndProgress() {
        val view = TextView(context)
        // Job 17 reads the progress from StatusCenter, so the state is set there first; CHECK_DONE
        // gives "Check done 100%".
        StatusCenter.instance.update(CheckState.CHECK_DONE)
        TaskRunnable(17, view, CheckState.CHECK_DONE).run()
        assertEquals("Check done 100%", view.text.toString())
    }

    @Test
    fun job18SendsEventToThePage() {
        val webView = WebView(context)
        TaskRunnable(18, TaskHandle(webView), JsonObject().apply { addProperty("a", 1) }).run()
        // A handle without a WebView must be ignored without throwing, leaving the first script as
        // the last one evaluated.
        TaskRunnable(18, TaskHandle(null), JsonObject()).run()
        // The JSON is serialised compactly and passed to window.jsBridge.onWebviewEvents through a
        // javascript: URL.
        assertEquals("javascript:window.jsBridge.onWebviewEvents({\"a\":1})", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun job19ColoursTheStatusBar() {
        SdkState.init(context)
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        // Job 19 is given no window: it reaches the activity's window itself, which the test then
        // reads back.
        fun paint(color: String?) = TaskRunnable(19, JsonObject().apply { addProperty("themeColor", color) }, StatusBarEvent()).run()
        fun light() = window.insetsController!!.systemBarsAppearance and APPEARANCE_LIGHT_STATUS_BARS != 0
        // White is light, so the light-status-bar flag is set to give dark icons; the darker
        // #336699 clears it.
        paint("#FFFFFF")
        assertEquals(Color.WHITE, window.statusBarColor)
        assertEquals(true, light())
        paint("#336699")
        assertEquals(Color.parseColor("#336699"), window.statusBarColor)
        assertFalse(light())
        // A missing colour and an unparseable one both leave the previous colour in place.
        paint(null)
        paint("no colour")
        assertEquals(Color.parseColor("#336699"), window.statusBarColor)
    }

    @Test
    fun usableHostNotifiesOnlyOnce() {
        // Both are shared singletons, so they are reset to make the first host count as the first.
        UrlRegistry.getInstance().availableHosts.clear()
        StatusCenter.instance.progress = 0
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val checker = UrlChecker().apply { listeners.add(activity) }
        TaskRunnable(20, checker, "a.test").run()
        // The load is posted to the main thread, so the looper must be idled before the URL is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The first usable host becomes an https URL and raises the progress to 100.
        assertEquals("https://a.test", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(100, StatusCenter.instance.progress)
        activity.webView.loadUrl("about:blank")
        StatusCenter.instance.progress = 0
        // The second host is recorded, but the assertions below show that it neither reloads the
        // page nor touches progress.
        TaskRunnable(20, checker, "b.test").run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a.test", "b.test"), UrlRegistry.getInstance().availableHosts)
        assertEquals("about:blank", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(0, StatusCenter.instance.progress)
    }
}
