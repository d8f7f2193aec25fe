/*
 * Robolectric tests of MultiAdapter in four roles: analytics breadcrumb handler, crash-report
 * sender gated on settings, error-event logger and consent reader. Each is observed through the
 * core, measurement and settings types.
 */
package app.adapter

import android.os.Bundle
import core.BreadcrumbWriter
import core.CrashController
import core.CrashCore
import core.ReportUploader
import core.WorkerPool
import core.Workers
import java.util.concurrent.Executors
import measurement.ConsentValue
import measurement.EventRecorder
import measurement.FlowHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.AppSettings

@RunWith(RobolectricTestRunner::class)
class CrashTest {
    @Test
    fun analyticsEventsAreWrittenToCrashLogInOrder() {
        // A start time 5 seconds back makes each entry's elapsed time at least 5000 millis; the
        // later check allows up to 60000.
        val core = CrashCore(System.currentTimeMillis() - 5000, Workers(Executors.newSingleThreadExecutor()))
        val adapter = MultiAdapter(null, 0)
        adapter.registerHandler(BreadcrumbWriter(core))
        adapter.onAnalyticsEvent("first", Bundle().apply { putString("k", "v") })
        adapter.onAnalyticsEvent("second", Bundle())
        // Waiting on an empty task drains the single-thread queue, so the earlier log writes have
        // already run.
        core.workers.queue.submit {}.get()
        // Splits each entry once, at its first space, into elapsed millis and the event's JSON
        // text.
        val entries = core.log.map { it.split(" ", limit = 2) }
        assertEquals(
            listOf("{\"name\":\"first\",\"parameters\":{\"k\":\"v\"}}", "{\"name\":\"second\",\"parameters\":{}}"),
            entries.map { it[1] }
        )
        for (entry in entries) assertTrue(entry[0].toLong() in 5000..60000)
    }

    @Test
    fun cachedReportsAreSentOnlyWithSettings() {
        val sent = ArrayList<String>()
        // The worker pool runs each task inline, so any sending finishes inside then.
        val controller = CrashController(ReportUploader(mutableListOf("r1", "r2"), { sent.add(it) }), WorkerPool { it.run() })
        val adapter = MultiAdapter(FlowHolder(controller), 0)
        // With null settings the returned task completes, yet nothing is sent and the
        // unsent-reports task stays open.
        assertTrue(adapter.then(null).isComplete)
        assertTrue(sent.isEmpty())
        assertFalse(controller.unsentReportsTask.task.isComplete)
        assertTrue(adapter.then(AppSettings()).isComplete)
        assertEquals(listOf("r1", "r2"), sent)
        assertTrue(controller.unsentReportsTask.task.isComplete)
    }

    @Test
    fun errorEventsAreRecordedOnlyWithoutOrigin() {
        val recorder = EventRecorder()
        val adapter = MultiAdapter(recorder, 0)
        val params = Bundle()
        adapter.logEvent(null, "ignored", params)
        // A null origin is expected to record origin auto, name _err, the same Bundle and two true
        // flags; the sixth field, the timestamp, is not checked.
        assertEquals(listOf("auto", "_err", params, true, true), recorder.events.single().take(5))
        // Any non-null origin is expected to throw before anything is recorded.
        assertThrows(IllegalStateException::class.java) { adapter.logEvent("app", "x", params) }
        assertEquals(1, recorder.events.size)
    }

    @Test
    fun consentComesFromOneCharSettingsOnly() {
        assertEquals(ConsentValue.GRANTED, MultiAdapter.forConsent("1").target)
        assertEquals(ConsentValue.DENIED, MultiAdapter.forConsent("0").target)
        // Null, empty and two-character settings are all expected to give UNINITIALIZED.
        for (setting in listOf(null, "", "10")) assertEquals(ConsentValue.UNINITIALIZED, MultiAdapter.forConsent(setting).target)
    }
}
