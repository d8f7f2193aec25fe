/*
 * Tests the CueStore built as MultiAdapter(7): adding, reading, change-time navigation, discarding
 * and clearing, plus cues with an open end and an invalid start.
 */
package app.adapter

import com.google.common.collect.ImmutableList
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import subtitle.TimedCues

@RunWith(RobolectricTestRunner::class)
class CueStoreTest {
    /**
     * Same value as streaming.UNSET.
     */
    private val unset = -9223372036854775807L

    @Test
    fun storesAndReadsCues() {
        val store = MultiAdapter(7)
        val a = ImmutableList.of("a")
        val b = ImmutableList.of("b")
        val c = ImmutableList.of("c")
        assertTrue(store.addCues(TimedCues(a, 0, 100), 50))
        assertSame(a, store.getCuesAt(50))
        assertEquals(100, store.getNextChangeTime(50))
        // Cues starting at 500, after the current time 50, are still stored, as the read at 550
        // shows, but the call returns false.
        assertFalse(store.addCues(TimedCues(c, 500, 600), 50))
        store.addCues(TimedCues(b, 200, 300), 50)
        // 150 falls in the gap between a's range, which ends at 100, and b's, which starts at 200.
        assertEquals(0, store.getCuesAt(150).size)
        assertSame(c, store.getCuesAt(550))
        assertEquals(0, store.getCuesAt(700).size)
        assertEquals(200, store.getNextChangeTime(150))
        // With no later change, Long.MIN_VALUE is returned.
        assertEquals(Long.MIN_VALUE, store.getNextChangeTime(700))
        assertEquals(100, store.getPreviousChangeTime(150))
        assertEquals(500, store.getPreviousChangeTime(550))
        assertEquals(600, store.getPreviousChangeTime(700))
        // Expected to drop a, which ended at 100, while keeping b, which covers 250.
        store.discardCuesBefore(250)
        assertEquals(0, store.getCuesAt(50).size)
        assertSame(b, store.getCuesAt(250))
        store.clear()
        assertEquals(0, store.getCuesAt(550).size)
        assertEquals(Long.MIN_VALUE, store.getNextChangeTime(550))
    }

    @Test
    fun edgeCases() {
        val store = MultiAdapter(7)
        val open = ImmutableList.of("open")
        assertTrue(store.addCues(TimedCues(open, 100, unset), 900))
        // An unset end keeps the cue active indefinitely, so time 5000 still returns it and there
        // is no next change.
        assertSame(open, store.getCuesAt(5000))
        assertEquals(Long.MIN_VALUE, store.getNextChangeTime(5000))
        assertEquals(100, store.getPreviousChangeTime(5000))
        assertEquals(0, store.getCuesAt(50).size)
        assertEquals(100, store.getNextChangeTime(50))
        // Before the first cue there is no previous change, reported as the unset value.
        assertEquals(unset, store.getPreviousChangeTime(50))
        store.discardCuesBefore(5000)
        assertSame(open, store.getCuesAt(5000))
        try {
            // An unset start time is expected to be rejected with IllegalArgumentException.
            store.addCues(TimedCues(open, unset, 10), 0)
            fail()
        } catch (e: IllegalArgumentException) {
        }
    }
}
