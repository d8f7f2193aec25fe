/*
 * Carries malware findings over a Flutter message channel. Findings flatten to nested lists,
 * WireCodec turns these into JSON text bytes and back, and MalwareReplyHandler turns the reply
 * list into a success or failure value for a callback.
 */
package pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject
import results.ResultChecks

class PackageDetails(
    val packageName: String, val appIcon: String?, val appName: String?, val version: String, val installationSource: String?
) {
    fun toList(): List<Any?> = listOf(packageName, appIcon, appName, version, installationSource)
}

class MalwareFinding(val packageInfo: PackageDetails, val reason: String) {
    fun toList(): List<Any?> = listOf(packageInfo.toList(), reason)
}

// Sends the wire lists as JSON text; decoding gives nested lists back.
object WireCodec : MessageCodec<Any?> {
    /**
     * A MalwareFinding becomes [packageList, reason], and lists are converted element by element;
     * JSONObject.wrap handles everything else, turning null into JSONObject.NULL.
     */
    private fun wire(value: Any?): Any? = when (value) {
        is MalwareFinding -> wire(value.toList())
        is List<*> -> JSONArray(value.map { wire(it) })
        else -> JSONObject.wrap(value)
    }

    private fun plain(value: Any?): Any? = when (value) {
        is JSONArray -> List(value.length()) { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    /**
     * Wraps the value in a one-element JSON array so that a bare null or string still encodes;
     * null encodes as [null].
     */
    override fun encodeMessage(message: Any?): ByteBuffer? =
        ByteBuffer.wrap(JSONArray().put(wire(message)).toString().toByteArray())

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Reads the remaining bytes, which advances the buffer, then unwraps element 0 of the
        // array written by encodeMessage.
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        return plain(JSONArray(String(bytes)).get(0))
    }
}

class MalwareReportApi(val messenger: BinaryMessenger, val suffix: String) {
    companion object {
        val codec = lazy { WireCodec }
    }
}

class MalwareReplyHandler(val callback: (Any?) -> Unit, val channelName: String) : BasicMessageChannel.Reply<Any?> {
    override fun reply(reply: Any?) {
        // A reply that is not a list means the channel could not be reached. A list of more than
        // one element is a failure whose message is the list's text, and an empty or
        // single-element list passes Unit.
        callback(
            if (reply !is List<*>) ResultChecks.failure(IllegalStateException("Unable to establish connection on channel: '$channelName'."))
            else if (reply.size > 1) ResultChecks.failure(IllegalStateException(reply.toString()))
            else Unit
        )
    }
}
