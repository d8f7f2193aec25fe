/*
 * Models a streaming period over RTP channels. Each LoaderInfo wraps a track whose MediaLoadable
 * loads one channel, and StreamPeriod holds the seek, buffering, error and transport state.
 * retryOverTcp replaces the live loaders, and PeriodTask marks the period prepared when it runs
 * with kind 1.
 */
package streaming

import android.net.Uri
import android.os.Handler
import java.io.IOException
import loading.Loadable

/**
 * Sentinel for an unset time or seek position; isSeekPending compares against it.
 */
const val UNSET = -9223372036854775807L

class TrackTiming(val uri: Uri, val timestamp: Long, val sequenceNumber: Int)

class Channel(val uri: Uri)

class LoadTiming {
    var locked = false
    var firstTimestamp = UNSET
    var firstSequenceNumber = -1
}

class MediaLoadable(val channel: Channel) : Loadable {
    val timing = LoadTiming()
    var seekPosition = UNSET
    var seekTimestamp = UNSET
}

class StreamTrack(val loadable: MediaLoadable)

class LoaderInfo(val track: StreamTrack) {
    var canceled = false

    fun cancel() {
        canceled = true
    }
}

open class PlaybackFailure(message: String?, cause: Throwable?) : IOException(message, cause)

class TransportFailure(message: String?) : PlaybackFailure(message, null)

// The player host reads timelineValid when it refreshes the timeline.
class StreamSource {
    var timelineValid = true

    fun refreshTimeline() {
    }
}

class PeriodListener(val source: Any?)

class StreamClient {
    var state = 0
}

// The period of a stream played over RTP channels; the player host and its network are not rebuilt.
class StreamPeriod(val handler: Handler, val listener: PeriodListener, val loaderInfos: ArrayList<LoaderInfo>) {
    var usingTcp = false
    var playbackError: PlaybackFailure? = null
    var preparationError: IOException? = null
    var prepared = false
    var bindRetryCount = 0
    val selectedTracks = ArrayList<StreamTrack>()
    val client = StreamClient()
    var restartPending = false
    var pendingSeekPosition = UNSET
    var requestedSeekPosition = UNSET
    var pendingRetrySeekPosition = UNSET
    var bufferedUntil = 0L

    fun isSeekPending() = pendingSeekPosition != UNSET

    fun bufferedPosition() = bufferedUntil

    /**
     * The first seek while none is pending sets pendingSeekPosition, and later seeks update only
     * requestedSeekPosition. For example, seekTo(100) then seekTo(200) leaves pending at 100 and
     * requested at 200, and nothing here resets pending.
     */
    fun seekTo(position: Long) {
        if (!isSeekPending()) pendingSeekPosition = position
        requestedSeekPosition = position
    }

    companion object {
        // Switches to RTP over TCP and reloads each channel.
        fun retryOverTcp(period: StreamPeriod) {
            period.usingTcp = true
            val loaders = period.loaderInfos
            for (index in loaders.indices) {
                // Already-canceled loaders are skipped and keep their slot. Each live loader is
                // canceled and then swapped in place, so the list keeps its size and order.
                if (loaders[index].canceled) continue
                loaders[index].cancel()
                // The new loadable starts with a fresh LoadTiming and UNSET seek fields; only the
                // channel carries over.
                loaders[index] = LoaderInfo(StreamTrack(MediaLoadable(loaders[index].track.loadable.channel)))
            }
        }
    }
}

class PeriodTask(val period: StreamPeriod, val kind: Int) : Runnable {
    override fun run() {
        // Any other kind leaves the period unchanged.
        if (kind == 1) period.prepared = true
    }
}
