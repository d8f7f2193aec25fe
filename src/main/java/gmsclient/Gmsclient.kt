package gmsclient

import com.google.android.gms.common.internal.BaseGmsClient

// Stand-in for the Play services client: the remote service is a host, so connecting only records the scopes.
class ServiceClient(private val scopes: Set<String>, val failureListener: BaseGmsClient.BaseOnConnectionFailedListener?) {
    var connectedScopes: Set<String>? = null

    fun scopes(): Set<String> = scopes

    fun connectService(accountAccessor: Any?, scopes: Set<String>) {
        connectedScopes = scopes
    }
}
