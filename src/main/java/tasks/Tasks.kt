package tasks

class PendingTask<T> {
    var isComplete = false
    var result: T? = null

    fun complete(value: T) {
        result = value
        isComplete = true
    }
}

interface ResultContinuation {
    fun then(value: Any?): PendingTask<*>
}
