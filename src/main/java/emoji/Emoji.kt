package emoji

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

// Emoji processing needs EmojiCompat's metadata, which this project lacks: typed text passes through unchanged.
class EditTextWatcher(val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }
}

class WatchingEditableFactory : Editable.Factory() {
    companion object {
        val LOCK = Any()
        @Volatile
        var instance: WatchingEditableFactory? = null
        var watcherClass: Class<*>? = null
    }
}
