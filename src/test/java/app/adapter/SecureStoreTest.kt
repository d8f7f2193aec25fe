/*
 * Tests key creation and AES-GCM encryption through MultiAdapter. Key creation runs against the
 * in-memory AndroidKeyStore provider. The round-trip test uses a fixed key, and it expects a
 * tampered payload to be rejected.
 */
package app.adapter

import java.security.Security
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import securestore.KeySpecCustomizer

@RunWith(RobolectricTestRunner::class)
class SecureStoreTest {
    @Test
    fun createsKeyOnce() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        var customized = 0
        val adapter = MultiAdapter(KeySpecCustomizer { customized++; it.setKeySize(128) }, 0)
        val key = adapter.getOrCreateKey("notes")
        // The customizer sets 128 bits, which the provider turns into 128 / 8 = 16 bytes.
        assertEquals(16, key.encoded.size)
        // The second call returns an equal key and leaves the count at 1, so an existing alias is
        // reused.
        assertEquals(key, adapter.getOrCreateKey("notes"))
        assertEquals(1, customized)
    }

    @Test
    fun encryptsAndDecrypts() {
        val key = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
        // Non-ASCII text checks that encryption and decryption use the same character encoding.
        for (text in listOf("secret", "ünïcode ✓")) {
            // A fresh cipher is made for each text because the JDK refuses to reuse a GCM key and
            // IV for encryption.
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val payload = MultiAdapter.encrypt(text, cipher).bytes
            val decrypting = Cipher.getInstance("AES/GCM/NoPadding")
            // Init without parameters picked a random IV, so decryption must be given that IV and
            // the 128-bit tag length.
            decrypting.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, cipher.iv))
            assertEquals(text, MultiAdapter.decrypt(payload, decrypting))
            payload[0]++
            assertThrows(IllegalStateException::class.java) { MultiAdapter.decrypt(payload, decrypting) }
        }
    }
}
