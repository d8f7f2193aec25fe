/*
 * A collector that forwards each emit unchanged to another collector, plus a contract that
 * transforms a StoreInput marker into any value.
 */
package store

import coroutines.Resumable
import flow.ValueCollector

class ForwardingCollector(val collector: ValueCollector, val mode: Int) : ValueCollector {
    override fun emit(value: Any?, continuation: Resumable): Any? {
        return collector.emit(value, continuation)
    }
}

interface StoreInput

interface StoreTransform {
    fun transform(input: StoreInput): Any?
}
