/*
 * Copies a check state's progress into one shared instance, for example 100 for CHECK_DONE.
 */
package status

import web.CheckState

class StatusCenter {
    var progress = 0

    fun update(state: CheckState) {
        progress = state.progress
    }

    companion object {
        val instance = StatusCenter()
    }
}
