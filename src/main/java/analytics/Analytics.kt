/*
 * Declares a sink that receives an analytics event's name and its parameter Bundle.
 */
package analytics

import android.os.Bundle

interface AnalyticsEventSink {
    fun onAnalyticsEvent(name: String, params: Bundle)
}
