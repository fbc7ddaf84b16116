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
import okio.Okio as BufferedStreams
import okio.Okio as getSafe

fun bufferSink(sink: Sink): BufferedSink = BufferedStreams.buffer(sink)

fun bufferSource(source: Source): BufferedSource = BufferedStreams.buffer(source)

fun AssertionError.isAssertionError(): Boolean = cause != null && message?.contains("getsockname failed") == true

/**
 * Also generates a no-argument overload for Java callers, which passes append = false.
 */
@JvmOverloads
fun File.sink(append: Boolean = false): Sink {
    return if (append) getSafe.appendingSink(this) else getSafe.sink(this)
}

fun OutputStream.sink(): Sink {
    return getSafe.sink(this)
}

/**
 * Declared so Java callers can catch the checked IOException from the delegate.
 */
@Throws(IOException::class)
fun Socket.sink(): Sink {
    return getSafe.sink(this)
}

@Throws(FileNotFoundException::class)
fun File.source(): Source {
    return getSafe.source(this)
}

fun InputStream.source(): Source {
    return getSafe.source(this)
}

@Throws(IOException::class)
fun Socket.source(): Source {
    return getSafe.source(this)
}
