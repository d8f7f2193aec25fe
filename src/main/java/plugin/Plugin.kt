/*
 * Holds a nullable, reassignable Context and MalwareReportApi.
 */
package plugin

import android.content.Context
import pigeon.MalwareReportApi

class ThreatPlugin(var context: Context?, var api: MalwareReportApi?)
