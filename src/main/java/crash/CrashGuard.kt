package crash

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

// A class whose work threw is flagged, and its work is skipped from then on.
object CrashGuard {
    private val crashing = ConcurrentHashMap.newKeySet<Class<*>>()

    fun isCrashing(type: Class<*>) = type in crashing

    fun handle(type: Class<*>, t: Throwable) {
        Log.e("CrashGuard", "${type.name} crashed", t)
        crashing.add(type)
    }
}
