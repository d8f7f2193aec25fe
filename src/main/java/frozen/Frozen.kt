package frozen

interface FrozenList<E> : List<E> {
    companion object {
        val EMPTY_CURSOR: ListIterator<Nothing> = emptyList<Nothing>().listIterator()
    }
}

class ArrayFrozenList<E>(vararg val items: E) : AbstractList<E>(), FrozenList<E> {
    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]

    companion object {
        val EMPTY = ArrayFrozenList<Any?>()
    }
}

object CollectionHelpers {
    fun last(list: List<*>): Any? = list[list.size - 1]
}
