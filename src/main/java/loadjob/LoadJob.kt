/*
 * TaskOwner keeps the most recent IOException passed to fail, and a SyncedLoadTask sets completed
 * once complete is called.
 */
package loadjob

import java.io.IOException

class TaskOwner {
    var failure: IOException? = null

    fun fail(error: IOException) {
        failure = error
    }
}

class SyncedLoadTask(val owner: TaskOwner) {
    var completed = false

    fun complete() {
        completed = true
    }
}
