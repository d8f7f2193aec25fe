package util

object Guards {
    fun requireTrue(value: Boolean) {
        if (!value) throw IllegalArgumentException()
    }
}

object Texts {
    fun concat(a: String, b: String): String = a + b
}
