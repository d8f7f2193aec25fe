package replies

// The callback of a malware report: the app needs nothing back.
class ReplyCallback(val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
    }
}
