/*
 * Lets a ValueCollector also act as a Resumable: each emit goes unchanged to the wrapped
 * collector, and context is whatever value was given at construction.
 */
package flowimpl

import coroutines.Resumable
import flow.ValueCollector

class ContextCollector(val collector: ValueCollector, override val context: Any?) : ValueCollector, Resumable {
    override fun emit(value: Any?, continuation: Resumable): Any? {
        return collector.emit(value, continuation)
    }

    override fun releaseIntercepted() {
    }
}
