/*
 * Ties a print job id to its plugin's method channel, and a job callback to its job.
 */
package printing

import io.flutter.plugin.common.MethodChannel

class PrintingPlugin(val channel: MethodChannel)

class PrintJob(val plugin: PrintingPlugin, val jobId: Int)

class PrintJobCallback(val job: PrintJob)
