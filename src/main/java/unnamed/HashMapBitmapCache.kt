package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.talrenix.TalrenixApp
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Covers kept in memory once read. A cover not held yet is decoded from the file ImageDownloadJob
 * writes, "<working directory>/<isbn>.jpg"; a missing file gives null and is looked for again on
 * the next call.
 */
class HashMapBitmapCache : BitmapCache {
    private val bitmaps = ConcurrentHashMap<String, Bitmap>()

    override fun getBitmap(key: String?): Bitmap? {
        if (key == null) return null
        // Held bitmaps are never removed from the map.
        bitmaps[key]?.let { return it }
        val file = File(TalrenixApp.workingDirectory, "$key.jpg")
        if (!file.exists()) return null
        // A file that cannot be decoded also gives null and is tried again on the next call.
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        bitmaps[key] = bitmap
        return bitmap
    }
}
