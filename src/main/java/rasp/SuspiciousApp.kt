/*
 * Pairs a platform PackageInfo with the reason the app was reported.
 */
package rasp

import android.content.pm.PackageInfo

class SuspiciousApp(val packageInfo: PackageInfo, val reason: String)
