package apiclient

import gmsresult.ConnectionOutcome

fun interface ConnectionFailureHandler {
    fun onConnectionFailed(result: ConnectionOutcome)
}
