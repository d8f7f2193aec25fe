/*
 * Wraps one value in a single-element list, and sums three ints minus a fourth; blend(1, 2, 3, 4)
 * gives 2.
 */
package support

object Helpers {
    fun toWireList(value: Any?): List<Any?> = listOf(value)

    fun blend(a: Int, b: Int, c: Int, d: Int): Int = a + b + c - d
}
