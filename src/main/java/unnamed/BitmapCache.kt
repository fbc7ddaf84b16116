package unnamed

import android.graphics.Bitmap

/** A cache of decoded cover bitmaps, keyed by the book's ISBN. */
interface BitmapCache {
    /**
     * Both key and result may be null, so callers must handle a missing bitmap.
     */
    fun getBitmap(key: String?): Bitmap?
}
