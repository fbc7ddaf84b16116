package com.talrenix.readium

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.UUID
import org.readium.r2.shared.util.mediatype.MediaType

// Copies the content behind this Uri into a uniquely named file in [dir]; returns null on any failure.
suspend fun Uri.copyToTempFile(context: Context, dir: String): File? {
  try {
    val filename = UUID.randomUUID().toString()
    // Unrecognised media types fall back to the "tmp" extension.
    val extension =
      MediaType.of(this, context.contentResolver)?.fileExtension ?: "tmp"
    // dir is joined without a separator, so it must end with one, e.g. "cache/" + uuid + ".epub".
    val file = dir + filename + "." + extension

    ContentResolverUtil.copyContentToFile(context, this, file)

    return File(file)
  } catch (e: Exception) {
    return null
  }
}
