/*
 * Settles auth responses for type 0. A 200 clears the stored fail-time list, a 403 marks the task
 * forbidden, and any other code appends the current time in milliseconds.
 */
package app.task

import sdk.RequestResponse

class SharedHandler(val type: Int, val ob: Any?) {
    fun onResult(response: RequestResponse) {
        when (type) {
            0 -> {
                val auth = ob as AuthTask
                val prefs = auth.db.prefs
                when (response.code) {
                    200 -> prefs.edit().remove("auth_fail_time_list").apply()
                    403 -> auth.isForbidden = true
                    else -> {
                        val old = prefs.getString("auth_fail_time_list", "")
                        // A missing or empty list gets no leading comma: "42" becomes "42,<now>",
                        // and nothing becomes "<now>".
                        val list = (if (old.isNullOrEmpty()) "" else "$old,") + System.currentTimeMillis()
                        prefs.edit().putString("auth_fail_time_list", list).apply()
                    }
                }
            }
        }
    }
}
