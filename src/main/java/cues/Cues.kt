/*
 * Declares a time-indexed store of cues: cues are added along with a current time, read at a given
 * time, navigated by their change times, trimmed before a time and cleared.
 */
package cues

import com.google.common.collect.ImmutableList
import subtitle.TimedCues

interface CueStore {
    fun addCues(cues: TimedCues, time: Long): Boolean
    fun getCuesAt(time: Long): ImmutableList<*>
    fun getNextChangeTime(time: Long): Long
    fun getPreviousChangeTime(time: Long): Long
    fun discardCuesBefore(time: Long)
    fun clear()
}
