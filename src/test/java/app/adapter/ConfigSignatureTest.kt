/*
 * Checks that building MultiAdapter from a RaspConfig stores a signature key. The primary and
 * secondary stores should be cleared only when that signature changes.
 */
package app.adapter

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PrefStores
import rasp.RaspConfig

@RunWith(RobolectricTestRunner::class)
class ConfigSignatureTest {
    /**
     * Only the extra entry varies; for extra e the test expects the signature key abc, de.
     */
    private fun config(extra: String) = RaspConfig(arrayOf("a"), arrayOf("b"), arrayOf(arrayOf("c", "d")), arrayOf(extra))

    private fun fillStores() {
        PrefStores.primary.write("k", "v")
        PrefStores.secondary.write("k", "v")
    }

    @Before
    fun app() {
        // Sets the lateinit context that every store needs before it is read or written.
        PrefStores.context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun storesSignatureOnce() {
        MultiAdapter(config("e"))
        assertNotNull(PrefStores.signatureStore.read("abc, de"))
        fillStores()
        MultiAdapter(config("e"))
        assertEquals("v", PrefStores.primary.read("k"))
        assertEquals("v", PrefStores.secondary.read("k"))
    }

    @Test
    fun changedConfigClearsStores() {
        MultiAdapter(config("e"))
        fillStores()
        MultiAdapter(config("f"))
        assertNull(PrefStores.primary.read("k"))
        assertNull(PrefStores.secondary.read("k"))
        // After the change only the new key, abc, df, is expected to remain.
        assertEquals(setOf("abc, df"), PrefStores.signatureStore.prefs.all.keys)
        MultiAdapter(RaspConfig(null, null, null, null))
        // An all-null config is expected to still leave exactly one signature key.
        assertEquals(1, PrefStores.signatureStore.prefs.all.size)
    }
}
