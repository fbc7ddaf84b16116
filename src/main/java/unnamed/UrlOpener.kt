/*
 * Opens a web link: a missing scheme becomes http, and anything that is then not an http or https
 * URL is dropped. The link is tried in a Custom Tab first, then in any ACTION_VIEW activity, and
 * any other failure is only logged.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.browser.customtabs.CustomTabsIntent
import com.talrenix.utils.LogUtil

internal fun openUrl(context: Context, uri: Uri) {
    val validatedUri = if (uri.scheme == null) uri.buildUpon().scheme("http").build() else uri
    if (!URLUtil.isNetworkUrl(validatedUri.toString())) return

    try {
        try {
            CustomTabsIntent.Builder().build().launchUrl(context, validatedUri)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, validatedUri))
        }
    } catch (e: Exception) {
        LogUtil.e(e)
    }
}
