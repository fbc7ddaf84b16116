package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talrenix.TalrenixApp
import com.talrenix.utils.LogUtil

/**
 * Events of the rating dialog, and the way out to the app's store page.
 */
object Analytics {
    /**
     * All three events share this category and the RatingDialog label; only the action tells them
     * apart.
     */
    private const val CATEGORY = "Rating"

    fun trackExit() {
        TalrenixApp.trackEvent(CATEGORY, "Exit", "RatingDialog")
    }

    fun trackRating() {
        TalrenixApp.trackEvent(CATEGORY, "Rate", "RatingDialog")
    }

    fun trackDismiss() {
        TalrenixApp.trackEvent(CATEGORY, "Dismiss", "RatingDialog")
    }

    /**
     * Opens the app's page in the store app, or in a browser when no store app is installed.
     * Returns false when neither could be opened.
     */
    fun openPlayStore(context: Context): Boolean {
        val packageName = context.packageName
        return try {
            // The market scheme needs a store app; without one, startActivity throws
            // ActivityNotFoundException and the web page is tried.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            true
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                true
            } catch (e2: ActivityNotFoundException) {
                // Neither a store app nor a browser can handle the intent.
                LogUtil.w("No activity to open the store page")
                false
            }
        }
    }
}
