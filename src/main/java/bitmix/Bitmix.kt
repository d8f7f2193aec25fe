/*
 * Combines three ints bitwise, a and b then xor c; fold(6, 3, 1) gives 2 xor 1 = 3.
 */
package bitmix

object Shuffle {
    fun fold(a: Int, b: Int, c: Int): Int = (a and b) xor c
}
