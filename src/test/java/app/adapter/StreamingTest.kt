/*
 * Drives MultiAdapter over three targets and checks the effects through fields of the wrapped
 * objects. The first target is a StreamPeriod with one video loader. The others are a
 * SyncedLoadTask and a bare instance that parses manifests. Each streaming test builds a fresh
 * period on a main-looper Handler. Work posted there only runs when the test idles Robolectric's
 * main looper, as the format-change case shows.
 */
package app.adapter

import android.net.Uri
import android.os.Handler
import android.os.Looper
import datasource.SourceInputStream
import com.google.common.collect.ImmutableList
import gate.LoadGate
import java.io.IOException
import java.net.BindException
import java.util.ConcurrentModificationException
import loading.LoadRunner
import loading.Loadable
import loadjob.SyncedLoadTask
import loadjob.TaskOwner
import manifest.Manifest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import parsing.ParseFailure
import streaming.*

@RunWith(RobolectricTestRunner::class)
class StreamingTest {
    // This URI is used as the track's channel, as the timing key, and as the expected playback
    // error message.
    private val video = Uri.parse("rtsp://localhost/video")

    private fun period(): StreamPeriod {
        val loaders = arrayListOf(LoaderInfo(StreamTrack(MediaLoadable(Channel(video)))))
        return StreamPeriod(Handler(Looper.getMainLooper()), PeriodListener(StreamSource()), loaders)
    }

    @Test
    fun playbackAndTimelineErrors() {
        val period = period()
        val adapter = MultiAdapter(period, 2)
        val first = period.loaderInfos[0]
        // The first "udp" failure is expected to switch the period to TCP and cancel the loader
        // without recording an error. The second failure is stored as it is.
        adapter.handlePlaybackError(TransportFailure("udp"))
        assertTrue(period.usingTcp)
        assertTrue(first.canceled)
        assertNull(period.playbackError)
        val failure = TransportFailure("tcp")
        adapter.handlePlaybackError(failure)
        assertSame(failure, period.playbackError)
        // With a null cause, the message is still expected to survive as the preparation error.
        adapter.handleTimelineFailure("timeline", null)
        assertEquals("timeline", period.preparationError!!.message)
    }

    @Test
    fun playbackStartedSetsTimingAndFinishesSeek() {
        val period = period()
        val adapter = MultiAdapter(period, 2)
        val track = period.loaderInfos[0].track
        period.selectedTracks.add(track)
        // The seek is pending until playback starts at 5000. That start gives the loadable the
        // timing 90000/7, ties position 5000 to timestamp 90000, and clears the pending seek.
        period.seekTo(5000)
        adapter.handlePlaybackStarted(5000, ImmutableList.of(TrackTiming(video, 90000, 7)))
        assertEquals(90000, track.loadable.timing.firstTimestamp)
        assertEquals(7, track.loadable.timing.firstSequenceNumber)
        assertEquals(5000, track.loadable.seekPosition)
        assertEquals(90000, track.loadable.seekTimestamp)
        assertFalse(period.isSeekPending())
        // Two seeks leave 8000 pending, so a start reported at 6000 is expected to change nothing:
        // the loadable keeps 5000 and 8000 stays pending.
        period.seekTo(6000)
        period.seekTo(8000)
        adapter.handlePlaybackStarted(6000, ImmutableList.of(TrackTiming(video, 95000, 8)))
        assertEquals(5000, track.loadable.seekPosition)
        assertEquals(8000, period.pendingSeekPosition)
        val source = period.listener.source as StreamSource
        assertTrue(source.timelineValid)
        // This audio track has no entry in the timing list passed next, and the test expects the
        // source timeline to be marked invalid.
        period.selectedTracks.add(StreamTrack(MediaLoadable(Channel(Uri.parse("rtsp://localhost/audio")))))
        adapter.handlePlaybackStarted(0, ImmutableList.of(TrackTiming(video, 1, 1)))
        assertFalse(source.timelineValid)
    }

    @Test
    fun loadEventsAndFormatChange() {
        val period = period()
        val adapter = MultiAdapter(period, 2)
        val loadable = period.loaderInfos[0].track.loadable
        val error = IOException("load")
        // Before preparation, a plain load error is not retried and becomes the preparation error.
        assertSame(LoadRunner.DONT_RETRY, adapter.onLoadError(loadable, 0, 0, error, 1))
        assertSame(error, period.preparationError)
        adapter.onFormatChanged()
        assertFalse(period.prepared)
        // The format change posts its re-preparation to the main looper, so prepared only turns
        // true after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(period.prepared)
        val bind = IOException(BindException())
        // An IOException caused by BindException is retried three times, and the fourth attempt is
        // refused.
        repeat(3) { assertSame(LoadRunner.RETRY, adapter.onLoadError(loadable, 0, 0, bind, 1)) }
        assertSame(LoadRunner.DONT_RETRY, adapter.onLoadError(loadable, 0, 0, bind, 1))
        // Once prepared, a plain error is expected as a playback error carrying the URI text.
        adapter.onLoadError(loadable, 0, 0, error, 1)
        assertEquals(video.toString(), period.playbackError!!.message)
        // With data buffered to 100, completion is expected to cancel the loader and set client
        // state 1. With 0 buffered, the period falls back to TCP.
        period.bufferedUntil = 100
        adapter.onLoadCompleted(loadable, 0, 0)
        assertTrue(period.loaderInfos[0].canceled)
        assertEquals(1, period.client.state)
        period.bufferedUntil = 0
        adapter.onLoadCompleted(loadable, 0, 0)
        assertTrue(period.usingTcp)
    }

    @Test
    fun syncedLoadTask() {
        val task = SyncedLoadTask(TaskOwner())
        val adapter = MultiAdapter(task, 5)
        val loadable = object : Loadable {}
        adapter.onLoadCompleted(loadable, 0, 0)
        assertTrue(task.completed)
        // LoadGate.open is shared static state, so the finally block restores it even if the call
        // throws, keeping other tests unaffected.
        LoadGate.open = false
        try {
            adapter.onLoadCompleted(loadable, 0, 0)
        } finally {
            LoadGate.open = true
        }
        // The closed gate is expected to end up as the owner's failure, wrapping a
        // ConcurrentModificationException cause.
        assertTrue(task.owner.failure!!.cause is ConcurrentModificationException)
        val error = IOException()
        assertSame(LoadRunner.DONT_RETRY, adapter.onLoadError(loadable, 0, 0, error, 1))
        assertSame(error, task.owner.failure)
    }

    @Test
    fun parsesManifest() {
        // The XML holds time scale 1000, duration 4000, and one video stream with one 800000 bit/s
        // level and two chunks. Only the first chunk has an explicit start.
        val xml = "<SmoothStreamingMedia TimeScale=\"1000\" Duration=\"4000\"><StreamIndex Type=\"video\" Url=\"q/{start}\">" +
            "<QualityLevel Bitrate=\"800000\" FourCC=\"H264\"/><c t=\"0\" d=\"2000\"/><c d=\"2000\"/></StreamIndex></SmoothStreamingMedia>"
        val uri = Uri.parse("http://localhost/manifest")
        val manifest = MultiAdapter(3).parse(uri, SourceInputStream(xml.byteInputStream())) as Manifest
        assertEquals(1000, manifest.timeScale)
        assertEquals(4000, manifest.duration)
        val stream = manifest.streams.single()
        assertEquals(800000, stream.qualityLevels.single().bitrate)
        assertEquals(2, stream.chunks.size)
        // The mismatched closing tag in "<a><b></a>" must raise ParseFailure.
        assertThrows(ParseFailure::class.java) { MultiAdapter(3).parse(uri, SourceInputStream("<a><b></a>".byteInputStream())) }
    }
}
