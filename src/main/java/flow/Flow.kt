package flow

import coroutines.Resumable

interface ValueFlow {
    fun collect(collector: ValueCollector, continuation: Resumable): Any?
}

interface ValueCollector {
    fun emit(value: Any?, continuation: Resumable): Any?
}

// The frame of a collect call: a caller resumes it by setting result, adding Int.MIN_VALUE to label and calling collect again.
class CollectContinuation(val flow: ValueFlow, continuation: Resumable) : Resumable {
    var label = 0
    var result: Any? = null
    lateinit var savedCollector: Resumable
    override val context = continuation.context

    override fun releaseIntercepted() {
    }
}
