/*
 * Holds the application context and the SDK preferences file. init must run first, because context
 * is lateinit and every method that reads it throws until then.
 */
package sdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import appevents.ActivityTracker

object SdkState {
    private lateinit var context: Context

    // The setting that points the SDK at its graph server.
    var graphUrl = "https://graph.facebook.com"

    fun init(app: Application) {
        context = app
        // Registers ActivityTracker so the current activity is known.
        app.registerActivityLifecycleCallbacks(ActivityTracker)
    }

    fun getContext() = context

    fun getApplicationId(): String = context.packageName

    fun prefs(): SharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
}
