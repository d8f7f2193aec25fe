/*
 * Checks that MultiAdapter over an EditText installs a watcher on the first field and gives every
 * field one shared Editable factory. It also checks that typing still yields unchanged text.
 */
package app.adapter

import android.widget.EditText
import android.widget.TextView
import core.EditTextHelper
import emoji.WatchingEditableFactory
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmojiEditTextTest {
    /**
     * Reads a private TextView field by reflection to inspect the field's listeners and editable
     * factory.
     */
    fun field(view: EditText, name: String) =
        TextView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(view)

    @Test
    fun installsWatcherAndSharedFactory() {
        val first = EditText(RuntimeEnvironment.getApplication())
        val second = EditText(RuntimeEnvironment.getApplication())
        val helper = MultiAdapter(first).target as EditTextHelper
        // A second EditText is expected to get the same factory instance rather than a new one.
        MultiAdapter(second)
        assertSame(first, helper.editText)
        assertTrue((field(first, "mListeners") as List<*>).contains(helper.watcher))
        val factory = WatchingEditableFactory.instance
        assertSame(factory, field(first, "mEditableFactory"))
        assertSame(factory, field(second, "mEditableFactory"))
        // The watcher's callbacks do nothing, so setText and append produce plain text.
        first.setText("hi")
        first.append("!")
        assertEquals("hi!", first.text.toString())
    }
}
