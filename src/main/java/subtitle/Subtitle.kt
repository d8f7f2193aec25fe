package subtitle

import frozen.FrozenList

class TimedCues(val cues: FrozenList<*>, val startTime: Long, val endTime: Long)
