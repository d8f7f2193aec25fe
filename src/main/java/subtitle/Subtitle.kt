/*
 * Pairs a cue list with its start and end times.
 */
package subtitle

import com.google.common.collect.ImmutableList

class TimedCues(val cues: ImmutableList<*>, val startTime: Long, val endTime: Long)
