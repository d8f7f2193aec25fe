/*
 * Plain JUnit tests of MultiAdapter as a flow built from a block, a suspending block and a
 * FlowHolder, and as a transform. The collector records every emitted value and returns reply.
 */
package app.adapter

import coroutines.Resumable
import flow.CollectContinuation
import flow.ValueCollector
import measurement.FlowHolder
import org.junit.Assert.*
import org.junit.Test
import results.ResultChecks
import store.StoreInput
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class FlowTest {
    val seen = ArrayList<Any?>()
    /**
     * Every emit returns this value; setting it to COROUTINE_SUSPENDED makes the collector appear
     * to suspend.
     */
    var reply: Any? = Unit
    val collector = object : ValueCollector {
        override fun emit(value: Any?, continuation: Resumable): Any? {
            seen.add(value)
            return reply
        }
    }
    val caller = object : Resumable {
        override val context = "ctx"
        override fun releaseIntercepted() {}
    }

    @Test
    fun blockEmitsInOrder() {
        val block = { c: Any?, f: Any? ->
            (c as ValueCollector).emit(1, f as Resumable)
            c.emit(2, f)
        }
        // A block that finishes normally makes collect return Unit after both emits.
        assertEquals(Unit, MultiAdapter(block).collect(collector, caller))
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun suspendedBlockReturnsMarkerAndResumes() {
        var frame: CollectContinuation? = null
        val adapter = MultiAdapter({ _: Any?, f: Any? ->
            frame = f as CollectContinuation
            COROUTINE_SUSPENDED
        })
        assertSame(COROUTINE_SUSPENDED, adapter.collect(collector, caller))
        val f = frame!!
        assertEquals("ctx", f.context)
        // Marks the frame as resumed, following the CollectContinuation contract, so collect on
        // that frame is expected to return Unit.
        f.label += Int.MIN_VALUE
        assertEquals(Unit, adapter.collect(collector, f))
        f.label += Int.MIN_VALUE
        // A Failure result is expected to be rethrown when the frame resumes.
        f.result = ResultChecks.failure(IllegalStateException("x"))
        assertThrows(IllegalStateException::class.java) { adapter.collect(collector, f) }
    }

    @Test
    fun holderEmitsThroughForwarder() {
        val adapter = MultiAdapter(FlowHolder(5), 0)
        assertEquals(Unit, adapter.collect(collector, caller))
        // A suspending emit is expected to pass COROUTINE_SUSPENDED back out of collect.
        reply = COROUTINE_SUSPENDED
        assertSame(reply, adapter.collect(collector, caller))
        assertEquals(listOf(5, 5), seen)
    }

    @Test
    fun transformAppliesFunction() {
        val input = object : StoreInput {}
        assertEquals(listOf(input), MultiAdapter({ x: Any? -> listOf(x) }, 0).transform(input))
    }
}
