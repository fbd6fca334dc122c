/*
 * Writes a debug-level message to the Android log under the given tag.
 */
package logging

import android.util.Log

object LogUtil {
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
