/*
 * A process-wide open flag that starts true, kept next to a shared LOCK object.
 */
package gate

object LoadGate {
    val LOCK = Any()
    var open = true
}
