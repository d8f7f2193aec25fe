package util

object Guards {
    fun requireTrue(value: Boolean) {
        if (!value) throw IllegalArgumentException()
    }
}
