package cues

import frozen.FrozenList
import subtitle.TimedCues

interface CueStore {
    fun addCues(cues: TimedCues, time: Long): Boolean
    fun getCuesAt(time: Long): FrozenList<*>
    fun getNextChangeTime(time: Long): Long
    fun getPreviousChangeTime(time: Long): Long
    fun discardCuesBefore(time: Long)
    fun clear()
}
