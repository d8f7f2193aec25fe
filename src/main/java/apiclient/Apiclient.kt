/*
 * A single-method callback that receives the ConnectionResult of a failed connection, so a lambda
 * can implement it.
 */
package apiclient

import com.google.android.gms.common.ConnectionResult

fun interface ConnectionFailureHandler {
    fun onConnectionFailed(result: ConnectionResult)
}
