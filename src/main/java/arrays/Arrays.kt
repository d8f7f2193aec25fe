package arrays

object ArrayOps {
    fun joinEntries(array: Array<String>): String = array.joinToString()

    fun copyRange(array: ByteArray, from: Int, to: Int): ByteArray = array.copyOfRange(from, to)

    // defaults: 2 leaves the destination offset at 0, 4 the start at 0; the end is the source's size.
    fun copyRegion(destinationOffset: Int, startIndex: Int, defaults: Int, source: ByteArray, destination: ByteArray): ByteArray =
        source.copyInto(
            destination, if (defaults and 2 != 0) 0 else destinationOffset,
            if (defaults and 4 != 0) 0 else startIndex, source.size
        )
}

object CollectionOps {
    fun sizeOr(iterable: Iterable<*>, default: Int): Int = if (iterable is Collection<*>) iterable.size else default
}
