// Stand-in for the SDK's obfuscated login logger: its field b hands events on to the app's InternalLogger.
package com.facebook.login

import android.content.Context
import android.os.Bundle
import appevents.InternalLogger

class s_2(context: Context) {
    val b = Logger(InternalLogger(context))

    class Logger(private val logger: InternalLogger) {
        fun b(name: String, params: Bundle?) = logger.logEvent(name, params)
    }
}
