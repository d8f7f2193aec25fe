/*
 * Maps a size to its remainder modulo 4; size 10 gives 2, and a negative size gives a non-positive
 * result.
 */
package arith

object Remainders {
    fun offsetFor(size: Int): Int = size % 4
}
