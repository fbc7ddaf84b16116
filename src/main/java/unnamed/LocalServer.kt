package unnamed

import android.content.Context
import com.talrenix.TalrenixApp
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection

/**
 * Stand-in for the Readium publication server (not served here): a plain HTTP server on the
 * loopback address that serves the publication files under the working directory, e.g.
 * GET /9788400000000/OEBPS/chapter1.xhtml. Paths leaving the working directory are refused.
 */
class LocalServer(port: Int, private val context: Context) : NanoHTTPD("127.0.0.1", port) {

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.GET && session.method != Method.HEAD) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed")
        }
        // canonicalFile resolves ".." and symlinks, so the check below compares real paths.
        val root = File(TalrenixApp.workingDirectory ?: context.filesDir.path).canonicalFile
        val file = File(root, session.uri.trimStart('/')).canonicalFile
        // The appended separator stops a sibling such as "/data/files2" from passing as inside
        // "/data/files". The root itself fails isFile.
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        }
        return newFixedLengthResponse(Response.Status.OK, mimeType(file), FileInputStream(file), file.length())
    }

    private fun mimeType(file: File): String = when (file.extension.lowercase()) {
        "xhtml" -> "application/xhtml+xml"
        "html", "htm" -> "text/html"
        "css" -> "text/css"
        "js" -> "application/javascript"
        "svg" -> "image/svg+xml"
        "ncx" -> "application/x-dtbncx+xml"
        "opf" -> "application/oebps-package+xml"
        "epub" -> "application/epub+zip"
        "pdf" -> "application/pdf"
        "ttf", "otf" -> "font/" + file.extension.lowercase()
        else -> URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
    }
}
