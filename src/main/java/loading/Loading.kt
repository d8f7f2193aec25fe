/*
 * Declares a loader's callback protocol: a marker Loadable, callbacks for completion, error and
 * cancel, a retry decision returned from onLoadError, and a parser that reads a response from a
 * SourceInputStream.
 */
package loading

import android.net.Uri
import datasource.SourceInputStream
import java.io.IOException

interface Loadable

interface LoadCallback {
    fun onLoadCompleted(loadable: Loadable, elapsed: Long, duration: Long)
    fun onLoadError(loadable: Loadable, elapsed: Long, duration: Long, error: IOException, errorCount: Int): LoadAction
    fun onLoadCanceled(loadable: Loadable, elapsed: Long, duration: Long, released: Boolean)
}

class LoadAction(val retry: Boolean)

object LoadRunner {
    val RETRY = LoadAction(true)
    val DONT_RETRY = LoadAction(false)
}

interface ResponseParser {
    fun parse(uri: Uri, input: SourceInputStream): Any?
}
