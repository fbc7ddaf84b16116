package com.talrenix.readium

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Serialize a [Bitmap] into a PNG serialized data URL.
 *
 * Returns null in case of failure.
 */
internal fun Bitmap.toDataUrl(): String? {
	return try {
	    val stream = ByteArrayOutputStream()
	    // Quality 100 is ignored for PNG, which is lossless. A false return becomes the same null
	    // result as any thrown exception.
	    if (!compress(Bitmap.CompressFormat.PNG, 100, stream))
	        throw Exception("Can't compress image to PNG")
	    "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
	} catch (e: Exception) {
	    null
	}
}
