// Stand-in for Flutter's embedding (io.flutter.plugin.common), which is not served: only the members the project calls.
package io.flutter.plugin.common

import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject

interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }
}

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T?
}

class BasicMessageChannel<T>(val messenger: BinaryMessenger, val name: String, val codec: MessageCodec<T>) {
    fun send(message: T?, callback: Reply<T>?) {
        messenger.send(name, codec.encodeMessage(message),
            if (callback == null) null else BinaryMessenger.BinaryReply { callback.reply(codec.decodeMessage(it)) })
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }
}

// Sends each call as the JSON text [method, arguments].
class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun invokeMethod(method: String, arguments: Any?) {
        val call = JSONArray().put(method).put(JSONObject.wrap(arguments))
        messenger.send(name, ByteBuffer.wrap(call.toString().toByteArray()), null)
    }
}
