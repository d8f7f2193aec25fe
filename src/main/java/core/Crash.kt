package core

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class Workers(val queue: ExecutorService)

// The crash core's log: entries "<elapsed millis> <message>" in write order.
class CrashCore(val startTime: Long, val workers: Workers) {
    val log = ArrayList<String>()
}

class BreadcrumbWriter(val crashCore: CrashCore)

class LogWriteTask(val core: CrashCore, val elapsedMillis: Long, val message: String, kind: Int) : Runnable {
    override fun run() {
        core.log.add("$elapsedMillis $message")
    }
}

class WorkerPool(val primary: Executor)

// The crash server is not rebuilt: each cached report goes to the sender the caller sets.
class ReportUploader(val reports: MutableList<String>, val sender: (String) -> Unit) {
    fun sendReports(executor: Executor, sessionId: String?) {
        executor.execute {
            for (report in reports) sender(report)
            reports.clear()
        }
    }
}

class CrashController(val reportUploader: ReportUploader, val workerPool: WorkerPool) {
    val unsentReportsTask = TaskCompletionSource<Any?>()

    companion object {
        // Nothing to prepare: app-exception analytics events are not logged here.
        fun prepare(controller: CrashController) {}
    }
}
