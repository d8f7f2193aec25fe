package coroutines

import functions.Invokable2

interface Resumable {
    val context: Any?
    fun releaseIntercepted()
}

fun interface SuspendBlock : Invokable2<Any?, Any?, Any?>
