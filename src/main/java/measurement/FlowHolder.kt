/*
 * A flow holding one mutable value: collect emits it once and returns whatever that emit returns.
 */
package measurement

import coroutines.Resumable
import flow.ValueCollector
import flow.ValueFlow

class FlowHolder(var value: Any?) : ValueFlow {
    override fun collect(collector: ValueCollector, continuation: Resumable): Any? {
        return collector.emit(value, continuation)
    }
}
