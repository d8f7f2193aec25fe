/*
 * Wraps an InputStream in a FilterInputStream subclass with no overrides, so every read passes
 * straight through to the source.
 */
package datasource

import java.io.FilterInputStream
import java.io.InputStream

class SourceInputStream(source: InputStream) : FilterInputStream(source)
