/*
 * A check step with a display label and a progress percent.
 */
package web

enum class CheckState(val label: String, val progress: Int) {
    CHECK_DONE("Check done", 100)
}
