/*
 * Returns the first row's value for one projected column, or null when the query gives no cursor,
 * has no rows, or throws (logged); use closes the cursor.
 */
package unnamed

import android.content.ContentResolver
import android.net.Uri
import com.talrenix.utils.LogUtil

internal fun ContentResolver.queryString(uri: Uri, projection: String): String? {
    return try {
        query(uri, arrayOf(projection), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0);
            } else {
                null
            }
        }
    } catch (e: Exception) {
        LogUtil.e(e)
        null
    }
}
