/*
 * Switches the status bar icons between light and dark through one of two strategies, fixed at
 * construction: the decor view's flags or a WindowInsetsController.
 */
package insets

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

class InsetsControllerCompat private constructor(val impl: Impl) {
    constructor(window: Window) : this(Impl { light ->
        val decor = window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Sets or clears only the light status bar bit, keeping the other visibility flags.
        decor.systemUiVisibility = if (light) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    })

    constructor(controller: WindowInsetsController) : this(Impl { light ->
        val flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        // The mask limits the change to the light status bar appearance, and 0 clears it.
        controller.setSystemBarsAppearance(if (light) flag else 0, flag)
    })

    fun interface Impl {
        fun setLightStatusBars(light: Boolean)
    }
}
