package unnamed

import android.os.Handler
import android.os.Looper
import com.talrenix.TalrenixApp
import com.talrenix.rest.utils.IdSource
import com.talrenix.utils.LogUtil

/**
 * Adds a free (or promotional) book to the user's library on the services backend. The result
 * handed back on the main thread is the backend's answer ("OK" on success) or null on failure.
 */
class AddFreeBookTask(private val onResult: (String?) -> Unit, private val isPromo: Boolean) : AsyncTaskBase() {

    fun execute(isbn: String?) {
        executor.execute {
            // A null isbn or app instance throws inside the try, so the callback gets null rather
            // than the task crashing.
            val result = try {
                val client = TalrenixApp.instance!!.servicesClient
                if (isPromo) {
                    client.insertBookPromo(isbn!!, IdSource.TAGUSBOOKS.id, "0")
                } else {
                    client.insertBook(isbn!!, IdSource.TAGUSBOOKS.id, "0")
                }
            } catch (e: Exception) {
                LogUtil.w(e)
                null
            }
            // Trimmed so a reply with trailing whitespace still compares equal to "OK".
            Handler(Looper.getMainLooper()).post { onResult(result?.trim()) }
        }
    }
}
