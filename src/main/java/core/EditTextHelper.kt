/*
 * Holds an EditText and its EditTextWatcher; both are lateinit, so reading either before it is
 * assigned throws.
 */
package core

import android.widget.EditText
import emoji.EditTextWatcher

class EditTextHelper {
    lateinit var editText: EditText
    lateinit var watcher: EditTextWatcher
}
