package prefs

import android.content.Context
import android.content.SharedPreferences

class PrefStore(private val name: String) {
    val prefs: SharedPreferences
        get() = PrefStores.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun read(key: String): String? = prefs.getString(key, null)

    fun write(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}

object PrefStores {
    // The app's context, set by the app before the stores are used.
    lateinit var context: Context
    val signatureStore = PrefStore("signature")
    val primary = PrefStore("primary")
    val secondary = PrefStore("secondary")

    // Hidden-string decoder: none is written here, the bytes stay as they are.
    fun decode(data: ByteArray, key: ByteArray) {
    }
}

object BitOps {
    fun merge(a: Int, b: Int, c: Int, d: Int): Int = a + b + c + d
}
