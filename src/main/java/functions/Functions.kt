package functions

fun interface Invokable1<A, R> {
    fun apply(value: A): R
}

fun interface Invokable2<A, B, R> {
    fun invoke(first: A, second: B): R
}
