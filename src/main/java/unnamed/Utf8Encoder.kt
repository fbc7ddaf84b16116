/*
 * Encodes a string into its UTF-8 bytes.
 */
package unnamed

import java.io.UnsupportedEncodingException

object Utf8Encoder {
    fun toUtf8Bytes(text: String): ByteArray =
        try {
            text.toByteArray(Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            text.toByteArray(Charsets.UTF_8)
        }
}
