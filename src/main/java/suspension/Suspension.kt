package suspension

object SuspendMarker {
    val COROUTINE_SUSPENDED = Any()
}
