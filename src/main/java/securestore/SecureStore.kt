/*
 * Support types for secure storage: a hook to customize key specs, a holder for encrypted bytes, a
 * debug logger scoped to one tag, and log messages that report byte counts.
 */
package securestore

import android.security.keystore.KeyGenParameterSpec
import android.util.Log

fun interface KeySpecCustomizer {
    fun customize(builder: KeyGenParameterSpec.Builder)
}

class EncryptedPayload(val bytes: ByteArray)

class SecureLog(private val tag: String) {
    fun debug(message: Any) {
        // The level check runs first, so the message's toString is called only when DEBUG is
        // enabled for the tag.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message.toString())
        }
    }

    companion object {
        val logger = SecureLog("SecureStore")
    }
}

// Log messages built only when they are logged.
class CipherLogMessage(val payload: ByteArray, val kind: Int) {
    override fun toString(): String = "Decrypting " + payload.size + " bytes"
}

class EncryptLogMessage(val plain: ByteArray, val kind: Int, val output: ByteArray) {
    /**
     * For 16 plain bytes encrypted into 32, this reads "Encrypted 16 bytes into 32".
     */
    override fun toString(): String = "Encrypted " + plain.size + " bytes into " + output.size
}
