/*
 * Gives a compat controller for the view's window, or null when the view has none.
 */
package insets

import android.view.View

object InsetsApi30 {
    fun getController(view: View) = view.windowInsetsController?.let { InsetsControllerCompat(it) }
}
