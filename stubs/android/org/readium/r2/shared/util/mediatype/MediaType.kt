// Stand-in for the Readium Kotlin toolkit (org.readium.r2.shared.util.mediatype.MediaType), which is not
// served: the media types the app reads (EPUB, PDF), sniffed from a content Uri.
package org.readium.r2.shared.util.mediatype

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

data class MediaType(val string: String, val name: String? = null, val fileExtension: String? = null) {

    override fun toString(): String = string

    companion object {
        val EPUB = MediaType("application/epub+zip", "EPUB", "epub")
        val PDF = MediaType("application/pdf", "PDF", "pdf")
        private val known = listOf(EPUB, PDF)

        /** By the resolver's type, else by the file extension of the Uri or its display name; null if unknown. */
        suspend fun of(uri: Uri, contentResolver: ContentResolver): MediaType? {
            // Only EPUB and PDF are recognised and the content is never read, while Readium's
            // sniffing knows many more types and can inspect the bytes.
            val type = if (uri.scheme == ContentResolver.SCHEME_CONTENT) contentResolver.getType(uri) else null
            known.firstOrNull { it.string == type }?.let { return it }
            val name = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                runCatching {
                    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                        if (it.moveToFirst()) it.getString(0) else null
                    }
                }.getOrNull()
            } else uri.lastPathSegment
            val extension = name?.substringAfterLast('.', "")?.lowercase()
            return known.firstOrNull { it.fileExtension == extension }
        }
    }
}
