package encoding

import java.nio.charset.Charset

object TextCharsets {
    val utf8: Charset = Charsets.UTF_8
}
