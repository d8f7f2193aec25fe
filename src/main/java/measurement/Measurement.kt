/*
 * An error-event sink contract, a recorder that appends each event's arguments as one list in call
 * order, and consent values keyed by single characters.
 */
package measurement

import android.os.Bundle

interface ErrorEventSink {
    fun logEvent(origin: String?, name: String?, params: Bundle?)
}

class EventRecorder {
    val events = ArrayList<List<Any?>>()

    fun record(origin: String, name: String, params: Bundle?, intercept: Boolean, copy: Boolean, timestamp: Long) {
        events.add(listOf(origin, name, params, intercept, copy, timestamp))
    }
}

enum class ConsentValue(val code: Char) {
    UNINITIALIZED('-'), POLICY('+'), DENIED('0'), GRANTED('1')
}

object ConsentCodes {
    /**
     * Any unknown character falls back to UNINITIALIZED; '1' gives GRANTED, while 'x' gives
     * UNINITIALIZED.
     */
    fun fromChar(code: Char): ConsentValue = ConsentValue.entries.firstOrNull { it.code == code } ?: ConsentValue.UNINITIALIZED
}
