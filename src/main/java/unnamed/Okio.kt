/*
 * Wraps okio's static factory methods as Kotlin top-level and extension functions, turning files,
 * streams and sockets into sources and sinks and wrapping those in buffers.
 */
package unnamed

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.Okio

fun bufferSink(sink: Sink): BufferedSink = Okio.buffer(sink)

fun bufferSource(source: Source): BufferedSource = Okio.buffer(source)

/**
 * True only when the error has a cause and its message contains the getsockname failure text; a
 * null message yields false.
 */
fun AssertionError.isAndroidGetsocknameError(): Boolean = cause != null && message?.contains("getsockname failed") == true

@JvmOverloads
fun File.sink(append: Boolean = false): Sink {
    return if (append) Okio.appendingSink(this) else Okio.sink(this)
}

fun OutputStream.sink(): Sink {
    return Okio.sink(this)
}

@Throws(IOException::class)
fun Socket.sink(): Sink {
    return Okio.sink(this)
}

@Throws(FileNotFoundException::class)
fun File.source(): Source {
    return Okio.source(this)
}

fun InputStream.source(): Source {
    return Okio.source(this)
}

@Throws(IOException::class)
fun Socket.source(): Source {
    return Okio.source(this)
}
