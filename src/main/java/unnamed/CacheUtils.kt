package unnamed

import android.content.Context
import com.talrenix.utils.LogUtil
import org.apache.commons.io.FileUtils

/** Clearing of the app's cache directory, used when the user's data is wiped. */
object CacheUtils {

    /** Deletes everything under the context's cache directory; a failure is only logged. */
    @JvmStatic
    fun clearCache(context: Context) {
        try {
            // Removes the contents but keeps the cache directory itself.
            FileUtils.cleanDirectory(context.cacheDir)
        } catch (e: Exception) {
            // A deletion can stop partway; nothing is rethrown.
            LogUtil.w(e)
        }
    }
}
