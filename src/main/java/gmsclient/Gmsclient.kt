package gmsclient

import gmsresult.ConnectionOutcome

interface ServiceBindingCallback {
    fun onServiceBindingResult(result: ConnectionOutcome)
}

interface ConnectionFailureCallback {
    fun onConnectionFailed(result: ConnectionOutcome)
}

// Stand-in for the Play services client: the remote service is a host, so connecting only records the scopes.
class ServiceClient(private val scopes: Set<String>, val failureListener: ConnectionFailureCallback?) {
    var connectedScopes: Set<String>? = null

    fun scopes(): Set<String> = scopes

    fun connectService(accountAccessor: Any?, scopes: Set<String>) {
        connectedScopes = scopes
    }
}
