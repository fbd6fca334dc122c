/*
 * Keeps each edit text's current text by view id, where later calls overwrite.
 */
package viewtracking

import android.widget.EditText

class ViewObserver {
    val texts = HashMap<Int, String>()

    fun process(view: EditText) {
        texts[view.id] = view.text.toString()
    }
}
