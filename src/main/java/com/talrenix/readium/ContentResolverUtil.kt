package com.talrenix.readium

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException

object ContentResolverUtil {

    /**
     * Copies the content behind [uri] (content:// or file://) into the file at [publicationPath];
     * throws when it cannot be read or written.
     */
    fun copyContentToFile(context: Context, uri: Uri, publicationPath: String) {
        // openInputStream may return null; that becomes a FileNotFoundException, the same type it
        // throws for an unreadable uri.
        val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        // use closes both streams even when the copy throws; an existing file at the path is
        // overwritten.
        input.use { source ->
            File(publicationPath).outputStream().use { source.copyTo(it) }
        }
    }
}
