/*
 * Returns an iterable's size when it is a Collection, otherwise the given default, without
 * iterating.
 */
package arrays

object CollectionOps {
    fun sizeOr(iterable: Iterable<*>, default: Int): Int = if (iterable is Collection<*>) iterable.size else default
}
