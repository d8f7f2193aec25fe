/*
 * A result is either a plain value or a Failure wrapper; throwOnFailure rethrows the wrapped
 * exception and lets any other value through.
 */
package results

object ResultChecks {
    fun throwOnFailure(result: Any?) {
        if (result is Failure) {
            throw result.exception
        }
    }

    fun failure(e: Throwable): Any {
        return Failure(e)
    }

    class Failure(val exception: Throwable)
}
