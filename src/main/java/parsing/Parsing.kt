/*
 * An IOException subtype for malformed input, built directly or through the malformed factory.
 */
package parsing

import java.io.IOException

class ParseFailure(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        fun malformed(message: String?, cause: Throwable?) = ParseFailure(message, cause)
    }
}
