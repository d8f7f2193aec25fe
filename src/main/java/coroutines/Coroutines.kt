/*
 * A minimal continuation contract: a context value plus a releaseIntercepted hook.
 */
package coroutines

interface Resumable {
    val context: Any?
    fun releaseIntercepted()
}
