package taskutil

import tasks.PendingTask

object CompletedTasks {
    fun <T> of(value: T): PendingTask<T> = PendingTask<T>().apply { complete(value) }
}
