/*
 * Declares a buffered byte source that combines an okio Source with a NIO readable channel, adding
 * reads of typed values, lines, strings and byte arrays on top of an exposed buffer. Methods
 * marked with EOFException are declared to throw it when the source ends before the requested
 * bytes are available.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.Options
import okio.Sink
import okio.Source
import java.io.EOFException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset

interface BufferedSource : Source, ReadableByteChannel {
    val buffer: Buffer

    fun inputStream(): InputStream

    fun select(options: Options): Int

    @Throws(EOFException::class)
    fun readUtf8LineWithLimit(limit: Long): String?

    fun request(byteCount: Long): Boolean

    @Throws(EOFException::class)
    fun require(byteCount: Long)

    @Throws(EOFException::class)
    fun readByteString(byteCount: Long): ByteString?

    @Throws(EOFException::class)
    fun readUtf8LineStrict(): String?

    @Throws(EOFException::class)
    fun readDecimalLong(): Long

    fun readAll(sink: Sink): Long

    @Throws(EOFException::class)
    fun readByte(): Byte

    @Throws(EOFException::class)
    fun readShort(): Short

    fun skip(byteCount: Long)

    fun buffer(): Buffer;

    fun exhausted(): Boolean;

    fun readByteArray(): ByteArray;

    @Throws(EOFException::class)
    fun readByteArray(byteCount: Long): ByteArray;

    fun readString(charset: Charset): String;

    @Throws(EOFException::class)
    fun readFully(sink: ByteArray);

    @Throws(EOFException::class)
    fun readInt(): Int;
}
