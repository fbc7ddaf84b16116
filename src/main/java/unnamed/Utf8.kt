/*
 * Encodes strings to UTF-8 bytes and decodes UTF-8 bytes back into strings.
 */
package unnamed

fun String.asUtf8ToByteArray(): ByteArray {
    return toByteArray(Charsets.UTF_8)
}

fun ByteArray.toUtf8String(): String {
    return String(this, Charsets.UTF_8)
}
