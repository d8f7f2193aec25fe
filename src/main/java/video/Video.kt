/*
 * Frame-callback types: a dispatcher pairs an optional Handler with a listener, the renderer keeps
 * a first-frame flag and a dropped-frame count, and FrameRenderedEvent hands a surface and time to
 * the listener when run.
 */
package video

import android.os.Handler

interface FrameListener {
    fun onFirstFrameRendered()
    fun onFrameDropped()
}

class EventDispatcher(val handler: Handler?, val listener: (Any, Long) -> Unit)

// Stand-in for the video renderer: only the state the frame callbacks use.
class VideoRenderer(val outputSurface: Any?, val eventDispatcher: EventDispatcher) {
    var firstFrameReported = false
    var droppedFrames = 0

    fun updateDroppedCounters(dropped: Int, count: Int) {
        // Adds both arguments, so updateDroppedCounters(1, 2) raises the count by 3.
        droppedFrames += dropped + count
    }
}

class FrameRenderedEvent(val dispatcher: EventDispatcher, val surface: Any, val time: Long) : Runnable {
    override fun run() {
        dispatcher.listener(surface, time)
    }
}
